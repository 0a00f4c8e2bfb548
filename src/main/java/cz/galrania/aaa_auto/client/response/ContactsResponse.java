package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Contact;

/**
 * API's Contacts response.
 *
 */
public class ContactsResponse extends Response {

    /**
     * Holds a single Contact, not a list; it is null until set.
     */
    private Contact mContact;

    /**
     * Returns {@link Contact}
     * @return {@link Contact}
     */
    public Contact getContact() {
        return mContact;
    }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }
}
