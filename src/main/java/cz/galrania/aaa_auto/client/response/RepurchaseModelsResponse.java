package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.RepurchaseModels;

/**
 * API's Repurchase Models response.
 *
 */
public class RepurchaseModelsResponse extends Response {

    /**
     * Holds RepurchaseModels; getModels returns null until setModels is called.
     */
    private RepurchaseModels mModels;

    /**
     * Returns {@link RepurchaseModels}
     * @return {@link RepurchaseModels}
     */
    public RepurchaseModels getModels() {
        return mModels;
    }

    public void setModels(RepurchaseModels models) {
        this.mModels = models;
    }
}
