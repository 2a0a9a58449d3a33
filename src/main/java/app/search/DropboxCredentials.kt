package app.search

import com.dropbox.core.oauth.DbxCredential

/**
 * The credential a finished Dropbox sign-in hands back (the access token travels in the result's
 * ACCESS_SECRET extra). Its text is the JSON DbxCredential writes, which DropboxHelper.loadAccount
 * reads back from the options.
 */
class DropboxCredentials(
    expiresAt: Long?,
    accessToken: String,
    refreshToken: String?,
    appKey: String?,
    appSecret: String?
) : DbxCredential(accessToken, expiresAt, refreshToken, appKey, appSecret)
