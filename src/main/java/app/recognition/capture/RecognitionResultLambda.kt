/*
 * Reacts to one recognition outcome. A success closes the activity and posts a
 * MatchedTrackRunnable for the first matched item on the main handler. An error or no-match runs
 * RequestAudioPermissionLambda on the IO dispatcher when the search came from the main button, and
 * HideViewsLambda on the main dispatcher otherwise. After that it logs an analytics event with the
 * first-pass parameters and a debug line.
 */
package app.recognition.capture

import android.util.Log
import app.actions2.Analytics
import com.at.recognition.ShazamActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jalvito.match.MatchError
import jalvito.match.MatchSuccess
import jalvito.match.NoMatchResult
import jalvito.match.RecognitionOutcome

class RecognitionResultLambda(
    private val result: RecognitionOutcome?,
    private val activity: ShazamActivity,
    private val fromMainButton: Boolean
) {

    suspend fun handle() {

        when (result) {

            is MatchSuccess -> {
                // The body ends in break, so only the first item is used; a null or empty list
                // does nothing and leaves the activity open.
                for (track in result.matchedMediaItems.orEmpty()) {

                    // finish comes before the post; the runnable still runs later on the main
                    // handler.
                    activity.finish()

                    activity.mainHandler.post(
                        MatchedTrackRunnable(
                            track,
                            activity,
                            fromMainButton
                        )
                    )

                    break
                }
            }

            is MatchError -> {

                if (fromMainButton) {

                    // withContext waits for the block, so the lambda has run before the analytics
                    // event is logged.
                    withContext(Dispatchers.IO) {
                        RequestAudioPermissionLambda(activity).invoke(this)
                    }

                } else {

                    withContext(Dispatchers.Main) {
                        HideViewsLambda(activity).invoke(this)
                    }
                }

                Analytics.logEvent(
                    "shazam_error",
                    activity.firstPassParams(fromMainButton)
                )

                Log.d("RECOGNITION_TAG", "Error $result")
            }

            is NoMatchResult -> {

                if (fromMainButton) {

                    withContext(Dispatchers.IO) {
                        RequestAudioPermissionLambda(activity).invoke(this)
                    }

                } else {

                    withContext(Dispatchers.Main) {
                        HideViewsLambda(activity).invoke(this)
                    }
                }

                Analytics.logEvent(
                    "shazam_no_match",
                    activity.firstPassParams(fromMainButton)
                )

                Log.d("RECOGNITION_TAG", "No match")
            }

            // A null outcome is ignored, so nothing is closed, hidden or logged.
            null -> {}
        }
    }
}
