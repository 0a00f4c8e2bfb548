package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's repurchase add item response.
 *
 */
public class RepurchaseAddItemResponse extends Response {

    /**
     * Status of a repurchase add-item request; null until setApiStatus is called.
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
