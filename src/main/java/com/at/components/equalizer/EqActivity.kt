/*
 * Runs the equalizer screen. It checks which audio effects the device offers, builds the preset
 * gallery, the band surface, three effect knobs and a music-volume bar, and saves each user change
 * into Options. Knob changes are stored and, when PlayerService is running with a positive audio
 * session id, passed at once to the service's apply methods. Band levels are kept as
 * comma-separated strings in hundredths: saveBandLevels writes them and applyPresetBands reads
 * them back into EqSurface. onCreate must set the support flags and bandCount before
 * refreshControls runs, and refreshControls re-syncs the switch and gallery from Options.
 */
package com.at.components.equalizer

import android.content.Intent
import android.database.ContentObserver
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Gallery
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import atradio.app.R

import app.actions2.ActionClickListener
import app.actions2.SeekBarListener
import app.alerts.DialogHelper
import app.alerts.LocaleAppCompatActivity
import equalizer.PathAdapter
import equalizer.PresetListener
import app.equalizer.ToggleListener
import app.media3.BackClickListener
import seekarc.OnSeekArcChangeListener
import app.settings.OptionsPersister
import app.common.AppUtils

import com.applovin.impl.a.a.c_2
import com.at.components.options.Options
import com.at.components.seekark.SeekArc
import com.at.player.PlayerService

import app.tasks.DispatchHandler

import java.util.UUID

class EqActivity : LocaleAppCompatActivity(), OnSeekArcChangeListener {
    /**
     * The three support flags are set only while scanning AudioEffect.queryEffects in onCreate;
     * refreshControls hides the matching knob or skips preset syncing when a flag stays false.
     */
    var supportsVirtualizer: Boolean = false
    var supportsBassBoost: Boolean = false
    var supportsEqualizer: Boolean = false

    /**
     * Fixed at 5 in onCreate to match the five centre frequencies and the five levels in each
     * built-in preset; saveBandLevels and applyPresetBands loop over this many bands.
     */
    var bandCount = 0
    /**
     * Gallery position of the user-edited preset; onCreate sets it to 12, the last of the 13
     * preset names, and applyPresetBands compares selectedPresetIndex against it to choose the
     * custom branch.
     */
    var customPresetIndex = 1
    var selectedPresetIndex = 0
    var presetNames: Array<String?> = arrayOfNulls(0)
    var systemSettingsObserver: ContentObserver? = null
    var updatePending = false
    var presetChanged = false

    var eqSurface: EqSurface? = null
    var presetGallery: Gallery? = null
    var virtualizerKnob: SeekArc? = null
    var bassBoostKnob: SeekArc? = null
    var reverbKnob: SeekArc? = null
    var bassBoostProgress: TextView? = null
    var virtualizerProgress: TextView? = null
    var reverbProgress: TextView? = null
    var volumeBar: SeekBar? = null
    var toolbar: Toolbar? = null
    var eqSwitch: SwitchCompat? = null

    /**
     * Posting message 3 to this handler is how scheduleRefresh triggers a delayed refresh.
     */
    val refreshHandler = DispatchHandler(this, 3)
    val eqSwitchListener = ToggleListener(this, 0)

    override fun onStartTrackingTouch() {
    }

    override fun onStopTrackingTouch() {
    }

