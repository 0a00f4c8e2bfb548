/*
 * Stores the head office contact as an ActiveAndroid row. The no-argument constructor is the one
 * ActiveAndroid uses when it loads rows, and the Contact constructor copies every field of a
 * parsed contact into a new instance. The getters expose the columns in the same shape as Contact.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "Contacts". It holds at most the one head office row.
 */
@Table(name = "Contacts")
public class ContactDb extends com.activeandroid.Model {

    @Column(name = "City")
    private String mCity;
    @Column(name = "Street")
    private String mStreet;
    @Column(name = "Postal")
    private String mPostal;
    @Column(name = "Email")
    private String mEmail;
    @Column(name = "Phone")
    private String mPhone;
    @Column(name = "Latitude")
    private float mLatitude;
    @Column(name = "Longitude")
    private float mLongitude;

    /**
     * ActiveAndroid needs this empty constructor to create instances when it loads rows from the
     * table.
     */
    public ContactDb() {
    }

    public ContactDb(Contact contact) {
        mCity = contact.getCity();
        mStreet = contact.getStreet();
        mPostal = contact.getPostal();
        mEmail = contact.getEmail();
        mPhone = contact.getPhone();
        // Latitude and longitude keep float precision, matching the Contact fields they come from.
        mLatitude = contact.getLatitude();
        mLongitude = contact.getLongitude();
    }

    public String getCity() {
        return mCity;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getPostal() {
        return mPostal;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }
}
