/*
 * Settings screen that flips values in the in-memory Options object and mirrors them in its
 * checkboxes and labels. onCreate binds rows and checkboxes to SettingsClickListener instances
 * that each carry an integer code. It then fills the views through refreshSettingViews, which the
 * toggle methods call again after each change. Changes go to OptionsPersister.saveAsync in
 * onPause, or to saveProperties just before restartApp ends the process. When Options.pip is on,
 * togglePocketScreen goes through requestOverlayPermission, whose pending flag onResume checks on
 * return. Between onStart and onStop the screen also listens on EventBus for a request to close.
 */
package com.at

import app.alerts.DialogHelper
import app.alerts.LocaleAppCompatActivity
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.lifecycleScope
import atradio.app.R
import com.at.components.options.Options
import app.actions2.ActionClickListener
import app.actions2.Analytics
import app.actions2.BuildFlags
import app.actions2.PlaybackController
import app.actions2.SettingsClickListener
import app.actions2.settingsLoadCoroutine
import app.actions2.SettingsOptionsSupplier
import app.actions2.isPictureInPictureSupported
import app.media.playlist.CloseActivitiesEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.audio.util.AppUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.settings.OptionsPersister
import app.media3.LocaleUtils
import app.media3.applyLightOrDarkTheme
import app.media3.PermissionHelper.hasOverlayPermission
import app.media3.hideAll
import app.media3.setupToolbar
import java.util.ArrayList
import kotlin.system.exitProcess

class SettingsActivity : LocaleAppCompatActivity() {
    var popupSizeDescription: TextView? = null
    var addToTopCheckBox: AppCompatCheckBox? = null
    var shuffleFavoritesCheckBox: AppCompatCheckBox? = null
    var scrobblingCheckBox: AppCompatCheckBox? = null
    var wifiOnlyCheckBox: AppCompatCheckBox? = null
    var pocketScreenCheckBox: AppCompatCheckBox? = null
    var smartFloatingCheckBox: AppCompatCheckBox? = null
    var advancedLockScreenCheckBox: AppCompatCheckBox? = null
    var languageDescription: TextView? = null
    /**
     * Set by requestOverlayPermission when it asks for the overlay permission; onResume clears it
     * and acts on it once when the user returns to this screen.
     */
    var pendingSmartFloating = false
    /**
     * Holds the string resource id passed as successResId, shown as a long toast by onResume when
     * the permission is still missing.
     */
    var pendingRequestCode = 0