    /**
     * Only user drags save an option; programmatic progress changes, such as those made in
     * onCreate, update just the label and return early.
     */
    override fun onProgressChanged(seekArc: SeekArc, progress: Int, fromUser: Boolean) {
        var value: Int
        if (seekArc === bassBoostKnob) {
            value = progress
            // The knob's max is 1000, so the label shows tenths of a per-mille value, e.g.
            // progress 537 becomes "53".
            bassBoostProgress?.text = (progress / 10).toString()
            if (!fromUser) {
                return
            }

            // The strength is stored even with no running service, so it is kept for later; it is
            // applied live only when a session id above 0 exists.
            Options.bassBoostStrength = value
            PlayerService.instance?.let {
                Options.bassBoostStrength = value
                val sessionId = PlayerService.getAudioSessionId()
                if (sessionId > 0) {
                    it.applyBassBoost(sessionId)
                }
            }
        } else if (seekArc === virtualizerKnob) {
            value = progress
            virtualizerProgress?.text = (progress / 10).toString()
            if (!fromUser) {
                return
            }

            Options.virtualizerStrength = value
            PlayerService.instance?.let {
                Options.virtualizerStrength = value
                val sessionId = PlayerService.getAudioSessionId()
                if (sessionId > 0) {
                    it.applyVirtualizer(sessionId)
                }
            }
        } else if (seekArc === reverbKnob) {
            value = progress
            // Progress is used directly as an index; the knob's max is reverbPresetNames.size - 1,
            // i.e. 6, so it stays within the seven names.
            reverbProgress?.text = getText(reverbPresetNames[progress])
            if (!fromUser) {
                return
            }

            Options.reverbPreset = value
            PlayerService.instance?.let {
                Options.reverbPreset = value
                val sessionId = PlayerService.getAudioSessionId()
                if (sessionId > 0) {
                    it.applyPresetReverb(sessionId)
                }
            }
        }
    }

    /**
     * Stores each band as value*100 joined by commas, e.g. bands 1.5 and -2.0 give "150.0,-200.0",
     * while zeroBands gives "0,0,0,0,0"; applyPresetBands divides by 100 to reverse this. The
     * selection is also switched to the custom preset.
     */
    fun saveBandLevels(zeroBands: Boolean) {
        val builder = StringBuilder()
        for (i in 0 until bandCount) {
            val value = if (this.eqSurface != null) this.eqSurface!!.currentValues[i] else 0.0f
            builder.append(if (zeroBands) 0 else value * 100)
            builder.append(",")
        }
        // Removes the trailing comma; this needs bandCount above 0, since an empty builder has no
        // character to delete.
        builder.deleteCharAt(builder.length - 1)
        Options.eqBandLevelsCustom = builder.toString()
        Options.eqPresetIndex = customPresetIndex
    }

