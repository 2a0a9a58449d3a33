/*
 * Drives the app's system-started parts (the push service, the boot receiver and the widget
 * provider) under Robolectric, and reads what they leave behind from shadows: posted
 * notifications, widget views, and started services and activities. It then walks the promote form
 * and the rate prompt through to the e-mail intents they start, and checks the main screen's
 * permission requests and rationale prompts. Each test builds its main screen with startMain,
 * which resets the shared player list, the list position and AppServices before setup. The @Before
 * method writes the remote-config file whose recipient address the mail assertions expect. Work
 * that finishes off the main thread is awaited with PlaylistsTest.waitFor; otherwise the main
 * looper is idled after each action so that posted work runs before any assertion.
 */
package atradio.app

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.net.Uri
import android.content.pm.PackageManager
import android.provider.Settings
import app.tabs.TabConfigHolder
import app.dialogs.RoundPromptDialogFragment
import app.dialogs.RateDialogFragment
import app.ui.tracks.TracksPageFragment
import com.google.android.material.tabs.TabLayout
import com.at.ui.submit.SubmitActivity
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSettings
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.util.concurrent.TimeUnit
import android.widget.TextView
import app.actions2.PlaybackController
import app.playlist.Playlist
import app.track.Track
import com.at.BootReceiver
import com.at.MainActivity
import com.at.PushOsnFcmService
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.ui.widgets.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.time.Duration.Companion.days

