package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.RepurchaseBrands;

/**
 * API's Repurchase Brands response.
 *
 */
public class RepurchaseBrandsResponse extends Response {

    /**
     * The accessors are named getParameters and setParameters, but they carry RepurchaseBrands.
     */
    private RepurchaseBrands mBrands;

    /**
     * Returns {@link RepurchaseBrands}
     * @return {@link RepurchaseBrands}
     */
    public RepurchaseBrands getParameters() {
        return mBrands;
    }

    public void setParameters(RepurchaseBrands brands) {
        this.mBrands = brands;
    }
}