    /**
     * Removing any pending message 3 first means quick repeated calls collapse into a single
     * refresh 100 ms after the last one.
     */
    fun scheduleRefresh() {
        refreshHandler.removeMessages(3)
        refreshHandler.sendEmptyMessageDelayed(3, 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = 0xFF000000.toInt()
        val extras = this.intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, AudioEffect.ERROR_BAD_VALUE)
        // -1 is Activity.RESULT_OK.
        this.setResult(-1)
        // Each effect type found sets its support flag; these must be set before refreshControls,
        // which runs at the end of this method.
        val effectVector = AudioEffect.queryEffects()
        if (effectVector != null) {
            val iter = effectVector.iterator()
            while (iter.hasNext()) {
                val audioeffect = iter.next()

                val s = audioeffect.name
                audioeffect.type?.toString()
                if (audioeffect.type == virtualizerType) {
                    supportsVirtualizer = true
                    if (audioeffect.uuid != UUID.fromString("1d4033c0-8557-11df-9f2d-0002a5d5c51b")) {
                        if (audioeffect.uuid != UUID.fromString("e6c98a16-22a3-11e2-b87b-f23c91aec05e")) {
                            audioeffect.uuid == UUID.fromString("d3467faa-acc7-4d34-acaf-0002a5d5c51b")
                        }
                    }
                } else if (audioeffect.type == bassBoostType) {
                    supportsBassBoost = true
                } else if (audioeffect.type == equalizerType) {
                    supportsEqualizer = true
                } else {
                    audioeffect.type == reverbType
                }
            }
        }
        setContentView(R.layout.activity_equalizer)
        toolbar = findViewById(R.id.eq_toolbar)
        setSupportActionBar(toolbar)
        setSupportActionBar(toolbar)
        toolbar?.setTitleTextColor(resources.getColor(android.R.color.white))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar?.setNavigationOnClickListener(BackClickListener(this))
        eqSwitch = findViewById(R.id.eq_switch)
        eqSurface = findViewById(R.id.frequencyResponse)
        presetGallery = findViewById(R.id.eqPresets)
        presetGallery?.isEnabled = true
        bassBoostKnob = findViewById(R.id.bBStrengthKnob)
        bassBoostProgress = findViewById(R.id.textViewBassBoostProgress)
        bassBoostKnob?.setTouchInSide(true)
        bassBoostKnob?.arcRotation = 0
        bassBoostKnob?.isClockwise = true
        bassBoostKnob?.startAngle = 0
        bassBoostKnob?.sweepAngle = 360
        bassBoostKnob?.max = 1000
        bassBoostKnob?.progress = Options.bassBoostStrength
        bassBoostProgress?.text = (Options.bassBoostStrength / 10).toString()
        bassBoostKnob?.setOnSeekArcChangeListener(this)
        virtualizerKnob = findViewById(R.id.virtualizerKnob)
        virtualizerProgress = findViewById(R.id.textViewVirtualizerProgress)
        virtualizerKnob?.setTouchInSide(true)
        virtualizerKnob?.arcRotation = 0
        virtualizerKnob?.isClockwise = true
        virtualizerKnob?.startAngle = 0
        virtualizerKnob?.sweepAngle = 360
        virtualizerKnob?.max = 1000
        virtualizerKnob?.progress = Options.virtualizerStrength
        virtualizerProgress?.text = (Options.virtualizerStrength / 10).toString()
        virtualizerKnob?.setOnSeekArcChangeListener(this)
        reverbKnob = findViewById(R.id.reverbKnob)
        reverbProgress = findViewById(R.id.textReverbProgress)
        reverbKnob?.setTouchInSide(true)
        reverbKnob?.arcRotation = 0
        reverbKnob?.isClockwise = true
        reverbKnob?.startAngle = 0
        reverbKnob?.sweepAngle = 360
        reverbProgress?.text = getText(reverbPresetNames[Options.reverbPreset])
        reverbKnob?.max = reverbPresetNames.size - 1
        reverbKnob?.progress = Options.reverbPreset
        reverbKnob?.setOnSeekArcChangeListener(this)
        // "audio" is Context.AUDIO_SERVICE; stream 3 is AudioManager.STREAM_MUSIC, so the bar
        // spans 0 to that stream's max volume.
        val audioManager = getSystemService("audio") as AudioManager?
        volumeBar = findViewById(R.id.seekVolume)
        volumeBar?.max = audioManager?.getStreamMaxVolume(3) ?: 0
        volumeBar?.progress = audioManager?.getStreamVolume(3) ?: 0
        volumeBar?.progressDrawable?.setColorFilter(-43230, PorterDuff.Mode.MULTIPLY)
        volumeBar?.setOnSeekBarChangeListener(SeekBarListener(this, 1))
        systemSettingsObserver = object : ContentObserver(Handler()) {
            // A changed music volume, for example from the volume keys, moves the bar.
            override fun onChange(selfChange: Boolean) {
                volumeBar?.progress = audioManager?.getStreamVolume(3) ?: 0
            }
        }
        // Watching Settings.System with descendants catches volume changes made outside this
        // screen; it is registered on the application context, so onDestroy has to unregister it.
        applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            systemSettingsObserver!!
        )
        // Slots 0–9 come from the genre string ids, 10 and 11 are fixed names, and 12 is the
        // custom preset, matching customPresetIndex.
        presetNames = arrayOfNulls(13)
        for (i in 0..9) {
            presetNames!![i] = getString(PathAdapter.genreStringIds!![i])
        }
        presetNames!![10] = getString(R.string.genre_electronic)
        presetNames!![11] = getString(R.string.small_speakers)
        presetNames!![12] = getString(R.string.custom_c_application_setting)
        customPresetIndex = 12
        val adapter = ArrayAdapter(
            this@EqActivity,
            R.layout.eq_presets,
            presetNames!!
        )
        findViewById<View>(R.id.ev_text_system_eq).setOnClickListener(
            ActionClickListener(
                4
            )
        )
        findViewById<TextView>(R.id.ev_text_reset_eq)?.setOnClickListener(
            c_2(
                this, 4
            )

        )
        presetGallery?.adapter = adapter
        // selectedPresetIndex is still 0 here; refreshControls later moves the gallery to the
        // saved Options.eqPresetIndex.
        presetGallery?.setSelection(selectedPresetIndex)
        presetGallery?.onItemSelectedListener = PresetListener(this)
        // set bands
        val dataList0 =
            OptionsPersister.valueOrDefault("60000,230000,910000,3600000,14000000", AppUtils.zeroList(5))!!.split(",")
        bandCount = 5
        val intList0 = IntArray(dataList0.size)
        dataList0.forEachIndexed { index, s ->
            intList0[index] = s.toInt()
        }
        val dataList2 = "-1500;1500".split(";")

