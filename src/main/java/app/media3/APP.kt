package app.media3

import android.os.Environment
import app.core.AppContext

/**
 * The folders the app reads and writes, each as a path ending in "/"; FileUtils keeps them
 * lazily. Downloads go to the app's "atplayer" folder under the public Music and Movies folders
 * of the external storage (as TrackSourceResolver joins it), where the media store's relative
 * paths start.
 */
object APP {

    private fun publicDir(type: String) = Environment.getExternalStorageDirectory().path + "/$type/atplayer/"

    fun getRootDir(): String = Environment.getExternalStorageDirectory().path + "/"

    fun getDefaultDir29(): String = publicDir(Environment.DIRECTORY_MUSIC)

    fun getDownloadDir(): String = publicDir(Environment.DIRECTORY_MUSIC)

    fun getVideoDir(): String = publicDir(Environment.DIRECTORY_MOVIES)

    fun getImageDir(): String = publicDir(Environment.DIRECTORY_PICTURES)

    fun getCacheDir(): String = AppContext.context?.cacheDir?.path.orEmpty() + "/"

    fun getTempDir(): String = getCacheDir() + "tmp/"

    fun getDataDir(): String = AppContext.context?.filesDir?.path.orEmpty() + "/"
}
