// Stand-in for Play Billing (com.android.billingclient:billing): a client that answers "unpaid", with no network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in client. It connects at once, owns the purchases in {@link StandIn#purchases} (none
 * unless a test adds some), serves the products in {@link StandIn#productDetailsJson}, and ends
 * every purchase flow with {@link StandIn#purchaseFlowResponseCode} (USER_CANCELED unless a test
 * sets another). Callbacks arrive on the main thread, as with the real library.
 */
public final class BillingClient {

    /** State of the stand-in only; the real library has no such thing. Tests set it. */
    public static final class StandIn {
        /** Products that Play would serve, each as the JSON that ProductDetails reads. */
        public static final List<String> productDetailsJson = new CopyOnWriteArrayList<>();
        /** Purchases the user owns. Empty: nothing is paid. */
        public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
        /** How a purchase flow ends; with OK the listener receives {@link #purchases}. */
        public static volatile int purchaseFlowResponseCode = BillingResponseCode.USER_CANCELED;

        private StandIn() {
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (state == CLOSED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already closed and cannot be re-opened. Please create another instance.")));
            return;
        }
        state = CONNECTED;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (String json : StandIn.productDetailsJson) {
            ProductDetails details;
            try {
                details = new ProductDetails(json);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Stand-in product is not valid JSON: " + json, e);
            }
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (product.getProductId().equals(details.getProductId())
                        && product.getProductType().equals(details.getProductType())) {
                    found.add(details);
                    break;
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>(StandIn.purchases);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Starts the purchase flow: OK means it was launched. Its end comes to the
     * PurchasesUpdatedListener, with {@link StandIn#purchaseFlowResponseCode}.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult result = disconnected();
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        int code = StandIn.purchaseFlowResponseCode;
        // The activity and params are ignored here: no purchase screen is shown, and an OK flow
        // reports all of StandIn.purchases rather than only the product named in params, as the
        // real client would.
        List<Purchase> bought = code == BillingResponseCode.OK ? new ArrayList<>(StandIn.purchases) : null;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(code, ""), bought));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // The token in params is never checked or sent, so a ready client answers OK for any
        // purchase, where the real client asks Play and can fail.
        BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        /**
         * The context is ignored in this stub, while the real builder keeps it to bind to the Play
         * service.
         */
        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }
}