        val intList2 = IntArray(dataList2.size)
        dataList2.forEachIndexed { index, item ->
            intList2[index] = item.toInt()
        }
        val fFreqs = FloatArray(intList0.size)
        fFreqs.forEachIndexed { index, item ->
            fFreqs[index] = intList0[index].toFloat() / 1000
        }

        eqSurface?.setCenterFreqs(fFreqs)

        // Both limits are divided by 100, so -1500 and 1500 become -15.0 and 15.0, assigned in
        // that order.
        val levelHigherLimit = (intList2[0] / 100).toFloat()
        val levelLowerLimit = (intList2[1] / 100).toFloat()
        eqSurface?.levelRangeHigherLimit = levelHigherLimit
        eqSurface?.levelRangeLowerLimit = levelLowerLimit
        val surfaceListener = PresetListener(this)
        eqSurface?.bandListener = surfaceListener
        // Runs before the switch listener is attached, so setting the initial checked state does
        // not fire eqSwitchListener.
        refreshControls()
        // set on change listener here
        eqSwitch?.setOnCheckedChangeListener(eqSwitchListener)
    }

    override fun onDestroy() {
        // Unregistering is needed because the observer was registered on the application context,
        // which outlives this activity.
        if (systemSettingsObserver != null) {
            applicationContext.contentResolver.unregisterContentObserver(systemSettingsObserver!!)
        }
        super.onDestroy()
    }

    /**
     * A relaunch of this activity re-reads Options so the switch and preset match the current
     * state.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        refreshControls()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        refreshControls()
        // Runs after refreshControls so one delayed refresh also follows the immediate one.
        scheduleRefresh()
    }

    /**
     * Knobs are only enabled or disabled while the effect is on the device; unsupported ones are
     * hidden. The preset gallery is synced only when an equalizer effect exists. Reverb has no
     * support check here.
     */
    fun refreshControls() {
        val isEqOn = Options.eqEnabled
        eqSwitch?.setChecked(isEqOn)
        if (supportsVirtualizer) {
            virtualizerKnob?.isEnabled = isEqOn
        } else {
            virtualizerKnob?.visibility = View.GONE
        }

        if (supportsBassBoost) {
            bassBoostKnob?.isEnabled = isEqOn
        } else {
            bassBoostKnob?.visibility = View.GONE
        }

        if (supportsEqualizer) {
            selectedPresetIndex = Options.eqPresetIndex
            presetChanged = true
            presetGallery?.setSelection(selectedPresetIndex)
        }
    }

    companion object {
        val bassBoostType: UUID = UUID.fromString("0634f220-ddd4-11db-a0fc-0002a5d5c51b")
        val equalizerType: UUID = UUID.fromString("0bed4300-ddd6-11db-8f34-0002a5d5c51b")
        val reverbType: UUID = UUID.fromString("47382d60-ddd8-11db-bf3a-0002a5d5c51b")
        val virtualizerType: UUID = UUID.fromString("37cc2c00-dddd-11db-8577-0002a5d5c51b")
        val reverbPresetNames: IntArray = intArrayOf(
            R.string.none,
            R.string.small_room,
            R.string.medium_room,
            R.string.large_room,
            R.string.medium_hall,
            R.string.large_hall,
            R.string.music_plate_c_music
        )

        /**
         * Does nothing when the equalizer is already on. The switch listener is detached while the
         * switch is set to checked, so the change does not re-enter eqSwitchListener, and then
         * reattached.
         */
        fun enableEqualizer(activity: EqActivity) {
            if (!Options.eqEnabled) {
                Options.eqEnabled = true
                activity.eqSwitch?.setOnCheckedChangeListener(null)
                activity.eqSwitch?.isChecked = true
                activity.eqSwitch?.setOnCheckedChangeListener(activity.eqSwitchListener)
                DialogHelper.showCenteredToast(activity, R.string.eq_on, 0)
                applyEqToService()
            }
        }

        /**
         * With update true the levels go through EqSurface.setBands; with false they are written
         * into currentValues and the surface is redrawn with postInvalidate.
         */
        fun applyPresetBands(activity: EqActivity, update: Boolean) {
            var floats: FloatArray
            // Custom levels come from the string saved by saveBandLevels, with a zero list for
            // bandCount bands passed as the fallback; e.g. "150.0,-200.0,..." becomes 1.5, -2.0,
            // ....
            if (activity.selectedPresetIndex == activity.customPresetIndex) {
                val levels = OptionsPersister.valueOrDefault(
                    Options.eqBandLevelsCustom,
                    AppUtils.zeroList(activity.bandCount)
                )!!.split(",")
                floats = FloatArray(activity.bandCount)
                for (i in 0 until activity.bandCount) {
                    floats[i] = levels[i].toFloat() / 100
                }
                if (update) {
                    activity.eqSurface?.setBands(floats)
                } else {
                    for (j in 0 until activity.bandCount) {
                        val surface = activity.eqSurface
                        if (surface != null) {
                            surface.currentValues[j] = floats[j]
                            surface.postInvalidate()
                        }
                    }
                }
            } else {
                // built-in presets: one ';'-separated entry per preset, ','-separated band levels
                val levels = OptionsPersister.valueOrDefault(
                    "300,0,0,0,300;500,300,-200,400,400;600,0,200,400,100;0,0,0,0,0;300,0,0,200,-100;400,100,900,300,0;500,300,0,100,300;400,200,-200,200,500;-100,200,500,100,-200;500,300,-100,300,500;0,800,400,100,1000;-170,270,50,-220,200;".split(
                        ";"
                    )[activity.selectedPresetIndex],
                    AppUtils.zeroList(activity.bandCount)
                )!!.split(",")
                // The array is sized from the parsed entry, not bandCount, so its length follows
                // the number of comma-separated values.
                floats = FloatArray(levels.size)
                val count = levels.size
                for (i in 0 until count) {
                    floats[i] = levels[i].toFloat() / 100
                    if (!update) {
                        val surface = activity.eqSurface
                        if (surface != null) {
                            surface.currentValues[i] = floats[i]
                            surface.postInvalidate()
                        }
                    }
                }

                if (update) {
                    activity.eqSurface?.setBands(floats)
                }
            }
        }

        /**
         * Changes nothing when PlayerService.instance is null or the player has no session id
         * above 0. Otherwise it initialises the equalizer on that session when enabled, or
         * releases the effects when disabled and an equalizer exists.
         */
        fun applyEqToService() {
            val enabled = Options.eqEnabled
            val preset = Options.eqPresetIndex
            val levels = Options.eqBandLevelsCustom
            PlayerService.instance?.let {
                Options.eqEnabled = enabled
                Options.eqPresetIndex = preset
                Options.eqBandLevelsCustom = levels ?: ""

                val player = PlayerService.playerManager?.player
                if (player != null && player.audioSessionId > 0) {
                    if (Options.eqEnabled) {
                        it.initEqualizer(PlayerService.playerManager?.player?.audioSessionId ?: 0)
                    } else if (it.equalizer != null) it.releaseAudioEffects()
                }
            }
        }
    }
}
