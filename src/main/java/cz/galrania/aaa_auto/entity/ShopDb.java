/*
 * ActiveAndroid row for a shop in table Shop, filled from a Shop object through the copying
 * constructor. The ShopID column is unique with REPLACE on conflict, so saving a shop whose id is
 * already stored replaces that row instead of adding a second one. Distance has no column and
 * exists only in memory.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Shop")
public class ShopDb extends com.activeandroid.Model {

    /**
     * Not persisted. After a load from the database it is 0 until setDistance is called.
     */
    private float mDistance;
    /**
     * The REPLACE conflict action makes saving the same ShopID again overwrite the earlier row.
     */
    @Column(name = "ShopID", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String mShopId;
    @Column(name = "Name")
    private String mName;
    @Column(name = "City")
    private String mCity;
    @Column(name = "Latitude")
    private float mLatitude;
    @Column(name = "Longitude")
    private float mLongitude;
    @Column(name = "Street")
    private String mStreet;
    @Column(name = "Postal")
    private String mPostal;
    @Column(name = "Email")
    private String mEmail;
    @Column(name = "Phone")
    private String mPhone;
    @Column(name = "Open")
    private String mOpen;

    /**
     * No-argument constructor, which ActiveAndroid needs to create instances when it loads rows.
     */
    public ShopDb() {

    }

    /**
     * Copies each column value from the Shop and leaves mDistance at 0. Nothing is written to the
     * database until save() is called on the result.
     */
    public ShopDb(Shop shop) {
        this.mShopId = shop.getShopId();
        this.mName = shop.getName();
        this.mCity = shop.getCity();
        this.mLatitude = shop.getLatitude();
        this.mLongitude = shop.getLongitude();
        this.mStreet = shop.getStreet();
        this.mPostal = shop.getPostal();
        this.mEmail = shop.getEmail();
        this.mPhone = shop.getPhone();
        this.mOpen = shop.getOpen();
    }


    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getPostal() {
        return mPostal;
    }

    public void setPostal(String postal) {
        mPostal = postal;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public String getOpen() {
        return mOpen;
    }

    public void setOpen(String open) {
        mOpen = open;
    }
}
