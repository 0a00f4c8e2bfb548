package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Messages;

/**
 * API's messages response.
 *
 */
public class UserMessagesResponse extends Response {

    /**
     * Holds the user's Messages; getMessages returns null until setMessages runs.
     */
    private Messages mMessages;

    /**
     * Returns {@link Messages} of user.
     * @return {@link Messages}
     */
    public Messages getMessages() {
        return mMessages;
    }

    public void setMessages(Messages messages) {
        this.mMessages = messages;
    }
}
