package app.haptics

import android.os.VibrationEffect
import androidx.annotation.RequiresApi

/** Vibration effects for API 26+. */
@RequiresApi(26)
object HapticEffects {
    /** A waveform that plays [pattern] once (repeat index -1). */
    @JvmStatic
    fun waveform(pattern: LongArray): VibrationEffect = VibrationEffect.createWaveform(pattern, -1)
}
