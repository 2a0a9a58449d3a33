/*
 * Shows the rate-the-app prompt. It either plays a hint animation on the rating bar first, or
 * makes the bar usable at once. Its public view fields are shared state: RateStepRunner and
 * RateAnimationListener read and change them while the hint plays, so they must be bound in
 * onCreateView before any step runs. Tapping the rate text records that the prompt should not
 * return, opens the store listing and closes the dialog. Cancelling hands off to
 * onRatePromptCanceled instead.
 */
package app.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.alerts.DialogHelper
import app.core.AppContext
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.settings.OptionsPersister
import app.util.onRatePromptCanceled
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options

class RateDialogFragment : DialogFragment() {

    var fingerView: ImageView? = null
    /**
     * Reset to false on every view creation. It becomes true once the bar is editable at rating 0,
     * either directly below or at the end of the animation chain.
     */
    var ratingReady = false
    /**
     * Only read in onCreateView, so it has to be set before the view is created to have any
     * effect.
     */
    var animateOnStart = false
    /**
     * Pixel distance along x from the touch icon to the finger icon, filled in by RateStepRunner
     * step 0.
     */
    var translationX = 0
    var ratingBar: RatingBar? = null
    var touchView: ImageView? = null
    var touchFinalView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ratingReady = false
        val v = inflater.inflate(R.layout.rate_view, container, false)
        v.run {
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            (findViewById<View>(R.id.rv_explanation_text) as TextView).run {
                text = MediaTextUtils.replaceEmojiCodes(getString(R.string.rate_prompt))
            }

            (findViewById<View>(R.id.rv_rate) as TextView).run {
                setTextColor(Color.WHITE)
                setOnClickListener {
                    rateApp()
                }
            }

            ratingBar = (findViewById<View>(R.id.rv_rating_bar) as RatingBar?)?.apply {
                onRatingBarChangeListener = RatingChangeListener(this@RateDialogFragment)
            }
            touchView = (findViewById<View>(R.id.rv_touch) as ImageView?)
            fingerView = (findViewById<View>(R.id.rv_finger_final) as ImageView?)
            touchFinalView = (findViewById<View>(R.id.rv_touch_final) as ImageView?)?.apply {
                visibility = View.INVISIBLE;
            }
            if (animateOnStart) {
                // Posting to the rating bar delays step 0 until the bar is attached, since that
                // step reads the views' x and y positions.
                ratingBar?.post(RateStepRunner(this@RateDialogFragment, 0));
            } else {
                touchView?.visibility = View.INVISIBLE;
                ratingBar?.setIsIndicator(false);
                ratingBar?.setRating(0F);
                ratingReady = true;
            }
        }
        return v
    }

    fun rateApp() {
        // The flag is set in memory first, so the saved copy written in the background includes
        // it.
        Options.noRatePrompt = true
        AppContext.application?.run { OptionsPersister.saveAsync(this) }
        DialogHelper.postToastRes(context, R.string.rate_hint, Toast.LENGTH_LONG)
        MediaUtils.openPlayStore(context, context?.packageName)
        dismiss()
    }

    /**
     * Called for back presses or outside taps only; the dismiss() in rateApp does not lead here.
     */
    override fun onCancel(dialog: DialogInterface) {
        onRatePromptCanceled(BaseApplication.mainActivity)
    }
}
