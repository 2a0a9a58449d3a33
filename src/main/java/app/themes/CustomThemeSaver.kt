/*
 * Downloads the image at imageUrl through Glide at its original size, writes it to file as a
 * full-quality JPEG, then stores file's absolute path as the custom theme in Options and saves
 * options asynchronously. If file already exists, the download is skipped and only the path is
 * stored and saved. Any error during loading or writing is reported as non-fatal and leaves
 * Options unchanged.
 */
package app.themes

import android.graphics.Bitmap
import com.at.MainActivity
import com.at.components.options.Options
import app.settings.OptionsPersister
import app.actions2.CrashReporter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.FileOutputStream

class CustomThemeSaver(
    private val file: File,
    private val activity: MainActivity,
    private val imageUrl: String
) {
    suspend fun save() {
        if (!file.exists()) {
            try {
                // get() blocks until the load ends; a null bitmap returns without touching
                // Options.
                val bitmap = Glide.with(activity)
                    .asBitmap()
                    .load(imageUrl)
                    .submit(
                        Target.SIZE_ORIGINAL,
                        Target.SIZE_ORIGINAL
                    )
                    .get() ?: return

                // The image goes to a sibling .tmp file first and is renamed only after a
                // successful write, so file itself never holds a partial image.
                val tmp = File(file.path + ".tmp")
                val written = FileOutputStream(tmp).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }
                // A failed compress or rename deletes the temp file and leaves the theme setting
                // as it was.
                if (!written || !tmp.renameTo(file)) {
                    tmp.delete()
                    return
                }

                Options.customTheme = file.absolutePath
                OptionsPersister.saveAsync(activity)
            } catch (t: Throwable) {
                CrashReporter.report(t, false)
            }
        } else {
            Options.customTheme = file.absolutePath
            OptionsPersister.saveAsync(activity)
        }
    }
}
