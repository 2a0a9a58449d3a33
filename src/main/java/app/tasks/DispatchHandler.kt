package app.tasks

import android.content.DialogInterface
import android.os.Binder
import android.os.Handler
import android.os.Message
import android.support.v4.media.MediaBrowserCompat
import com.at.components.equalizer.EqActivity
import java.lang.ref.WeakReference

/**
 * type selects the behaviour. 2 serves media browser requests, 0 dispatches dialog clicks and
 * dismissals, and 1 accepts only what 1 to 3. Any other value forwards to EqActivity.
 */
class DispatchHandler : Handler {
    val type: Int
    var ref: Any? = null

    constructor(dialogInterface: DialogInterface?) : super() {
        type = 0
        this.ref = WeakReference(dialogInterface)
    }

    constructor(ref: Any?, type: Int) : super() {
        this.type = type
        this.ref = ref
    }

    override fun handleMessage(msg: Message) {

        when (type) {
            // Type 2 was androidx.media's own MediaBrowserServiceCompat message handler (package-private
            // service internals); PlayerService extends the public MediaBrowserServiceCompat, which
            // brings its own, and the app never builds this type.

            0 -> {
                when (msg.what) {
                    // msg.obj must be the click listener. The dialog passed comes from the weak
                    // reference and is null once it has been collected.
                    DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE -> (msg.obj as DialogInterface.OnClickListener).onClick(
                        (ref as WeakReference<*>).get() as DialogInterface?, msg.what
                    )

                    // This dismisses the dialog carried in msg.obj, not the one held in ref.
                    1 -> (msg.obj as DialogInterface).dismiss()
                }
            }

            // Type 1 was a library's own handler that rejects every message (internal checks); the app
            // never builds it.

            else -> {
                // The default handling runs first. Then what 1 and 3 apply preset bands with false
                // and true, and other values are ignored.
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> EqActivity.applyPresetBands(ref as EqActivity, false)
                    3 -> EqActivity.applyPresetBands(ref as EqActivity, true)
                }
            }
        }

    }

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        return when(type){
            2->{
                val data = msg.data
                // This runs on the sending thread. When the send happens inside an incoming binder
                // call, the caller's uid and pid are captured here, before the message changes
                // thread, and message 1 checks the package against that uid.
                data.classLoader = MediaBrowserCompat::class.java.classLoader
                data.putInt("data_calling_uid", Binder.getCallingUid())
                val pid = Binder.getCallingPid()
                // A pid that is not positive is not stored. A pid the sender already put in the
                // bundle is kept; otherwise -1 is written.
                if (pid > 0) {
                    data.putInt("data_calling_pid", pid)
                } else if (!data.containsKey("data_calling_pid")) {
                    data.putInt("data_calling_pid", -1)
                }
                return super.sendMessageAtTime(msg, uptimeMillis)
            }
            else->super.sendMessageAtTime(msg,uptimeMillis)
        }
    }

    fun run(runnable: Runnable) {
        // On this handler's own looper thread the runnable runs at once, keeping its order with
        // the caller's work. Any other thread posts it.
        if (Thread.currentThread() == looper.thread) {
            runnable.run()
        } else {
            post(runnable)
        }
    }
}
