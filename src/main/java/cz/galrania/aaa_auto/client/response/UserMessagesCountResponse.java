package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.MessagesCount;

/**
 * API's messages count response.
 *
 */
public class UserMessagesCountResponse extends Response {

    /**
     * Holds the MessagesCount, not the messages themselves; it is null until set.
     */
    private MessagesCount mMessagesCount;

    /**
     * Returns {@link MessagesCount} of messages.
     * @return {@link MessagesCount}
     */
    public MessagesCount getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(MessagesCount messages) {
        this.mMessagesCount = messages;
    }
}
