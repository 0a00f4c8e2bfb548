/*
 * Maps an action onto a row of the ActiveAndroid table Actions, storing the scalar fields of
 * Action. Banner locations live in their own table and are reached through a foreign-key column.
 * The copy constructor turns an Action into a row, and Action's constructor turns a row back,
 * reading banners through getBanners.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Database entity for actions.
 *
 */

@Table(name = "Actions")
public class ActionDb extends Model {

    /**
     * ActionId is unique and conflicts resolve by REPLACE, so saving a row with an ActionId
     * already stored replaces the old row instead of failing.
     */
    @Column(name = "ActionId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int mActionId;

    @Column(name = "title")
    private String mTitle;

    @Column(name = "description")
    private String mDescription;

    @Column(name = "perex")
    private String mPerex;

    @Column(name = "url")
    private String mUrl;

    @Column(name = "image")
    private String mImage;

    @Column(name = "bannerImageIOS")
    private String mBannerImageIOS;

    @Column(name = "bannerImageAndroid")
    private String mBannerImageAndroid;

    @Column(name = "buttonTitle")
    private String mButtonTitle;

    /**
     * ActiveAndroid needs a no-arg constructor to build rows it reads from the table.
     */
    public ActionDb() {
        super();
    }

    /**
     * Banners are not copied here; they are stored as BannerLocationDb rows whose ActionFK column
     * refers to this row.
     */
    public ActionDb(Action action) {
        this.mActionId = action.getId();
        this.mTitle = action.getTitle();
        this.mDescription = action.getDescription();
        this.mPerex = action.getPerex();
        this.mUrl = action.getUrl();
        this.mImage = action.getImage();
        this.mBannerImageIOS = action.getBannerImageIOS();
        this.mBannerImageAndroid = action.getBannerImageAndroid();
        this.mButtonTitle = action.getButtonTitle();
    }

    /**
     * Runs a query on each call and returns the BannerLocationDb rows whose ActionFK column points
     * at this row.
     */
    public List<BannerLocationDb> getBanners() {
        return getMany(BannerLocationDb.class, "ActionFK");
    }

    public int getActionId() {
        return mActionId;
    }

    public void setActionId(int id) {
        this.mActionId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getPerex() {
        return mPerex;
    }

    public void setPerex(String perex) {
        this.mPerex = perex;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getBannerImageIOS() {
        return mBannerImageIOS;
    }

    public void setBannerImageIOS(String bannerImageIOS) {
        this.mBannerImageIOS = bannerImageIOS;
    }

    public String getBannerImageAndroid() {
        return mBannerImageAndroid;
    }

    public void setBannerImageAndroid(String bannerImageAndroid) {
        this.mBannerImageAndroid = bannerImageAndroid;
    }

    public String getButtonTitle() {
        return mButtonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.mButtonTitle = buttonTitle;
    }
}