    /**
     * Built on first access only; refreshSettingViews casts it to ArrayList and indexes it with
     * Options.size, so Options.size must be a valid index into it.
     */
    val sizeOptions by lazy(SettingsOptionsSupplier(this, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLightOrDarkTheme()
        setContentView(R.layout.activity_settings)
        setupToolbar()

        // Apart from the about row, each listener here carries its own code: 0 to 27 each appear
        // once, and 2 and 3 are bound only when picture-in-picture is supported.
        findViewById<View>(R.id.sp_popup_size).setOnClickListener(SettingsClickListener(this, 0))
        popupSizeDescription = findViewById<TextView>(R.id.settingPopupSizeDescription)
        // The lookup is nullable, so a missing checkbox leaves the field null and the safe calls
        // in refreshSettingViews skip it; inside apply, this is the checkbox, hence
        // this@SettingsActivity.
        addToTopCheckBox = findViewById<AppCompatCheckBox?>(R.id.checkboxAddToTop)?.apply {
            setOnClickListener(SettingsClickListener(this@SettingsActivity, 11))
        }
        findViewById<View>(R.id.settingAddToTop).setOnClickListener(SettingsClickListener(this, 20))
        shuffleFavoritesCheckBox =
            findViewById<AppCompatCheckBox?>(R.id.checkboxShuffleWithFavorites)?.apply {
                setOnClickListener(SettingsClickListener(this@SettingsActivity, 21))
            }
        findViewById<View>(R.id.settingShuffleWithFavorites).setOnClickListener(SettingsClickListener(this, 22))
        scrobblingCheckBox = findViewById<AppCompatCheckBox?>(R.id.checkboxScrobble)?.apply {
            setOnClickListener(SettingsClickListener(this@SettingsActivity, 23))
        }
        findViewById<View>(R.id.settingScrobble).setOnClickListener(SettingsClickListener(this, 24))

        findViewById<View>(R.id.settingChooseTheme).setOnClickListener(SettingsClickListener(this, 25))
        wifiOnlyCheckBox = findViewById<AppCompatCheckBox?>(R.id.checkboxWifiOnly)?.apply {
            setOnClickListener(SettingsClickListener(this@SettingsActivity, 26))
        }
        findViewById<View>(R.id.settingWifiOnly).setOnClickListener(SettingsClickListener(this, 27))
        pocketScreenCheckBox =
            findViewById<AppCompatCheckBox?>(R.id.checkboxPocketScreen)?.apply {
                setOnClickListener(SettingsClickListener(this@SettingsActivity, 1))
            }
        // Without picture-in-picture support the smart floating checkbox field stays null and its
        // row is set to GONE, so refreshSettingViews leaves that checkbox alone.
        if (isPictureInPictureSupported()) {
            smartFloatingCheckBox = findViewById<AppCompatCheckBox?>(R.id.checkboxSmartFloatingPlayer)?.apply {
                    setOnClickListener(SettingsClickListener(this@SettingsActivity, 2))
                }
            findViewById<View>(R.id.sp_smart_floating_player).setOnClickListener(SettingsClickListener(this, 3))
        }
        else {
            findViewById<View>(R.id.sp_smart_floating_player).visibility = View.GONE
        }

        advancedLockScreenCheckBox =
            findViewById<AppCompatCheckBox?>(R.id.checkboxAdvancedLockScreen)?.apply {
                setOnClickListener(SettingsClickListener(this@SettingsActivity, 4))
        }
        findViewById<View>(R.id.sp_advanced_lock_screen).setOnClickListener(SettingsClickListener(this, 5))

        findViewById<View>(R.id.settingDownloadLastFm).setOnClickListener(SettingsClickListener(this, 6))
        findViewById<View>(R.id.settingExport).setOnClickListener(SettingsClickListener(this, 7))

        languageDescription = findViewById<TextView>(R.id.settingLanguageDescription)
        findViewById<View>(R.id.settingLanguage).setOnClickListener(SettingsClickListener(this, 8))
        findViewById<View>(R.id.settingRestore).setOnClickListener(SettingsClickListener(this, 9))
        findViewById<View>(R.id.settingClearSearchHistory).setOnClickListener(SettingsClickListener(this, 10))
        findViewById<View>(R.id.settingClearWatchHistory).setOnClickListener(SettingsClickListener(this, 12))
        findViewById<View>(R.id.settingCommunityInstagram).setOnClickListener(SettingsClickListener(this, 13))
        val about: CharSequence = getText(R.string.about)
        val appName: CharSequence = getText(R.string.application_title)
        var stamp = "$about $appName v20240101"
        // Debug builds append " debug" to the about label, whose click goes to
        // ActionClickListener(3) rather than a settings code.
        if (BuildFlags.debug) {
            stamp += " debug"
        }
        findViewById<TextView>(R.id.sf_about).apply {
            setText(stamp)
            setOnClickListener(ActionClickListener(3))
        }
        findViewById<View>(R.id.sf_setting_community_telegram).setOnClickListener(SettingsClickListener(this, 14))
        findViewById<View>(R.id.sf_setting_community_facebook).setOnClickListener(SettingsClickListener(this, 15))
        findViewById<View>(R.id.settingPrivacyPolicy).setOnClickListener(SettingsClickListener(this, 16))
        findViewById<View>(R.id.settingTermsOfUse).setOnClickListener(SettingsClickListener(this, 17))
        findViewById<View>(R.id.settingManageSubscriptions).setOnClickListener(SettingsClickListener(this, 18))
        findViewById<View>(R.id.settingCopyrightInformation).setOnClickListener(SettingsClickListener(this, 19))
        // hideAll receives the pocket-screen, smart-floating, popup-size and advanced-lock-screen
        // rows after their listeners are set, whichever branch ran above.
        hideAll(
            findViewById<View>(R.id.sp_pocket_screen),
            findViewById<View>(R.id.sp_smart_floating_player),
            findViewById<View>(R.id.sp_popup_size),
            findViewById<View>(R.id.sp_advanced_lock_screen)
        )

        refreshSettingViews() // основной список опций, включая значения их
        LocaleUtils.applyLocaleOverride(this)
    }

    /**
     * Switching on is left to settingsLoadCoroutine on Dispatchers.Default; launch returns at
     * once, so the refresh and event below see the interval as it was unless the coroutine has
     * already changed it. Switching off sets it to 0 here, e.g. 5 becomes 0 and the event name
     * ends in "_0".
     */
    fun toggleShuffleWithFavorites() {
        if (Options.shuffleFavoritesInterval == 0) {
            lifecycleScope.launch(Dispatchers.Default) { settingsLoadCoroutine(this@SettingsActivity) }
        }
        else {
            Options.shuffleFavoritesInterval = 0
        }
        refreshSettingViews()
        Analytics.logEvent("settings_shuffle_with_favorites_" + Options.shuffleFavoritesInterval)
    }

    fun toggleAddToTop() {
        Options.addToTop = !Options.addToTop
        refreshSettingViews()
        Analytics.logEvent("settings_add_to_top_" + Options.addToTop)
    }

    fun toggleScrobbling() {
        Options.scrobbling = !Options.scrobbling
        refreshSettingViews()
        Analytics.logEvent("settings_scrobbling_" + Options.scrobbling)
    }

    /**
     * With pip on, the overlay permission flow takes over and nothing else changes here; with it
     * off, pip is set, the views are refreshed and restartApp ends the process, so the call does
     * not return.
     */
    fun togglePocketScreen() {
        if (Options.pip) {
            requestOverlayPermission(
                R.string.draw_overlay_prompt,
                R.string.cannot_use_smart_floating_please_enable_overlay_first
            )
            return
        }
        Options.pip = true
        Analytics.logEvent("settings_pip_" + if (!Options.pip) "true" else "false")
        refreshSettingViews()
        restartApp()
    }

    /**
     * Declared Nothing because restartApp ends the process, so no caller continues past this call.
     */
    fun disableSmartFloating(): Nothing {
        Options.pip = false
        Analytics.logEvent("settings_smart_floating_" + if (!Options.pip) "true" else "false")
        refreshSettingViews()
        restartApp()
    }

    /**
     * saveProperties runs before the process is killed, since onPause does not run after that;
     * exitProcess follows so the function can be typed Nothing.
     */
    fun restartApp(): Nothing
    {
        OptionsPersister.saveProperties(this)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Only switching on can refresh the player, and only while PlaybackController.isStopRequested
     * is true; switching off just flips the flag.
     */
    fun toggleWifiOnly() {
        Options.wifiOnly = !Options.wifiOnly
        // Without a connected Wi-Fi network the player state is refreshed
        if (Options.wifiOnly) {
            if (PlaybackController.isStopRequested) {
                val wifiManager =
                    getSystemService(WIFI_SERVICE) as WifiManager?
                if (wifiManager == null || !wifiManager.isWifiEnabled) {
                    PlaybackController.refreshPlayerState()
                }
                else {
                    val connectionInfo = wifiManager.connectionInfo
                    // A networkId of -1 is WifiInfo's value when no network is connected, so Wi-Fi
                    // that is enabled but unconnected also refreshes the state.
                    if (connectionInfo == null || connectionInfo.networkId == -1) {
                        PlaybackController.refreshPlayerState()
                    }
                }
            }
        }
        refreshSettingViews()
        Analytics.logEvent("settings_wifi_only_" + if (Options.wifiOnly) "true" else "false")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The rows change Options in memory; they are written when the screen is left.
        OptionsPersister.saveAsync(this)
    }

    /**
     * Delivered on the main thread, and only while registered, that is between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCloseActivities(event: CloseActivitiesEvent?) {
        finish()
    }

    /**
     * Does nothing without a live main activity, since the dialog is shown through it. If the
     * permission is already held, disableSmartFloating restarts the app and never returns, so the
     * lines below run only without it. togglePocketScreen passes
     * cannot_use_smart_floating_please_enable_overlay_first as successResId, which becomes the
     * toast shown if the user comes back still without the permission.
     */
    fun requestOverlayPermission(messageResId: Int, successResId: Int) {
        val hostActivity = BaseApplication.mainActivity
        if (hostActivity == null ||
            hostActivity.isDestroyed || hostActivity.isFinishing) {
            return
        }
        if (hasOverlayPermission(this)) {
            disableSmartFloating()
        }
        pendingSmartFloating = true
        pendingRequestCode = successResId
        // The supplier is invoked from the confirm dialog's lambda; what it does on confirm is up
        // to SettingsOptionsSupplier.
        val callback = SettingsOptionsSupplier(this, 1)
        if (!hasOverlayPermission(this)) {
            hostActivity.showConfirmDialog(this, messageResId) { callback() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs once per request because the flag is cleared first. If the permission was granted
        // in the meantime, disableSmartFloating restarts the app; otherwise the stored toast is
        // shown and a cancel event is logged.
        if (pendingSmartFloating) {
            pendingSmartFloating = false
            if (hasOverlayPermission(this)) {
                disableSmartFloating()
            }
            DialogHelper.postToastRes(
                this, pendingRequestCode,
                Toast.LENGTH_LONG
            )
            Analytics.logEvent("settings_smart_floating_cancel")
            refreshSettingViews()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here and removal in onStop bound when the @Subscribe handler can fire.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Update text labels of setting items that need update after they were touched
     */
    fun refreshSettingViews() {
        // Update checkboxes
        pocketScreenCheckBox?.isChecked = Options.pocketScreen
        // Options.size picks the label from sizeOptions; e.g. 2 shows the third entry, and a value
        // past the end of the list throws.
        popupSizeDescription?.text = (sizeOptions as ArrayList<*>)[Options.size] as CharSequence
        shuffleFavoritesCheckBox?.isChecked = Options.shuffleFavoritesInterval > 0
        // Update labels with entered values
        var interval = ""

        if (Options.shuffleFavoritesInterval > 0) {
            // Above 0, the interval is formatted into shuffle_with_favorites_added; at 0, the
            // plain description is shown.
            interval = String.format(
                getString(R.string.shuffle_with_favorites_added),
                Options.shuffleFavoritesInterval
            )
        }
        else {
            interval = getString(R.string.shuffle_with_favorites_description)
        }

        val shuffleWithFavoritesDescription =
            findViewById<TextView>(R.id.settingShuffleWithFavoritesDescription)
        shuffleWithFavoritesDescription.text = interval
        addToTopCheckBox?.isChecked = Options.addToTop
        scrobblingCheckBox?.isChecked = Options.scrobbling
        wifiOnlyCheckBox?.isChecked = Options.wifiOnly
        // Both checkboxes show the inverse of Options.pip, so they are checked while pip is off.
        smartFloatingCheckBox?.isChecked = !Options.pip
        advancedLockScreenCheckBox?.isChecked = !Options.pip
        languageDescription?.text = LocaleUtils.getLanguageLabel(true)
    }
}
