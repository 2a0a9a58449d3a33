// Stand-in for Play Billing (com.android.billingclient:billing): receives an acknowledgement result.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
