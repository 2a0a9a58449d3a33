/*
 * Wraps one untyped helper object in target and exposes methods that each cast target to the one
 * type they expect, so a caller must only use the methods that match the held object; any other
 * call throws ClassCastException. The secondary constructors choose the helper and set kind, and
 * among the methods only i() reads kind. Audio methods return this for chaining and build() ends
 * the chain. The Lottie cache methods need a Context, push and pop need a list, the write methods
 * need a CodedOutputStream, and the parcel readers need a Parcel.
 */
package app.utils

import android.content.ClipData
import android.content.Context
import android.media.AudioAttributes
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.media.AudioAttributesCompat
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.core.os.HandlerCompat
import androidx.core.view.ContentInfoCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.network.FileExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import atradio.app.R


import com.at.components.options.Options


import app.alerts.DialogHelper


import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException


import menus.AddToLastPlaylistJob
import menus.AddToPlaylistJob
import menus.PlayNextJob
import app.library.OfflinePageAdapter
import app.library.OfflineItemMenuListener
import app.actions2.TrackingHelper


import app.actions2.PlaybackController




/**
 * Holds one helper object in [target]; [kind] selects which of the implemented roles it plays.
 */
open class MultiTypeWrapper
    (
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) {
    // The merged libraries' own roles under minified interfaces (appcompat's menu callbacks of
    // Toolbar and ActionMenuView, DrawerLayout's and ViewPager2's accessibility actions, a
    // minified list predicate, DataStore's protobuf schema writers, Compose's parcel decoder and
    // WindowInsetsCompat's private builders) were left out with those interfaces: no public form,
    // and no app code builds those kinds.

    fun b() {}

    // Passes code to the receiver as its broadcast result code; for codes 6, 7 and 8, data must be
    // a Throwable or null, or the cast throws before the code is set.
    fun c(code: Int, data: Any?) {
        if (code == 6 || code == 7 || code == 8) {
            @Suppress("UNUSED_VARIABLE")
            val error = data as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    // The !! turns a null from wrap into a NullPointerException instead of returning null.
    fun build(): AudioAttributesCompat =
        AudioAttributesCompat.wrap((target as AudioAttributes.Builder).build())!!

    // Sets the legacy stream type on the held builder and returns the same wrapper so calls can be
    // chained before build().
    fun f(streamType: Int): MultiTypeWrapper {
        (target as AudioAttributes.Builder).setLegacyStreamType(
            streamType,
        )
        return this
    }

    // Sets the content type to music; chainable like f().
    fun a(): MultiTypeWrapper {
        (target as AudioAttributes.Builder).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        return this
    }

    // Open, and e() calls it virtually, so an override in a subclass changes both methods.
    open fun setUsageMedia(): MultiTypeWrapper {
        (target as AudioAttributes.Builder).setUsage(AudioAttributes.USAGE_MEDIA)
        return this
    }

    fun e(): MultiTypeWrapper = setUsageMedia()

    // Does nothing when target is null; otherwise hides the soft keyboard for the view's window
    // using flags 0.
    open fun hideKeyboard() {
        val view = target
        if (view as View? != null) {
            val imm = (view as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((target as View).windowToken, 0)
        }
    }

    // A view that is neither in edit mode nor a text editor is not focused itself; the view
    // currently focused in the same hierarchy is used instead, otherwise the view requests focus
    // and is kept.
    open fun focusView() {
        val v = target as View? ?: return
        var focus: View? = v
        if (!v.isInEditMode && !v.onCheckIsTextEditor()) {
            focus = v.rootView.findFocus()
        } else {
            v.requestFocus()
        }
        // When nothing in the hierarchy holds focus, the android.R.id.content view becomes the
        // target.
        if (focus == null) {
            focus = (target as View).rootView.findViewById(android.R.id.content)
        }
        // The keyboard is only shown if that view has window focus, and the call is posted to run
        // later on that view's UI thread.
        if (focus != null && focus.hasWindowFocus()) {
            focus.post { (focus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(focus, 0) }
        }
    }

    // Only kind 3 handles clicks; it returns true whenever target is a non-null listener, even for
    // item IDs it does not match, and false for a null target or any other kind.
    fun i(menu: Any?, item: MenuItem): Boolean {
        var handled = false
        return when (kind) {
            3 -> {
                val data = target as OfflineItemMenuListener?
                if (data != null) {
                    // The adapter, the list position and the last playlist name all come from the
                    // listener held in target.
                    val adapter = data.adapter
                    val group = data.position
                    val lastPlaylistName = data.lastPlaylistName
                    when (item.itemId) {
                        R.id.mna_play -> {
                            val playlist = adapter.getPlaylist(group)
                            // Playback starts only for a playlist with tracks, and the stored
                            // playlist position is reset to 0 to match.
                            if (playlist.hasTracks()) {
                                PlaybackController.loadPlaylist(playlist, 1, 0, 0L)
                                Options.playlistPosition = 0
                                TrackingHelper.showMainMessage()
                            }
                        }

                        R.id.mna_add_to_last_playlist -> {
                            val context = adapter.context
                            // The last modified playlist ID is read at click time and handed to
                            // the job, so later changes to the option do not affect it.
                            val lastModifiedPlaylistId = Options.lastModifiedPlaylistId
                            // The job runs on the IO dispatcher in the adapter's lifecycle scope,
                            // so it is cancelled with that lifecycle; onAddedToLastPlaylist is
                            // called at once, not after the job ends.
                            adapter.lifecycleOwner.lifecycleScope.launch(
                                Dispatchers.IO,
                                block = AddToLastPlaylistJob(context, lastModifiedPlaylistId, adapter, group, null)
                            )
                            adapter.onAddedToLastPlaylist(lastPlaylistName)
                        }

                        R.id.mna_add_to_playlist -> {
                            val scope = adapter.lifecycleOwner.lifecycleScope
                            // The same scope is also passed into the job.
                            scope.launch(Dispatchers.IO, block = AddToPlaylistJob(adapter, scope, group, null))
                        }

                        R.id.mna_add_to_queue -> {
                            val playlist = adapter.getPlaylist(group)
                            // The toast and main message appear only when appendTracks returns
                            // true; the added_to format is filled with the queue string.
                            if (PlaybackController.appendTracks(playlist.tracks)) {
                                val context = adapter.context
                                val format = context.getString(R.string.added_to)
                                DialogHelper.postToastWithStyle(
                                    context,
                                    Toast.LENGTH_SHORT,
                                    String.format(format, context.getString(R.string.queue)),
                                )
                                TrackingHelper.showMainMessage()
                            }
                        }

                        R.id.mna_play_next -> {
                            val playlist = adapter.getPlaylist(group)
                            // Duration 0 equals Toast.LENGTH_SHORT; PlayNextJob starts only after
                            // tracks were inserted.
                            if (PlaybackController.insertTracksNext(playlist.tracks)) {
                                DialogHelper.postToastRes(adapter.context, R.string.will_be_played_next, 0)
                                adapter.lifecycleOwner.lifecycleScope.launch(
                                    Dispatchers.IO,
                                    block = PlayNextJob(adapter, null)
                                )
                                TrackingHelper.showMainMessage()
                            }
                        }

                        else -> {}
                    }
                    // Set for every item ID, including unmatched ones.
                    handled = true
                }
                handled
            }

            else -> handled
        }
    }

    // Protocol buffer field writers backed by a CodedOutputStream

    @Throws(IOException::class)
    fun writeSInt32(fieldNumber: Int, value: Int) =
        (target as CodedOutputStream).writeUInt32(fieldNumber, (value shr 31) xor (value shl 1))

    // Zigzag-encodes before the varint write so small negatives stay short: -1 becomes 1, 1
    // becomes 2, -2 becomes 3; the 32-bit writer above uses the same scheme with a shift of 31.
    @Throws(IOException::class)
    fun writeSInt64(fieldNumber: Int, value: Long) =
        (target as CodedOutputStream).writeUInt64(fieldNumber, (value shr 63) xor (value shl 1))

    @Throws(IOException::class)
    fun writeBool(fieldNumber: Int, value: Boolean) = (target as CodedOutputStream).writeBool(fieldNumber, value)

    @Throws(IOException::class)
    fun writeBytes(fieldNumber: Int, value: ByteString) = (target as CodedOutputStream).writeBytes(fieldNumber, value)

    @Throws(IOException::class)
    fun writeInt32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeInt32(fieldNumber, value)

    // Enum values are written as int32 varints.
    @Throws(IOException::class)
    fun writeEnum(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeInt32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFixed64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeFixed64(fieldNumber, value)

    // Signed and unsigned fixed64 share the same eight-byte encoding, so the same writer serves
    // both.
    @Throws(IOException::class)
    fun writeSFixed64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeFixed64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFixed32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeFixed32(fieldNumber, value)

    // Same as above for the four-byte fixed32 form.
    @Throws(IOException::class)
    fun writeSFixed32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeFixed32(fieldNumber, value)

    // The parameter order is value then fieldNumber, unlike the other writers; the raw IEEE 754
    // bits go out as fixed64.
    @Throws(IOException::class)
    fun writeDouble(value: Double, fieldNumber: Int) =
        (target as CodedOutputStream).writeFixed64(fieldNumber, value.toRawBits())

    // Also value first; the raw float bits go out as fixed32.
    @Throws(IOException::class)
    fun writeFloat(value: Float, fieldNumber: Int) =
        (target as CodedOutputStream).writeFixed32(fieldNumber, value.toRawBits())

    // int64 uses the uint64 varint of the two's-complement value, so a negative number takes ten
    // bytes.
    @Throws(IOException::class)
    fun writeInt64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeUInt64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeUInt64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeUInt64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeUInt32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeUInt32(fieldNumber, value)

    // Lottie network cache

    fun cacheDir(): File {
        // target must be a Context; the cache lives under its cache directory.
        val context = target as Context
        val file = File(context.cacheDir, "lottie_network_cache")
        // A plain file with that name would block mkdirs, so it is deleted first.
        if (file.isFile) {
            file.delete()
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @Throws(IOException::class)
    fun writeTempCacheFile(url: String, stream: InputStream, extension: FileExtension): File {
        // Always a temp name, built by cacheFileName with isTemp true.
        val fileName = cacheFileName(url, extension, true)
        val file = File(cacheDir(), fileName)
        // Copies the stream in 1024-byte chunks; the inner finally closes the output and the outer
        // one closes the input, even when opening or writing fails.
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    // read returns -1 only at end of stream; 0-byte reads simply loop.
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                output.close()
            }
        } finally {
            stream.close()
        }
        return file
    }

    // Valid for kind 14, whose target is a WindowInsetsCompat.Builder.
    fun buildInsets(): WindowInsetsCompat = (target as WindowInsetsCompat.Builder).build()

    // Parcel reading

    fun readFloat() = (target as Parcel).readFloat()

    // Bytes left between the parcel's data position and its end.
    fun available() = (target as Parcel).dataAvail()

    // Decodes a Base64 string into a Parcel positioned at its start, as kind 6.
    constructor(s: String) : this(
        parcelFrom(s), 6
    )

    // The builder picks the insets helper by API level itself.
    constructor(insets: WindowInsetsCompat) : this(WindowInsetsCompat.Builder(insets), 14)

    // Kind 7, used by hideKeyboard and focusView; a null view is allowed.
    constructor(view: View?) : this(view, 7)

    // Kind 11 holds a ContentInfoCompat.Builder for the clip and its source surface.
    constructor(clipData: ClipData, surface: Int) : this(
        ContentInfoCompat.Builder(clipData, surface), 11
    )

    // Kind 23 holds the group's overlay, not the group itself.
    constructor(viewGroup: ViewGroup) : this(viewGroup.overlay, 23)

    // The Handler passed is null, so the detector must be created on a thread with a Looper.
    constructor(context: Context, simpleOnGestureListener: GestureDetector.OnGestureListener) : this(
        GestureDetector(
            context,
            simpleOnGestureListener,
            null,
        ), 12
    )

    // kind 8, 14, 19 and 27 build their own helper; every other kind holds a list
    constructor(kind: Int) : this(
        when (kind) {
            // Kind 8 held a library's own minified helper; no app code builds it.
            14 -> WindowInsetsCompat.Builder()
            // Kind 19 starts the audio chain used by f, a, setUsageMedia and build.
            19 -> AudioAttributes.Builder()
            // Kind 27 holds an async Handler on the main looper, whose messages are not held back
            // by sync barriers.
            27 -> HandlerCompat.createAsync(Looper.getMainLooper())
            else -> ArrayList<Any?>()
        },
        kind
    )

    // Appends at the end; with pop this gives last-in, first-out order.
    fun push(item: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as ArrayList<Any?>).add(item)
    }

    // Removes and returns the last element; on an empty list removeAt(-1) throws
    // IndexOutOfBoundsException.
    fun pop(): Any? {
        (target as ArrayList<*>).let {
            return it.removeAt(it.size - 1)
        }
    }

    companion object {
        @JvmStatic
        fun cacheFileName(url: String, extension: FileExtension, isTemp: Boolean): String {
            var ext = extension.extension
            if (isTemp) {
                // A temp file gets ".temp" placed before the extension, so it never clashes with
                // the final name.
                ext = ".temp" + ext
            }
            var name = url.replace(Regex("\\W+"), "")
            // With the 13-character "lottie_cache_" prefix, the whole name stays at most 255
            // characters: 13 + (242 - ext.length) + ext.length = 255.
            val maxLength = 242 - ext.length
            if (name.length > maxLength) {
                val digest: MessageDigest
                try {
                    digest = MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    // Without MD5, the name is cut to maxLength instead of hashed.
                    name = name.substring(0, maxLength)
                    return "lottie_cache_" + name + ext
                }
                // The 16-byte MD5 digest becomes 32 lowercase hex characters, which always fit
                // under maxLength.
                val bytes = digest.digest(name.toByteArray(Charset.defaultCharset()))
                val builder = StringBuilder()
                for (i in bytes.indices) {
                    builder.append(String.format("%02x", bytes[i]))
                }
                name = builder.toString()
            }
            return "lottie_cache_" + name + ext
        }
    }
}

/**
 * Base64 flags 0 mean the default alphabet; setDataPosition(0) rewinds the parcel because
 * unmarshall leaves the position at the end of the data.
 */
private fun parcelFrom(encodedString: String) : Parcel {
    val p = Parcel.obtain()
    val data: ByteArray = Base64.decode(encodedString, 0)
    p.unmarshall(data, 0, data.size)
    p.setDataPosition(0)
    return p
}
