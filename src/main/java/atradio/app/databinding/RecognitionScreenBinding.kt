package atradio.app.databinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.at.components.GradientBorderLinearLayout

/**
 * View binding of layout music_recognition_screen; [recognitionContainer] is the root layout too.
 */
class RecognitionScreenBinding(
    val root: ConstraintLayout,
    val msAudioAnimation: LottieAnimationView,
    val recognitionContainer: ConstraintLayout,
    val msNotFoundDescription: TextView,
    val msNotFoundMascot: AppCompatImageView,
    val msNotFoundTitle: TextView,
    val msNotesAnimation: LottieAnimationView,
    val msStatus: TextView,
    val msTryAgain: GradientBorderLinearLayout
)
