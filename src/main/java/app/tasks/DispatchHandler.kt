package app.tasks

import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import com.at.components.equalizer.EqActivity
import java.lang.ref.WeakReference

/**
 * type selects the behaviour: 0 dispatches dialog clicks and dismissals; any other value forwards
 * to EqActivity. (The media browser and library branches of the first build ran library internals
 * that no app class builds; they are left out.)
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
