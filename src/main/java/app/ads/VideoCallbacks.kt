package app.ads

import com.google.android.gms.ads.VideoController

/**
 * Lifecycle callbacks for the video of a native AdMob ad in a list cell; the cell needs no action
 * on any video event.
 */
class VideoCallbacks : VideoController.VideoLifecycleCallbacks()
