package app.audio.util;

import com.google.android.gms.internal.play_billing.zzaf;

import java.util.ArrayList;

/**
 * Mutable parameters that start unset: null references and false flags.
 */
public final class BillingParams {
    public String sku;
    public String accountId;
    public boolean isVr;
    public boolean isActive;
    public androidx.activity.result.i_2 listener;
    public ArrayList skuList;
    public zzaf skuDetailsList;
}
