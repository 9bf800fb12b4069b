package com.cyrelia.google.payway.googlepay;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verify strings the server checks a Play purchase with: the JSON text {"sku","token","orderId"}.
 */
public class GpVertifyUtil {

    /**
     * For GooglePayHttpUtil.vertifyAndDiliver.
     */
    public static String generateVertifyStr(Purchase purchase) {
        try {
            return new JSONObject()
                    .put("sku", purchase.getSku())
                    .put("token", purchase.getPurchaseToken())
                    .put("orderId", purchase.getOrderId())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For GooglePayHttpUtil.findOrder; the server reads the same fields.
     */
    public static String generateVertifyStrFindOrder(Purchase purchase) {
        return generateVertifyStr(purchase);
    }
}
