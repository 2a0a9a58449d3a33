// Stand-in for Play Billing (com.android.billingclient:billing): the activity that hosts Play's purchase screen.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/** The stand-in never launches Play's screen, so this activity closes at once. */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
