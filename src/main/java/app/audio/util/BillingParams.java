/*
 * Mutable holder for purchase-flow inputs (product ids, account id, two flags, subscription update
 * parameters and product lists), with no behavior of its own.
 */
package app.audio.util;

import com.android.billingclient.api.BillingFlowParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

public final class BillingParams {
    public String sku;
    public String accountId;
    public boolean isVr;
    public boolean isActive;
    public BillingFlowParams.SubscriptionUpdateParams listener;
    public ArrayList skuList;
    public ImmutableList skuDetailsList;
}
