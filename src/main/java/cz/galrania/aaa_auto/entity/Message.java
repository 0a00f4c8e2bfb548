/*
 * Represents a message both as Gson data (keys title, description, newMessage) and as a row in the
 * Messages table; the three-argument constructor builds an unsaved instance directly.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Messages")
public class Message extends com.activeandroid.Model {

    @Column(name = "Title")
    @SerializedName("title")
    private String mTitle;

    @Column(name = "Description")
    @SerializedName("description")
    private String mDescription;

    @Column(name = "NewMessage")
    @SerializedName("newMessage")
    private boolean mNewMessage;

    /**
     * Default constructor for ActiveAndroid and Gson to instantiate before filling fields.
     */
    public Message() {
        super();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the same flag as isNewMessage; both read mNewMessage.
     */
    public boolean isNew() {
        return mNewMessage;
    }

    /**
     * Creates a new row object with no database id; it is stored only when save() is called.
     */
    public Message(String title, String description, boolean isNew) {
        super();
        this.mTitle = title;
        this.mDescription = description;
        this.mNewMessage = isNew;
    }

    public boolean isNewMessage() {
        return mNewMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.mNewMessage = newMessage;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }
}
