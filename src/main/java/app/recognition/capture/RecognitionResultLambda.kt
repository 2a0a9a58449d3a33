package app.recognition.capture

import android.util.Log
import app.actions2.Analytics
import com.applovin.impl.sdk.utils.g0_2
import com.at.recognition.ShazamActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jalvito.match.MatchError
import jalvito.match.MatchSuccess
import jalvito.match.NoMatchResult
import jalvito.match.RecognitionOutcome

class RecognitionResultLambda(
    private val result: RecognitionOutcome,
    private val activity: ShazamActivity,
    private val fromMainButton: Boolean
) {

    suspend fun handle() {

        when (result) {

            is MatchSuccess -> {
                // Only the first matched item is used: the loop breaks after one pass, and an
                // empty list does nothing.
                for (track in result.matchedMediaItems) {

                    // The activity is finished before the track is handed on through the main
                    // handler.
                    activity.finish()

                    activity.mainHandler.post(
                        g0_2(
                            track,
                            activity,
                            fromMainButton
                        )
                    )

                    break
                }
            }

            is MatchError -> {

                // Error and no-match behave alike: from the main button the audio permission is
                // requested again, otherwise the views are hidden on the main thread.
                if (fromMainButton) {

                    withContext(Dispatchers.IO) {
                        activity.requestAudioPermission()
                    }

                } else {

                    withContext(Dispatchers.Main) {
                        activity.hideViews()
                    }
                }

                // Logged on both paths; the params record whether the attempt came from the main
                // button.
                Analytics.logEvent(
                    "shazam_error",
                    ShazamActivity.buildFirstPassParams(
                        activity,
                        fromMainButton
                    )
                )

                Log.d("RECOGNITION_TAG", "Error $result")
            }

            is NoMatchResult -> {

                if (fromMainButton) {

                    withContext(Dispatchers.IO) {
                        activity.requestAudioPermission()
                    }

                } else {

                    withContext(Dispatchers.Main) {
                        activity.hideViews()
                    }
                }

                Analytics.logEvent(
                    "shazam_no_match",
                    ShazamActivity.buildFirstPassParams(
                        activity,
                        fromMainButton
                    )
                )

                Log.d("RECOGNITION_TAG", "No match")
            }
        }
    }
}
