package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's Contact Message response.
 *
 */
public class ContactMessageResponse extends Response {

    /**
     * Status of a sent contact message; null until setApiStatus is called.
     */
    private ApiStatus mStatus;

    /**
     * Returns {@link ApiStatus}
     * @return {@link ApiStatus}
     */
    public ApiStatus getApiStatus() {
        return mStatus;
    }

    public void setApiStatus(ApiStatus status) {
        this.mStatus = status;
    }
}
