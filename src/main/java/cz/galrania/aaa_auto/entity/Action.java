/*
 * Holds one action as read from JSON by Gson through the SerializedName keys, and is Serializable
 * so it can be kept whole. It can also be rebuilt from a stored ActionDb row, copying each scalar
 * column and turning each stored BannerLocationDb into a BannerLocation. Network and database data
 * therefore end up in the same shape.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity for presentation actions data.
 *
 */
public class Action implements Serializable {

    /**
     * A fixed serialization id keeps stored instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1029957226539156791L;

    @SerializedName("actionID")
    private int mId;

    /**
     * Starts as an empty list, so an action without banners has an empty list, not null. Gson uses
     * the public no-arg constructor, so JSON without this key keeps the empty list.
     */
    @SerializedName("bannerLocation")
    private ArrayList<BannerLocation> mBannerLocation = new ArrayList<>();

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("perex")
    private String mPerex;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("image")
    private String mImage;

    @SerializedName("bannerImageIOS")
    private String mBannerImageIOS;

    @SerializedName("bannerImageAndroid")
    private String mBannerImageAndroid;

    @SerializedName("buttonTitle")
    private String mButtonTitle;

    public Action() {
    }

    public Action(ActionDb action) {
        this.mId = action.getActionId();
        // getBanners queries the BannerLocationDb rows linked to the stored action, so this
        // constructor reads from the database.
        setBanners(action.getBanners());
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
     * Appends to the current list instead of replacing it; it is called only from the ActionDb
     * constructor, where the list is still empty.
     */
    private void setBanners(List<BannerLocationDb> banners) {
        for (BannerLocationDb banner : banners) {
            mBannerLocation.add(new BannerLocation(banner));
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Returns the list itself, so a caller's changes to it show up in this action.
     */
    public ArrayList<BannerLocation> getBannerLocation() {
        return mBannerLocation;
    }

    public void setBannerLocation(ArrayList<BannerLocation> bannerLocation) {
        this.mBannerLocation = bannerLocation;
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
