/*
 * Completes Dropbox sign-in and then opens the Dropbox folder view. When no account is loaded, it
 * reads the intent left in AuthActivity.result and builds DropboxCredentials only if the token,
 * secret and UID extras are all non-null and non-empty. It then stores the credentials' string
 * form, as UTF-8 bytes encoded by MediaUtils, in Options.dropbox and saves options asynchronously.
 * Whether or not anything was stored, it switches to the main dispatcher and runs
 * DropboxFoldersOpener, which shows nothing while Options.dropbox is empty.
 */
package app.search

import app.themes.ServiceLocator
import app.media3.MediaUtils
import app.media3.DropboxHelper
import app.settings.OptionsPersister
import android.content.Context
import com.at.BaseApplication
import com.at.components.options.Options
import com.dropbox.core.android.AuthActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxAuthJob {

    suspend fun run() {
        @Suppress("UNUSED_VARIABLE")
        val clientLazy = DropboxHelper.clientLazy

        @Suppress("UNUSED_VARIABLE")
        val helper = ServiceLocator.dropboxHelper()
        val activity = BaseApplication.mainActivity as Context

        val currentAccount = DropboxHelper.loadAccount()

        if (currentAccount == null) {
            var credential: DropboxCredentials? = null
            val authData = AuthActivity.result

            if (authData != null) {
                val token = authData.getStringExtra("ACCESS_TOKEN")
                val secret = authData.getStringExtra("ACCESS_SECRET")
                val uid = authData.getStringExtra("UID")
                if (token != null && "" != token && secret != null && "" != secret && uid != null && "" != uid) {
                    // An EXPIRES_AT below zero, including the -1 default when the extra is
                    // missing, becomes a null expiry.
                    credential = DropboxCredentials(
                        if (authData.getLongExtra("EXPIRES_AT", -1L) >= 0) authData.getLongExtra("EXPIRES_AT", -1L) else null,
                        secret,
                        authData.getStringExtra("REFRESH_TOKEN"),
                        authData.getStringExtra("CONSUMER_KEY"),
                        null
                    )
                }
            }

            credential?.let {
                // Store serialized credentials and save options
                Options.dropbox = MediaUtils.encodeBytes(it.toString().toByteArray(Charsets.UTF_8))
                OptionsPersister.saveAsync(activity)
            }
        }

        withContext(Dispatchers.Main) {
            DropboxFoldersOpener().run()
        }
    }
}
