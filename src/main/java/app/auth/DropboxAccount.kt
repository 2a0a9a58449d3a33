package app.auth

import com.dropbox.core.json.JsonReader
import com.dropbox.core.oauth.DbxCredential
import com.fasterxml.jackson.core.JsonParser

/**
 * The Dropbox credential the app keeps in its options (the JSON DbxCredential writes), read back
 * through [reader].
 */
class DropboxAccount(credential: DbxCredential) : DbxCredential(
    credential.accessToken,
    credential.expiresAt,
    credential.refreshToken,
    credential.appKey,
    credential.appSecret
) {
    companion object {
        /** Reads the stored credential JSON with the SDK's own reader. */
        @JvmField
        val reader: JsonReader<DropboxAccount> = object : JsonReader<DropboxAccount>() {
            override fun read(parser: JsonParser): DropboxAccount = DropboxAccount(DbxCredential.Reader.read(parser))
        }
    }
}
