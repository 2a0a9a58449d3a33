// Stand-in for Google Mobile Ads (play-services-ads): controls a native ad's video; stand-in ads have none.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class VideoController {
    @Nullable
    private VideoLifecycleCallbacks callbacks;

    public VideoController() {
    }

    /**
     * Always false in this stub, so callbacks passed below are only stored and never called;
     * Google Mobile Ads returns true and reports video events for an ad that has video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(@Nullable VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean muted) {
        }
    }
}
