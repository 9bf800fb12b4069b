/*
 * Once SKU price and currency are known, records the purchase locally together with its order uuid
 * and then asks the Play helper to consume it, reaching that helper through the pay way held by
 * the FindOrderCallback.
 */
package com.cyrelia.google.payway.googlepay;

import com.android.billingclient.api.Purchase;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.cyrelia.google.database.observer.PurchaseObservable;

class FindOrderSkuDetailListener implements GooglePayHelper.IQuerySkuDetailListener {
    final FindOrderCallback findOrderCallback;
    final Purchase purchase;
    final String uuid;

    FindOrderSkuDetailListener(FindOrderCallback findOrderCallback, String uuid, Purchase purchase) {
        this.findOrderCallback = findOrderCallback;
        this.uuid = uuid;
        this.purchase = purchase;
    }

    public void onSuccess(String price, String priceCurrencyCode) {
        PurchaseBean purchaseBean = new PurchaseBean(this.uuid, price, priceCurrencyCode, this.purchase);
        // The save is started before the consume call is made.
        PurchaseObservable.savePurchase(purchaseBean).execute();
        this.findOrderCallback.payWay.mHelper.consumePurchase(this.purchase, this.uuid, new FindOrderConsumeListener(this));
    }
}
