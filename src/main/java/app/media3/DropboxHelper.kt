/*
 * Reads a Dropbox credential stored in `Options` and uses it to resolve a shared link or list a
 * folder. Both operations call `loadAccount` first and do nothing remote if it yields null.
 * `loadAccount` and `resolveLink` send failures to `CrashReporter` and return null or an empty
 * string instead of throwing. `listFolder` collects the whole flow before splitting and sorting,
 * so it returns only after the listing completes.
 */
package app.media3

import app.auth.DropboxAccount
import app.browse.BrowserItem
import app.browse.ItemKind
import app.client.DropboxClient
import app.cloud.CloudClient
import app.actions2.CrashReporter
import app.config.RequestConfig
import app.files.FileService
import app.sorting.ItemComparator
import app.util.Failures
import com.at.components.options.Options
import com.dropbox.core.DbxException
import com.dropbox.core.json.JsonReadException
import com.dropbox.core.json.JsonReader
import com.fasterxml.jackson.core.JsonParseException
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

object DropboxHelper {

    /**
     * The client is built from `LazyValueSupplier.dropboxClient` on the first access of `value`
     * and reused afterwards.
     */
    @JvmField
    val clientLazy = lazy(LazyValueSupplier.dropboxClient)

    @JvmStatic
    fun loadAccount(): DropboxAccount? {
        // An empty stored credential returns null without reporting anything.
        if (Options.dropbox.length  > 0) {
            try {
                val reader = DropboxAccount.reader
                val json = MediaUtils.decodeText(Options.dropbox)
                // Parse the stored credential JSON, always closing the parser
                val account = try {
                    val parser = com.fasterxml.jackson.core.JsonFactory().createParser(json)
                    try {
                        reader.readFully(parser)
                    } finally {
                        parser.close()
                    }
                } catch (e: JsonParseException) {
                    // A Jackson parse error becomes a Dropbox `JsonReadException`, and an IO error
                    // is wrapped. The outer catch reports both, and the method then returns null.
                    throw JsonReadException.fromJackson(e)
                } catch (e: IOException) {
                    throw Failures.wrap("IOException reading from String", e)
                }
                return account as DropboxAccount
            }
            catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }
        return null
    }

    @JvmStatic
    fun resolveLink(link: String?): String {
        var result = ""
        val config = RequestConfig(AppConfig.dropboxClientId.value as String)
        val account = loadAccount()

        if (account != null) {
            val client = DropboxClient(config, account)
            val files = FileService(client)

            try {
                var key: String = link ?: ""
                // Doubled single quotes collapse to one, for example "it''s" becomes "it's",
                // before the lookup.
                if (key.contains("''")) {
                    key = key.replace("''", "'")
                }
                // A null metadata or link leaves `result` as the empty string.
                val metadata = files.getLink(key)
                val resolved = metadata?.link
                if (resolved != null) {
                    result = resolved
                }
            }
            catch (e: DbxException) {
                CrashReporter.report(e, false)
            }
        }

        // Empty when there is no account, when a `DbxException` occurred, or when no link came
        // back.
        return result
    }

    suspend fun listFolder(path: String): List<BrowserItem> {
        val filtered = ArrayList<BrowserItem>()

        val config = RequestConfig(AppConfig.dropboxClientId.value as String)
        val account = loadAccount()
        if (account != null) {
            val holder = ModelHolder(CloudClient(config, account))
            holder.listFolder(path).collect(FlowCollector<BrowserItem> {
                filtered.add(it)
            })
        }

        // An empty listing, including the no-account case, returns early without sorting.
        if (filtered.isEmpty()) {
            return filtered
        }

        // Separate Folders from files
        val separateFiles: MutableList<BrowserItem> = mutableListOf()
        val separateFolders: MutableList<BrowserItem> = mutableListOf()

        filtered.forEach {
            // Any kind other than `FOLDER` is treated as a file.
            if (it.type == ItemKind.FOLDER) {
                separateFolders.add(it)
            }
            else {
                separateFiles.add(it)
            }
        }

        val sortedFolders = separateFolders.sortedWith(ItemComparator(9))
        val sortedFiles = separateFiles.sortedWith(ItemComparator(10))

        // Folders (comparator 9) come before files (comparator 10) in a newly built list.
        return sortedFolders + sortedFiles
    }
}