/**
 * What reaches the user outside the app's screens (the push message's notification, the reminder
 * after an idle week, the home-screen widget), each started as the system starts it; the promote
 * form sent by e-mail; and the app's prompts for permissions.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsAndPromptsTest {

    /**
     * These are getters rather than stored values, so each use reads the current application and a
     * shadow of its current notification manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Main screen as the launcher opens it, with nothing in the player's list and notifications allowed. */
    private fun startMain(intent: Intent? = null, notificationsAllowed: Boolean = true): MainActivity {
        // The country code, the empty list and position 0 are set before every start because they
        // are process-wide state that earlier tests may have changed.
        Options.countryCode = "US"
        PlaybackController.playlist = Playlist()
        Options.playlistPosition = 0
        AppServices.newProcess()
        // Only notifications are granted here. With notificationsAllowed false, the main screen
        // requests the permission at start, which mainScreenAsksToPostNotifications checks.
        if (notificationsAllowed) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // setup takes the activity through create, start and resume. The idle that follows runs
        // work the screen posted while starting, such as dialogs shown for the launch intent.
        val main = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
            else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** The recipient of the promote form, and the pages it names, from the remote config. */
    @Before
    fun remoteConfig() {
        // The promote form and the feedback mail are both expected to go to the
        // submitRecipientEmail value written here.
        File(app.filesDir, "firebase_remote_config.json").writeText("""{"submitRecipientEmail": "artists@example.com",
            "artistUploadTermsUrl": "https://example.com/artist-terms", "websiteBaseUrl": "https://example.com"}""")
    }

    /**
     * Depth-first search in child order that returns the first EditText it finds, or null if the
     * tree has none. Dialog fields are found this way rather than by id.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Same depth-first search for a WebView. It reads the URL loaded by the dialog that an opened
     * push message shows.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun pushMessageShowsTheNewPlaylistNotificationThatOpensTheUrl() {
        val url = "https://example.com/playlists/summer"
        // The service is built with the messaging-event intent and its extras.
        // create().startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
        // startId 1, so the message arrives as a started command.
        fun push(version: String) = Robolectric.buildService(PushOsnFcmService::class.java,
            Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234").putExtra("version", version)
                .putExtra("title", "New playlist").putExtra("message", "Summer hits are here").putExtra("open_url", url))
            .create().startCommand(0, 1)

        // Below version 300 the message is dropped.
        push("299")
        // The pause gives any background handling of the dropped message time to post, so the null
        // check below cannot pass merely because that work had not finished yet.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        // Id 10 is the notification id the accepted message is expected to use below.
        assertNull(notifications.getNotification(10))

        // With 299 dropped and 300 shown, both sides of the version boundary are pinned.
        push("300")
        // The notification is polled for because it is posted asynchronously after the command.
        PlaylistsTest.waitFor("the push notification") { notifications.getNotification(10) != null }
        val notification = notifications.getNotification(10)
        assertEquals("fcm_new_playlists", notification.channelId)
        assertEquals("New playlist", shadowOf(notification).contentTitle.toString())
        assertEquals("Summer hits are here", shadowOf(notification).contentText.toString())
        // The content intent's saved intent is what a tap would send. It is reused below as the
        // main screen's launch intent.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals(url, opened.getStringExtra("open_url"))

        // A tap opens the app, which shows the pushed page.
        startMain(opened)
        // The open_url extra makes the main screen show a dialog. The web view inside it must have
        // loaded exactly the pushed URL.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(url, shadowOf(findWebView(dialog.window!!.decorView)!!).lastLoadedUrl)
    }

    @Test
    fun reminderShowsAfterSevenIdleDaysOnly() {
        // Six days since last use is under the seven-day idle limit, so this boot broadcast must
        // post nothing at id 0.
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        Options.lastUsing = System.currentTimeMillis() - 6.days.inWholeMilliseconds
        app.sendBroadcast(boot)
        ShadowLooper.idleMainLooper()
        // This confirms that BootReceiver does get the broadcast, so the missing notification
        // comes from its own check rather than from no receiver running.
        assertTrue(shadowOf(app).getReceiversForIntent(boot).any { it is BootReceiver })
        assertNull(notifications.getNotification(0))

        // Eight days crosses the limit, so the same broadcast now posts notification 0, which
        // opens the main screen.
        Options.lastUsing = System.currentTimeMillis() - 8.days.inWholeMilliseconds
        app.sendBroadcast(boot)
        ShadowLooper.idleMainLooper()
        val notification = notifications.getNotification(0)
        assertNotNull(notification)
        assertEquals(app.getString(R.string.so_many_days_without_music), shadowOf(notification).contentTitle.toString())
        assertEquals(app.getString(R.string.lets_play_some_music), shadowOf(notification).contentText.toString())
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun widgetShowsTheTrackAndItsButtonsReachThePlayer() {
        // A 64 x 64 PNG in the cache is the cover for both tracks. The widget is expected to scale
        // it to a height of 180.
        val cover = File(app.cacheDir, "cover.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        startMain()
        // The list is set after startMain, because startMain resets it to empty.
        PlaybackController.playlist = Playlist(tracks = arrayListOf(
            Track(urlId = "/storage/emulated/0/Music/one.mp3", artist = "The Testers", title = "One", coverArt = cover.path),
            Track(urlId = "/storage/emulated/0/Music/two.mp3", artist = "The Testers", title = "Two", coverArt = cover.path)))
        Options.playlistPosition = 0
        // The web player may draw over other apps (else each track is skipped as unplayable).
        ShadowSettings.setCanDrawOverlays(true)

        // The launcher places the widget and asks the provider for its views.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val provider = ComponentName(app, WidgetProvider::class.java)
        // Id 7 is bound to the provider. The update broadcast naming that id asks the provider to
        // build its views, as a launcher placing the widget would.
        widgets.bindAppWidgetId(7, provider)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        // Returns null until the provider has pushed views for id 7.
        fun title() = widgets.getViewFor(7)?.findViewById<TextView>(R.id.w_title)?.text?.toString()
        PlaylistsTest.waitFor("the widget's title") { title() == "The Testers - One" }
        val view = widgets.getViewFor(7)
        // The cover, fitted into the 320 x 180 the widget asks for (the layout's own picture is 64 x 64).
        PlaylistsTest.waitFor("the widget's cover") {
            (view.findViewById<ImageView>(R.id.w_coverart).drawable as? BitmapDrawable)?.bitmap?.height == 180
        }
        // All four buttons must be shown for the two-track list.
        for (id in listOf(R.id.w_previous, R.id.w_play_pause, R.id.w_next, R.id.w_identify_music)) {
            assertEquals(View.VISIBLE, view.findViewById<View>(id).visibility)
        }

        // Next, previous, play: the service gets the widget's action, the player moves along the list.
        for ((button, action, position) in listOf(Triple(R.id.w_next, "com.atpc.widgets.next", 1),
            Triple(R.id.w_previous, "com.atpc.widgets.previous", 0), Triple(R.id.w_play_pause, "com.atpc.widgets.play", 0))) {
            // Clearing first makes nextStartedService return the intent from this click. The
            // expected positions: next moves 0 to 1, previous returns to 0, and play stays at 0.
            shadowOf(app).clearStartedServices()
            // The view is fetched again for each click, so the click goes to the latest views the
            // provider pushed.
            widgets.getViewFor(7).findViewById<View>(button).performClick()
            ShadowLooper.idleMainLooper()
            val sent = shadowOf(app).nextStartedService
            // Each button reaches the player as a started-service intent to PlayerService carrying
            // the widget's action string.
            assertEquals(PlayerService::class.java.name, sent.component?.className)
            assertEquals(action, sent.action)
            ShadowLooper.idleMainLooper()
            assertEquals(position, Options.playlistPosition)
        }
        // The service's "changed" broadcast reaches the widget.
        assertTrue(shadowOf(app).getReceiversForIntent(Intent("com.atpc.widgets.notify.update")
            .setPackage(app.packageName)).any { it is WidgetProvider })

        // Identify opens the app's recognition.
        widgets.getViewFor(7).findViewById<View>(R.id.w_identify_music).performClick()
        ShadowLooper.idleMainLooper()
        // The identify button starts MainActivity with the action "identify"; MainScreenTest shows
        // that this action opens recognition.
        val identify = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, identify.component?.className)
        assertEquals("identify", identify.action)
    }

    @Test
    fun promoteFormIsCheckedAndSentByEmail() {
        val main = startMain()
        // "Promote your music", the header of the drawer grid's sixth cell; the drawer's frames
        // are stepped as MainScreenTest does.
        val toolbar = main.findViewById<Toolbar>(R.id.ma_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.ma_drawer_layout)
        repeat(50) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val grid = main.findViewById<RecyclerView>(R.id.ma_menu_grid)
        // Position 5 is the sixth cell. Scrolling to it and idling lets the grid lay it out, so
        // findViewHolderForAdapterPosition can return its holder.
        grid.scrollToPosition(5)
        ShadowLooper.idleMainLooper()
        grid.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.ht_music_assistant_text).performClick()
        ShadowLooper.idleMainLooper()
        // Robolectric only records the start, so the form is built below from the recorded intent.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SubmitActivity::class.java.name, opened.component?.className)
        val form = Robolectric.buildActivity(SubmitActivity::class.java, opened).setup().get()
        ShadowLooper.idleMainLooper()

        // The file, from the picker the form opens.
        form.findViewById<View>(R.id.sm_tap_to_select_file_for_submit).performClick()
        ShadowLooper.idleMainLooper()
        // The picker is started for a result. receiveResult hands back the file's URI as a picker
        // would, and the form then shows the file name. Only the URI is passed, so the file need
        // not exist.
        val picker = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        val song = Uri.fromFile(File(app.cacheDir, "my_song.mp3"))
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(song))
        ShadowLooper.idleMainLooper()
        assertEquals("my_song.mp3", form.findViewById<TextView>(R.id.sm_tap_to_select_file_for_submit_description).text.toString())

        /** Types [text] into the dialog that the row [row] opens, and confirms it. */
        fun fill(row: Int, text: String) {
            form.findViewById<View>(row).performClick()
            ShadowLooper.idleMainLooper()
            // Each row opens an AlertDialog holding one text field. Its positive button stores the
            // typed text in the form.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            findEditText(dialog.window!!.decorView)!!.setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        fill(R.id.sm_first_name, "Ada")
        fill(R.id.sm_last_name, "Tester")
        fill(R.id.sm_recording_title, "Morning Light")
        fill(R.id.sm_genre, "Jazz")
        fill(R.id.sm_description, "A calm piano piece for slow mornings.")
        fill(R.id.sm_links, "https://example.com/morning-light")
        assertEquals("Morning Light", form.findViewById<TextView>(R.id.sm_recording_title_description).text.toString())

        // A link that is none of the supported platforms is refused, and nothing is sent.
        shadowOf(app).clearNextStartedActivities()
        // At this point the link is on no supported platform and the three boxes are unticked; the
        // toast expected is the links message.
        form.findViewById<View>(R.id.sm_tap_to_submit_your_work).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(form.getString(R.string.submit_validation_recording_links), ShadowToast.getTextOfLatestToast())
        // A null next started activity means no mail was started.
        assertNull(shadowOf(app).nextStartedActivity)

        // The new link is replaced and the three boxes are ticked, so the next submit passes
        // validation.
        fill(R.id.sm_links, "https://soundcloud.com/ada/morning-light")
        for (box in listOf(R.id.sm_agree_to_terms_checkbox, R.id.sm_have_rights_to_submit_checkbox, R.id.sm_agree_to_downloadable_checkbox)) {
            form.findViewById<CheckBox>(box).performClick()
        }
        form.findViewById<View>(R.id.sm_tap_to_submit_your_work).performClick()
        ShadowLooper.idleMainLooper()
        // The promote mail is started directly as ACTION_SEND, with recipient, subject, text lines
        // and the picked file as EXTRA_STREAM.
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("artists@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Submit Request", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        for (line in listOf("* First name: Ada", "* Last name: Tester", "* Recording title: Morning Light", "* Song genre: Jazz",
            "* Song links: https://soundcloud.com/ada/morning-light", "downloadable in the Melodora app and its social profiles: YES")) {
            assertTrue(line, text.contains(line))
        }
        assertEquals(song, mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /**
     * The rate prompt waits for the fifth start of the app; after its hint animation a low rating
     * closes it for good and asks for feedback, sent by e-mail to the remote-config address.
     */
    @Test
    fun ratePromptOnTheFifthStartAndALowRatingSendsFeedback() {
        // With the count preset to 3, the first startMain below is the fourth start and shows no
        // prompt. The second is the fifth and adds the fragment tagged "rate".
        Options.executionCount = 3
        assertNull(startMain().supportFragmentManager.findFragmentByTag("rate"))
        val prompt = startMain().supportFragmentManager.findFragmentByTag("rate") as RateDialogFragment
        // Advances the looper by up to 40 x 100 ms until the hint animation has finished and
        // ratingReady is true.
        repeat(40) { if (!prompt.ratingReady) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertTrue(prompt.ratingReady)

        // Setting the bar directly stands for the user's touch. A rating of 2 is expected to mark
        // the prompt as never shown again and open the feedback dialog.
        prompt.ratingBar!!.rating = 2f
        ShadowLooper.idleMainLooper()
        assertTrue(Options.noRatePrompt)
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(feedback.window!!.decorView)!!.setText("More radio stations, please")
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Unlike the promote form, the feedback mail is not started directly: the started intent
        // wraps the ACTION_SEND in EXTRA_INTENT.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("artists@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("More radio stations, please", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun mainScreenAsksToPostNotifications() {
        val main = startMain(notificationsAllowed = false)
        // Notifications were not granted, so starting the screen alone must issue this request,
        // with code 25103.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        assertEquals(25103, asked.requestCode)
    }

    @Test
    fun offlineTabAsksForStorageAndOpensOnceAllowed() {
        val main = startMain()
        val media = arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES)
        val tabs = main.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.offline_c_application))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        // All three media permissions are requested together, and in this order.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(media.toList(), asked.requestedPermissions.toList())
        fun page() = TabConfigHolder.tabConfig!!.fragmentFor(R.string.offline_c_application)!!.childFragmentManager
            .findFragmentById(R.id.hosted_fragment_container)
        // No page is hosted while access is missing.
        assertNull(page())

        // The user allows it: the system grants and answers the request.
        shadowOf(app).grantPermissions(*media)
        // Robolectric does not answer permission requests itself, so the test grants in the shadow
        // and then calls the result method with every entry granted. Checks against the permission
        // state then agree with the result.
        main.onRequestPermissionsResult(asked.requestCode, media, IntArray(media.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()
        assertTrue(page() is TracksPageFragment)
    }

    @Test
    fun storageAskedAgainAfterADenialExplainsWhyFirst() {
        // The flag is cleared first, because showing the explanation sets it (asserted below).
        Options.storageAccessRationaleAsked = false
        val main = startMain()
        // Set after startMain, so the rationale flag affects only the tab change that follows.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true)
        // The last request is captured before the tab click. assertSame then shows that no new
        // request was made while the explanation was open.
        val before = shadowOf(main).lastRequestedPermission
        val tabs = main.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.offline_c_application))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        // The explanation comes first; the request waits for it to close.
        assertSame(before, shadowOf(main).lastRequestedPermission)
        // single() fails if the explanation was shown twice or not at all.
        val prompt = main.supportFragmentManager.fragments.filterIsInstance<RoundPromptDialogFragment>().single()
        assertEquals(main.getString(R.string.storage_access_rationale), prompt.requireView().findViewById<TextView>(R.id.text).text.toString())
        assertTrue(Options.storageAccessRationaleAsked)
        prompt.requireView().findViewById<View>(R.id.ok).performClick()
        ShadowLooper.idleMainLooper()
        // Only after OK is the storage request, code 25102, sent to the system.
        assertEquals(25102, shadowOf(main).lastRequestedPermission.requestCode)
    }

    @Test
    fun promptShownWhileTheScreenIsMadeAgainCloses() {
        Options.storageAccessRationaleAsked = false
        val main = startMain()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true)
        val tabs = main.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.offline_c_application))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        // single() checks that the explanation is open before the screen is recreated.
        main.supportFragmentManager.fragments.filterIsInstance<RoundPromptDialogFragment>().single()
        // The restored copy closes; the new screen's page explains again, and its OK asks.
        val again = PlaylistsTest.recreated(main)
        lateinit var prompt: RoundPromptDialogFragment
        PlaylistsTest.waitFor("one prompt") {
            // The check stores the lone prompt in the lateinit variable. A non-null view means
            // that prompt has been shown.
            again.supportFragmentManager.fragments.filterIsInstance<RoundPromptDialogFragment>().singleOrNull()?.also { prompt = it }?.view != null
        }
        prompt.requireView().findViewById<View>(R.id.ok).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(25102, shadowOf(again).lastRequestedPermission.requestCode)
    }

    @Test
    fun appLinkToAVideoAsksToDrawOverOtherApps() {
        // Overlays are refused and pip is turned off before the link arrives, so opening the video
        // link needs the overlay permission.
        ShadowSettings.setCanDrawOverlays(false)
        Options.pip = false
        val main = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("https://audio-hub.example/play/yt/dQw4w9WgXcQ")))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.draw_overlay_prompt),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        shadowOf(app).clearNextStartedActivities()
        // The positive button opens the system's overlay settings page for this package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}
