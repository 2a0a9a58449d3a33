package app.utils

import android.content.ClipData
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.datastore.preferences.protobuf.Internal
import androidx.datastore.preferences.protobuf.Schema
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.h0_2
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.e0
import androidx.viewpager2.widget.ViewPager2

import atradio.app.R

import app.view.tree.d_2
import app.view.tree.f2
import app.view.tree.f_2
import app.view.tree.g2_2
import app.view.tree.h2_2
import app.view.tree.i2_2
import app.view.tree.k_2
import app.view.tree.r2_2

import com.at.BaseApplication
import com.at.components.options.Options

import d3.z_2

import app.alerts.DialogHelper

import app.tasks.x0_2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CopyOnWriteArrayList

import k.m_2

import menus.AddToLastPlaylistJob
import menus.AddToPlaylistJob
import menus.PlayNextJob
import menus.PlaylistMenu

import ph.u_2

import app.actions2.PlaybackController

import r3.i_2

import u2.r_2

import wg.r0_2

/**
 * Holds one helper object in [target]; [kind] selects which of the implemented roles it plays.
 */
open class MultiTypeWrapper
    (
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : m_2, r_2, k_2, z_2, a4.a_2, l4.c_2 {

    final override fun d(o2: Any?): Boolean = (o2 as t2.g_2).c

    final override fun k(o2: Any?): Int = (o2 as t2.g_2).b

    final override fun b() {}

    final override fun c(code: Int, data: Any?) {
        if (code == 6 || code == 7 || code == 8) {
            @Suppress("UNUSED_VARIABLE")
            val error = data as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun build(): AudioAttributesImpl =
        AudioAttributesImplApi21((target as AudioAttributes.Builder).build())

    final override fun f(streamType: Int): a4.a_2 {
        (target as AudioAttributes.Builder).setLegacyStreamType(
            streamType,
        )
        return this
    }

    final override fun a(): a4.a_2 {
        (target as AudioAttributes.Builder).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        return this
    }

    open fun setUsageMedia(): MultiTypeWrapper {
        (target as AudioAttributes.Builder).setUsage(AudioAttributes.USAGE_MEDIA)
        return this
    }

    override fun e(): a4.a_2 = setUsageMedia()

    open fun hideKeyboard() {
        val view = target
        // A target that is neither null nor a View throws here.
        if (view as View? != null) {
            val imm = (view as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((target as View).windowToken, 0)
        }
    }

    open fun focusView() {
        val v = target as View? ?: return
        var focus: View? = v
        // Views that are not text editors leave focus where it is and use whatever holds focus in
        // their window.
        if (!v.isInEditMode && !v.onCheckIsTextEditor()) {
            focus = v.rootView.findFocus()
        } else {
            v.requestFocus()
        }
        // Falls back to the window's content root when nothing has focus.
        if (focus == null) {
            focus = (target as View).rootView.findViewById(android.R.id.content)
        }
        // Posting is skipped when the window lacks focus, since the action would not apply then.
        if (focus != null && focus.hasWindowFocus()) {
            focus.post(o1.b_2(focus, 0))
        }
    }

    final override fun i(menu: k.o_2, item: MenuItem): Boolean {
        var handled = false
        return when (kind) {
            2 -> {
                val panel = (target as ActionMenuView).A
                if (panel != null) {
                    val toolbarListener = panel as n5.f_2
                    // If G.a() is false, the window callback gets the item. An absent or declining
                    // listener leaves the event unhandled.
                    if (!(toolbarListener.b as Toolbar).G.a()) {
                        val clickListener = (toolbarListener.b as Toolbar).I
                        if (clickListener == null || !(clickListener as x0_2).a.b.onMenuItemSelected(
                                Window.FEATURE_OPTIONS_PANEL, item
                            )
                        ) return handled
                    }
                    handled = true
                }
                handled
            }

            3 -> {
                val data = (target as l.u_2).e as com.applovin.exoplayer2.a.k_2?
                if (data != null) {
                    val adapter = data.c as PlaylistMenu
                    val group = data.b
                    val lastPlaylistName = data.d as String
                    when (item.itemId) {
                        R.id.mna_play -> {
                            val playlist = adapter.getPlaylist(group)
                            if (playlist.hasTracks()) {
                                PlaybackController.loadPlaylist(playlist, 1, 0, 0L)
                                Options.playlistPosition = 0
                                BaseApplication.showMainMessage()
                            }
                        }

                        R.id.mna_add_to_last_playlist -> {
                            val context = adapter.context
                            val lastModifiedPlaylistId = Options.lastModifiedPlaylistId
                            x6.o_2.K0(
                                e2.i_2.u(adapter.lifecycleOwner), r0_2.c, 0,
                                AddToLastPlaylistJob(context, lastModifiedPlaylistId, adapter, group, null), 2
                            )
                            adapter.onAddedToLastPlaylist(lastPlaylistName)
                        }

                        R.id.mna_add_to_playlist -> {
                            val scope: LifecycleCoroutineScopeImpl = e2.i_2.u(adapter.lifecycleOwner)
                            x6.o_2.K0(scope, r0_2.c, 0, AddToPlaylistJob(adapter, scope, group, null), 2)
                        }

                        R.id.mna_add_to_queue -> {
                            val playlist = adapter.getPlaylist(group)
                            // The toast and main message appear only when tracks were actually
                            // appended.
                            if (PlaybackController.appendTracks(playlist.tracks)) {
                                val context = adapter.context
                                val format = context.getString(R.string.added_to)
                                DialogHelper.postToastWithStyle(
                                    context,
                                    Toast.LENGTH_SHORT,
                                    String.format(format, context.getString(R.string.queue)),
                                )
                                BaseApplication.showMainMessage()
                            }
                        }

                        R.id.mna_play_next -> {
                            val playlist = adapter.getPlaylist(group)
                            // The toast, job and message run only when insertion succeeded.
                            if (PlaybackController.insertTracksNext(playlist.tracks)) {
                                DialogHelper.postToastRes(adapter.context, R.string.will_be_played_next, 0)
                                x6.o_2.K0(
                                    e2.i_2.u(adapter.lifecycleOwner), r0_2.c, 0,
                                    PlayNextJob(adapter, null), 2
                                )
                                BaseApplication.showMainMessage()
                            }
                        }

                        else -> {}
                    }
                    // Once data is present, the event counts as handled for every item id,
                    // including ones not matched above.
                    handled = true
                }
                handled
            }

            else -> {
                val callback = (target as Toolbar).O
                callback != null && callback.i(menu, item)
            }
        }
    }

    final override fun j(menu: k.o_2) {
        when (kind) {
            2 -> {
                (target as ActionMenuView).v?.j(menu)
            }

            3 -> {}

            else -> {
                val presenter = (target as Toolbar).a.t
                // Providers are notified only when there is no presenter or m() returns false. The
                // callback below always runs.
                if (presenter == null || !presenter.m()) {
                    @Suppress("UNCHECKED_CAST")
                    for (provider in (target as Toolbar).G.b as CopyOnWriteArrayList<c3.u_2>) {
                        (provider as h0_2).a.s()
                    }
                }
                (target as Toolbar).O?.j(menu)
            }
        }
    }

    final override fun h(view: View): Boolean = when (kind) {
        16 -> {
            val drawerLayout = (target as DrawerLayout)
            // The drawer is closed only when both checks pass. Otherwise the click is not
            // consumed.
            if (DrawerLayout.n(view) && drawerLayout.i(view) != 2) {
                drawerLayout.b(view, true)
                true
            } else false
        }

        else -> {
            val pager = view as ViewPager2
            val provider = target as a5.l_2
            val item = pager.currentItem - 1
            val viewPager = provider.f
            // The page changes only when r is set, but the call reports handled either way.
            if (viewPager.r) {
                viewPager.c(item, true)
            }
            true
        }
    }

    // Protocol buffer field writers backed by a CodedOutputStream

    @Throws(IOException::class)
    fun writeSInt32(fieldNumber: Int, value: Int) =
        (target as CodedOutputStream).writeUInt32(fieldNumber, (value shr 31) xor (value shl 1))

    // ZigZag encoding, the same as writeSInt32 above: (v shr 63) xor (v shl 1) maps 0→0, -1→1,
    // 1→2, -2→3. Small negatives stay short varints instead of taking 10 bytes.
    @Throws(IOException::class)
    fun writeSInt64(fieldNumber: Int, value: Long) =
        (target as CodedOutputStream).writeUInt64(fieldNumber, (value shr 63) xor (value shl 1))

    @Throws(IOException::class)
    fun writeBool(fieldNumber: Int, value: Boolean) = (target as CodedOutputStream).writeBool(fieldNumber, value)

    @Throws(IOException::class)
    fun writeBytes(fieldNumber: Int, value: ByteString) = (target as CodedOutputStream).writeBytes(fieldNumber, value)

    @Throws(IOException::class)
    fun writeInt32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeInt32(fieldNumber, value)

    // Enums are written as int32 varints, so a negative value takes 10 bytes.
    @Throws(IOException::class)
    fun writeEnum(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeInt32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFixed64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeFixed64(fieldNumber, value)

    // Signed and unsigned fixed64 share the same 8 little-endian bytes. Two's complement carries
    // the sign.
    @Throws(IOException::class)
    fun writeSFixed64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeFixed64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFixed32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeFixed32(fieldNumber, value)

    // Same bytes as fixed32. The sign lives in two's complement.
    @Throws(IOException::class)
    fun writeSFixed32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeFixed32(fieldNumber, value)

    // Argument order is (value, fieldNumber), unlike the other writers. toRawBits keeps NaN
    // payloads unchanged.
    @Throws(IOException::class)
    fun writeDouble(value: Double, fieldNumber: Int) =
        (target as CodedOutputStream).writeFixed64(fieldNumber, value.toRawBits())

    @Throws(IOException::class)
    fun writeFloat(value: Float, fieldNumber: Int) =
        (target as CodedOutputStream).writeFixed32(fieldNumber, value.toRawBits())

    // int64 and uint64 share one varint encoding. Negative values always take 10 bytes.
    @Throws(IOException::class)
    fun writeInt64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeUInt64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeUInt64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeUInt64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeUInt32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeUInt32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeMessage(number: Int, writer: Schema<Any?>, value: Any?) {
        (target as CodedOutputStream).E0(number, value as androidx.datastore.preferences.protobuf.b_2?, writer)
    }

    // Writes a group: start-group tag (3), the message body, end-group tag (4)
    @Throws(IOException::class)
    fun writeGroup(number: Int, type: Schema<Any?>, value: Any?) {
        val buffer = target as CodedOutputStream

        val message = value as androidx.datastore.preferences.protobuf.b_2?
        buffer.writeTag(number, 3)
        type.i(message, buffer.wrapper)
        // The end tag must carry the same field number as the start tag, or a decoder cannot close
        // the group.
        buffer.writeTag(number, 4)
    }

    // Lottie network cache

    fun cacheDir(): File {
        val provider = target as g6.d_2
        val file = File(provider.a.cacheDir, "lottie_network_cache")
        // A plain file with this name would make mkdirs fail, so it is removed first.
        if (file.isFile) {
            file.delete()
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @Throws(IOException::class)
    fun writeTempCacheFile(url: String, stream: InputStream, extension: p6.b_2): File {
        val fileName = cacheFileName(url, extension, true)
        val file = File(cacheDir(), fileName)
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    // read returns -1 only at end of stream. A short read still writes just the
                    // bytes received.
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
            // The input stream is closed even if opening or writing the output fails.
            stream.close()
        }
        return file
    }

    fun buildInsets(): r2_2 = (target as i2_2).b()

    // Parcel reading

    fun readLongBits(): Long {
        val type = (target as Parcel).readByte().toInt()
        val unitType: Long =
            when (type) {
                // 1 shl 32. The case below is 2 shl 32.
                1 -> 4294967296L
                2 -> 8589934592L
                else -> 0L
            }
        // For any type byte other than 1 or 2, no float is read, so this consumes one byte instead
        // of five. Later reads depend on that.
        if (e2.m_2.a(unitType, 0L)) {
            return e2.l_2.c
        }
        return v6.a_2.G(unitType, readFloat())
    }

    fun readFloat() = (target as Parcel).readFloat()

    fun available() = (target as Parcel).dataAvail()

    constructor(s: String) : this(
        parcelFrom(s), 6
    )

    constructor(textView: TextView?) : this(
        i_2(textView ?: throw NullPointerException("textView cannot be null")),
        18
    )

    constructor(output: CodedOutputStream?) : this(
        run {
            @Suppress("UNUSED_VARIABLE")
            val charset: Charset = Internal.a
            // A null output fails with "output" as the message.
            output ?: throw NullPointerException("output")
        },
        15
    ) {
        // writeGroup writes the group body through buffer.wrapper, so the stream must point back
        // at this wrapper before any group is written.
        output!!.wrapper = this
    }

    constructor(insets: r2_2) : this(
        when {
            // Picks the insets helper by API level: R and later, Q, then older.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> h2_2(insets)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> g2_2(insets)
            else -> f2(insets)
        }, 14
    )

    constructor(view: View?) : this(view, 7)

    constructor(value: t2.b_2) : this(value, 9)

    constructor(clipData: ClipData, surface: Int) : this(
        when {
            // S and later get d_2, older devices f_2.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> d_2(clipData, surface)
            else -> f_2(clipData, surface)
        }, 11
    )

    // Holds the group's overlay, not the group.
    constructor(viewGroup: ViewGroup) : this(viewGroup.overlay, 23)

    constructor(context: Context, simpleOnGestureListener: e0) : this(
        GestureDetector(
            context,
            simpleOnGestureListener,
            null,
        ), 12
    )

    // kind 8, 14, 19 and 27 build their own helper; every other kind holds a list
    constructor(kind: Int) : this(
        when (kind) {
            8 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) u_2(0) else u_2(1)
            14 -> when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> h2_2()
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> g2_2()
                else -> f2()
            }
            19 -> AudioAttributes.Builder()
            27 -> v6.a_2.l(Looper.getMainLooper())
            else -> ArrayList<Any?>()
        },
        kind
    )

    // Only valid for list-backed kinds. Kinds 8, 14, 19 and 27 hold other helpers, and the cast
    // throws.
    fun push(item: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as ArrayList<Any?>).add(item)
    }

    fun pop(): Any? {
        (target as ArrayList<*>).let {
            // An empty list makes removeAt(-1) throw IndexOutOfBoundsException.
            return it.removeAt(it.size - 1)
        }
    }

    companion object {
        @JvmStatic
        fun cacheFileName(url: String, extension: p6.b_2, isTemp: Boolean): String {
            var ext = extension.a
            if (isTemp) {
                // Temp and final names differ only by ".temp" before the extension.
                ext = ".temp" + ext
            }
            // Drops every run of non-word characters, so URLs differing only in punctuation map to
            // the same file.
            var name = url.replace(Regex("\\W+"), "")
            // 13 chars of "lottie_cache_" + 242 gives names of at most 255 chars. Example: a temp
            // ".json" extension becomes ".temp.json" (10 chars), so at most 232 chars of the URL
            // are kept.
            val maxLength = 242 - ext.length
            if (name.length > maxLength) {
                val digest: MessageDigest
                try {
                    // Long names are replaced by the 32-char hex MD5 of the stripped URL. If MD5
                    // is unavailable, the name is truncated to maxLength instead.
                    digest = MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    name = name.substring(0, maxLength)
                    return "lottie_cache_" + name + ext
                }
                val bytes = digest.digest(name.toByteArray(Charset.defaultCharset()))
                val builder = StringBuilder()
                for (i in bytes.indices) {
                    // %02x on a Byte prints negative bytes as their unsigned value, so each byte
                    // is always two hex digits.
                    builder.append(String.format("%02x", bytes[i]))
                }
                name = builder.toString()
            }
            return "lottie_cache_" + name + ext
        }
    }
}

private fun parcelFrom(encodedString: String) : Parcel {
    val p = Parcel.obtain()
    // Flag 0 is Base64.DEFAULT. Malformed input makes decode throw IllegalArgumentException.
    val data: ByteArray = Base64.decode(encodedString, 0)
    p.unmarshall(data, 0, data.size)
    // unmarshall leaves the position at the end of the data. Rewinding is needed before any read.
    p.setDataPosition(0)
    return p
}
