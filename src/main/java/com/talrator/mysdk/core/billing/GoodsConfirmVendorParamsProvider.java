package com.talrator.mysdk.core.billing;

import com.talrator.mysdk.api.billing.PayInfo;

import org.json.JSONObject;

/**
 * Supplies the biller-specific vendorParams for a goods confirm request, built from the purchase's
 * PayInfo.
 */
public interface GoodsConfirmVendorParamsProvider {

    /**
     * Defines vendor params into the {@link GoodsConfirmRequest} request
     *
     * @param payInfo payment existing item
     * @return A valid JSON object containing vendor-specific pay params
     */
    JSONObject getGoodsConfirmVendorParams(PayInfo payInfo);

}
