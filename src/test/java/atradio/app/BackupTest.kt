package atradio.app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.actions.DatabaseHelper
import app.actions.DbExecutors
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.components.options.Options
import java.io.File
import java.security.Permission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Backups from the settings screen: the export row shares a copy of the database as backup.atp
 * through the share sheet, and the restore row lists the local backups and copies the one picked
 * over the database once the user confirms.
 */
@RunWith(RobolectricTestRunner::class)
class BackupTest {

    /** Settings opened from the main screen's drawer entry, as the app starts them. */
    private fun openSettings(): ActivityController<SettingsActivity> {
        // a fresh process: the helper of an earlier test holds the database of its own data dir
        DatabaseHelper.instance?.close()
        DatabaseHelper.instance = null
        // notifications and media allowed already, so no permission screen opens over these screens
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_IMAGES)
        return SettingsTest.openSettings()
    }

    @Test
    fun exportRowSharesTheDatabaseAsAtpFile() {
        val settings = openSettings().get()
        DatabaseHelper.getInstance(settings).writableDatabase
        val db = File(DbExecutors.getDatabasePath(settings))
        assertTrue(db.exists())

        settings.findViewById<View>(R.id.settingExport).performClick()
        ShadowLooper.idleMainLooper()

        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("atradio.app.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("/backup.atp"))
        val backup = File(settings.filesDir, "share/backup.atp")
        assertArrayEquals(db.readBytes(), backup.readBytes())
    }

    @Test
    fun restoreRowCopiesThePickedBackupOverTheDatabase() {
        val settings = openSettings().get()
        DatabaseHelper.getInstance(settings).writableDatabase
        val backupBytes = "a backup of the playlists".toByteArray()
        File(settings.applicationInfo.dataDir, "2026-01-02_10-00-00_atplayer.db").writeBytes(backupBytes)

        settings.findViewById<View>(R.id.settingRestore).performClick()
        ShadowLooper.idleMainLooper()
        // the backups dialog lists the one backup; picking it asks for confirmation
        val list = waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<ListView>(R.id.rb_list_items) }
        assertEquals(1, list.adapter.count)
        list.performItemClick(list.getChildAt(0), 0, 0L)
        ShadowLooper.idleMainLooper()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog

        // a successful restore ends the process to reopen the database: stop that exit here
        val exits = ArrayList<Int>()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
        })
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(listOf(0), exits)
        assertArrayEquals(backupBytes, File(DbExecutors.getDatabasePath(settings)).readBytes())
    }

    /** Without a local backup the restore row opens no list; a toast says there is nothing to restore. */
    @Test
    fun restoreRowWithoutBackupsSaysSo() {
        val settings = openSettings().get()
        File(settings.applicationInfo.dataDir).listFiles()?.filter { it.name.endsWith("_atplayer.db") }?.forEach { it.delete() }
        val before = ShadowDialog.getLatestDialog()

        settings.findViewById<View>(R.id.settingRestore).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(settings.getString(R.string.cannot_restore_from_backup), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    /**
     * Leaving the main screen keeps the time for the idle reminder and copies the database to a
     * dated backup; past seven backups the oldest name goes.
     */
    @Test
    fun leavingTheAppBacksTheDatabaseUpAndDropsTheOldest() {
        DatabaseHelper.instance = null
        Options.countryCode = "US"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        val dir = File(main.applicationInfo.dataDir)
        val database = waitFor { File(DbExecutors.getDatabasePath(main)).takeIf { it.exists() } }
        val old = (1..7).map { "2020-01-0${it}_10-00-00_atplayer.db" }
        old.forEach { File(dir, it).writeBytes(byteArrayOf(1)) }
        val before = System.currentTimeMillis()

        // the start's own database writes (on IO threads) done first: the copy is then byte for byte
        val settled = waitFor { database.readBytes().let { before -> Thread.sleep(300); before.takeIf { it.contentEquals(database.readBytes()) } } }
        controller.pause().stop()
        val backups = waitFor {
            dir.list()!!.filter { it.endsWith("_atplayer.db") }.sorted().takeIf { it.size == 7 && old[0] !in it }
        }
        assertEquals(old.drop(1), backups.dropLast(1))
        assertArrayEquals(settled, File(dir, backups.last()).readBytes())
        assertTrue(Options.lastUsing >= before)
    }

    private fun <T> waitFor(find: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            find()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("not shown")
    }
}
