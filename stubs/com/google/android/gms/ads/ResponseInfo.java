// Stand-in for Google Mobile Ads (play-services-ads): which adapter served an ad.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class ResponseInfo {
    public ResponseInfo() {
    }

    /** The stand-in serves every ad itself, through no mediation adapter. */
    @Nullable
    public String getMediationAdapterClassName() {
        return null;
    }
}
