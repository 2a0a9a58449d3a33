package atradio.app

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Gallery
import androidx.appcompat.widget.SwitchCompat
import com.at.MainActivity
import com.at.components.equalizer.EqActivity
import com.at.components.equalizer.EqSurface
import com.at.components.options.Options
import com.at.player.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import android.media.audiofx.AudioEffect
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.widget.TextView
import com.at.components.seekark.SeekArc
import org.robolectric.shadows.ShadowAudioEffect
import java.nio.ByteBuffer
import java.util.Optional
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The equalizer as the app opens it: the player's equalizer button starts EqActivity; the switch,
 * a preset picked in the gallery and a band dragged on the response surface are stored in Options
 * and handed to the running player service, which sets up its platform Equalizer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EqualizerTest.DeviceEqualizer::class])
class EqualizerTest {

    /**
     * A device's equalizer: Robolectric's has no presets and no level for a band not yet set;
     * this one has the 10 presets of a usual device and flat bands to begin with.
     */
    @Implements(Equalizer::class)
    class DeviceEqualizer : ShadowEqualizer() {
        override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
            val key = ByteArray(parameter.remaining()).also { parameter.duplicate().get(it) }
            return when {
                // PARAM_GET_NUM_OF_PRESETS
                key.contentEquals(AudioEffect.intToByteArray(7)) ->
                    Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray(10)))
                // PARAM_BAND_LEVEL, band
                key.size == 8 && key.copyOf(4).contentEquals(AudioEffect.intToByteArray(2)) ->
                    Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray(0)))
                else -> super.getDefaultParameter(parameter)
            }
        }
    }

    /** The running player service and the equalizer screen opened from the player's button. */
    private fun openEqualizer(): Pair<PlayerService, EqActivity> {
        Options.countryCode = "us"
        // off and on the first preset, whatever an earlier test left
        Options.eqEnabled = false
        Options.eqPresetIndex = 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // the player service as the app starts it
        val service = PlayerService.instance!!
        assertTrue(PlayerService.getAudioSessionId() > 0)

        main.findViewById<android.view.View>(R.id.ma_equalizer).performClick()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(EqActivity::class.java.name, started.component?.className)
        val eq = Robolectric.buildActivity(EqActivity::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()
        return Pair(service, eq)
    }

    @Test
    fun switchPresetAndBandReachOptionsAndThePlayerService() {
        val (service, eq) = openEqualizer()

        // on
        assertFalse(Options.eqEnabled)
        eq.findViewById<SwitchCompat>(R.id.eq_switch).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(Options.eqEnabled)
        assertNotNull(service.equalizer)
        assertTrue(service.equalizer!!.enabled)

        // preset 1 (classical): 500,300,-200,400,400
        eq.findViewById<Gallery>(R.id.eqPresets).setSelection(1)
        ShadowLooper.idleMainLooper()
        assertEquals(1, Options.eqPresetIndex)
        assertEquals(500.toShort(), service.equalizer!!.getBandLevel(0))
        assertEquals((-200).toShort(), service.equalizer!!.getBandLevel(2))

        // drag the lowest band to the top of the surface: +15 dB, the custom preset
        val surface = eq.findViewById<EqSurface>(R.id.frequencyResponse)
        assertTrue(surface.width > 0 && surface.height > 0)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 0f, 0))
        }
        ShadowLooper.idleMainLooper()
        assertEquals(eq.customPresetIndex, Options.eqPresetIndex)
        assertEquals("1500.0", Options.eqBandLevelsCustom.split(",")[0])
        assertEquals(1500.toShort(), service.equalizer!!.getBandLevel(0))
        assertEquals(300.toShort(), service.equalizer!!.getBandLevel(1))

        // off: the player releases its equalizer
        eq.findViewById<SwitchCompat>(R.id.eq_switch).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Options.eqEnabled)
        assertNull(service.equalizer)
    }

    /** Reset asks first; Yes stores flat custom levels and flattens the player's bands. */
    @Test
    fun resetAfterConfirmationFlattensTheBands() {
        val (service, eq) = openEqualizer()
        eq.findViewById<Gallery>(R.id.eqPresets).setSelection(10)
        ShadowLooper.idleMainLooper()
        assertTrue(Options.eqEnabled)
        assertEquals(800.toShort(), service.equalizer!!.getBandLevel(1))

        eq.findViewById<android.view.View>(R.id.ev_text_reset_eq).performClick()
        ShadowLooper.idleMainLooper()
        // nothing changes before the answer
        assertEquals(10, Options.eqPresetIndex)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(eq.customPresetIndex, Options.eqPresetIndex)
        assertEquals("0,0,0,0,0", Options.eqBandLevelsCustom)
        for (band in 0 until 5) assertEquals(0.toShort(), service.equalizer!!.getBandLevel(band.toShort()))
    }

    /**
     * A device that reports a bass boost: its knob works while the equalizer is on. Turning the
     * bass knob and the reverb knob half-way stores their values, shows them and sets the
     * player's effects.
     */
    @Test
    fun knobsAndVolumeReachOptionsThePlayerServiceAndTheSystem() {
        ShadowAudioEffect.addEffect(AudioEffect.Descriptor().apply { type = EqActivity.bassBoostType })
        ShadowAudioEffect.addEffect(AudioEffect.Descriptor().apply { type = EqActivity.virtualizerType })
        Options.bassBoostStrength = 0
        Options.virtualizerStrength = 0
        Options.reverbPreset = 0
        val (service, eq) = openEqualizer()
        val bass = eq.findViewById<SeekArc>(R.id.bBStrengthKnob)
        assertFalse(bass.isEnabled)
        eq.findViewById<SwitchCompat>(R.id.eq_switch).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(bass.isEnabled)

        // a touch below the centre is half-way round the knob from its start at the top
        for (knob in listOf(bass, eq.findViewById<SeekArc>(R.id.virtualizerKnob), eq.findViewById<SeekArc>(R.id.reverbKnob))) {
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                knob.dispatchTouchEvent(MotionEvent.obtain(now, now, action, knob.width / 2f, knob.height * 0.9f, 0))
            }
        }
        ShadowLooper.idleMainLooper()
        assertEquals(500, Options.bassBoostStrength)
        assertEquals("50", eq.findViewById<TextView>(R.id.textViewBassBoostProgress).text.toString())
        assertEquals(500.toShort(), service.bassBoost!!.roundedStrength)
        assertTrue(service.bassBoost!!.enabled)
        // 7 reverb presets, none to plate: half-way is the large room
        assertEquals(PresetReverb.PRESET_LARGEROOM.toInt(), Options.reverbPreset)
        assertEquals(eq.getString(R.string.large_room), eq.findViewById<TextView>(R.id.textReverbProgress).text.toString())
        assertEquals(PresetReverb.PRESET_LARGEROOM, service.reverb!!.preset)
        assertTrue(service.reverb!!.enabled)
        assertEquals(500, Options.virtualizerStrength)
        assertEquals(500.toShort(), service.virtualizer!!.roundedStrength)

        // the volume bar sets the music stream's volume
        val volume = eq.findViewById<android.widget.SeekBar>(R.id.seekVolume)
        shadowOf(volume).onSeekBarChangeListener.onProgressChanged(volume, 3, true)
        val audio = eq.getSystemService(android.media.AudioManager::class.java)
        assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC))

        // "system equalizer" opens the system's effects panel; the player's audio session goes with it
        // only while a video plays (ActionClickListener kind 4), and nothing plays here
        eq.findViewById<android.view.View>(R.id.ev_text_system_eq).performClick()
        val panel = shadowOf(com.at.BaseApplication.mainActivity!!).nextStartedActivity
        assertEquals("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL", panel.action)
        assertEquals(-1L, panel.getLongExtra("android.media.extra.AUDIO_SESSION", -2L))
    }
}
