package app.tasks

import android.content.DialogInterface
import android.os.Binder
import android.os.Handler
import android.os.Message
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.os.ResultReceiver
import android.text.TextUtils
import app.binder.ServiceBinder
import app.browser.BrowserService
import app.browser.ConnectTask
import app.browser.DisconnectTask
import app.browser.RegisterCallbacksTask
import app.browser.ReplyCallbacks
import app.browser.ResultRequestTask
import app.platform.BundleBinders
import app.requests.ItemRequestTask
import app.support.Checks
import app.view.tree.ServiceTask
import com.at.components.equalizer.EqActivity
import java.lang.ref.WeakReference

/**
 * type selects the behaviour. 2 serves media browser requests, 0 dispatches dialog clicks and
 * dismissals, and 1 accepts only what 1 to 3. Any other value forwards to EqActivity.
 */
class DispatchHandler : Handler {
    val type: Int
    var ref: Any? = null

    constructor(service: BrowserService?) : super() {
        type = 2
        this.ref = service
    }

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
            2 -> {
                // Media browser service requests
                val serviceImpl: BrowserService? = (ref as BrowserService?)
                // With no service, every pending message and callback is dropped so the queue does
                // not hold requests nobody can serve.
                if (serviceImpl == null) {
                    removeCallbacksAndMessages(null)
                    return
                }

                val data = msg.data
                val serviceBinder: ServiceBinder = serviceImpl.binder
                when (msg.what) {
                    1 -> {
                        // ensureClassLoader runs before the bundle is read so that support-library
                        // parcelables inside it can be unmarshalled.
                        val rootHints = data
                            .getBundle("data_root_hints")
                        MediaSessionCompat.ensureClassLoader(rootHints)
                        val packageName = data.getString("data_package_name")

                        val pid = data
                            .getInt("data_calling_pid")
                        val uid = data
                            .getInt("data_calling_uid")
                        val replyMessenger = ReplyCallbacks(msg.replyTo)
                        val service = serviceBinder.service as BrowserService
                        // The package has to belong to the calling uid
                        var packageMatches = false
                        if (packageName != null) {
                            // The !! makes an unknown uid throw NullPointerException before any
                            // package comparison.
                            for (candidate in service.packageManager.getPackagesForUid(uid)!!) {
                                if (candidate == packageName) {
                                    packageMatches = true
                                    break
                                }
                            }
                        }
                        // A null package name also lands here. The exception leaves handleMessage
                        // on this handler's thread.
                        if (!packageMatches) {
                            throw IllegalArgumentException(
                                "Package/uid mismatch: uid=" + uid
                                        + " package=" + packageName
                            )
                        }
                        (serviceBinder.service as BrowserService).handler.run(ConnectTask(
                                pid, uid, rootHints, replyMessenger, serviceBinder, packageName
                            )
                        )
                    }

                    // This is the same disconnect as message 7, but with mode 0.
                    2 -> {
                        val replyMessenger_ = ReplyCallbacks(msg.replyTo)
                        (serviceBinder.service as BrowserService).handler.run(DisconnectTask(serviceBinder, replyMessenger_, 0))
                    }

                    3 -> {
                        val optionsIn = data
                            .getBundle("data_options")
                        MediaSessionCompat.ensureClassLoader(optionsIn)
                        val extrasIn = data
                            .getString("data_media_item_id")
                        // The callback token travels as a binder inside the bundle and is passed
                        // through unchanged.
                        val token = BundleBinders.getBinder(
                            data,
                            "data_callback_token"
                        )
                        val callback = ReplyCallbacks(msg.replyTo)
                        (serviceBinder.service as BrowserService).handler.run(ServiceTask(
                                serviceBinder, callback, extrasIn, token, optionsIn, 1
                            )
                        )
                    }

                    4 -> {
                        val callback2 = ReplyCallbacks(msg.replyTo)
                        val alterToken = data
                            .getString("data_media_item_id")
                        val binder2 = BundleBinders.getBinder(
                            data,
                            "data_callback_token"
                        )
                        (serviceBinder.service as BrowserService).handler.run(ItemRequestTask(
                                serviceBinder, callback2, alterToken, binder2, 1
                            )
                        )
                    }

                    // A request with an empty media id or no result receiver is dropped without
                    // any reply.
                    5 -> {
                        val mediaId = data
                            .getString("data_media_item_id")
                        val br = data.getParcelable<ResultReceiver>(
                            "data_result_receiver"
                        ) as ResultReceiver?
                        // Check that there is a media id and a receiver.
                        if (!TextUtils.isEmpty(mediaId) && br != null) {
                            val cb = ReplyCallbacks(msg.replyTo)
                            (serviceBinder.service as BrowserService).handler.run(ItemRequestTask(
                                    serviceBinder, cb, mediaId, br, 2
                                )
                            )
                        }
                    }

                    // Unlike message 1, the package is not checked against the calling uid here.
                    6 -> {
                        val rootHints2 = data
                            .getBundle("data_root_hints")
                        MediaSessionCompat.ensureClassLoader(rootHints2)
                        val replyMessenger2 = ReplyCallbacks(msg.replyTo)
                        val packageName2 = data.getString("data_package_name")
                        val pid2 = data
                            .getInt("data_calling_pid")
                        val uid2 = data
                            .getInt("data_calling_uid")
                        (serviceBinder.service as BrowserService).handler.run(RegisterCallbacksTask(
                                uid2, pid2, rootHints2, replyMessenger2, serviceBinder, packageName2
                            )
                        )
                    }

                    7 -> {
                        val replyMessenger_2 = ReplyCallbacks(msg.replyTo)
                        (serviceBinder.service as BrowserService).handler.run(DisconnectTask(
                                serviceBinder, replyMessenger_2, 1
                            )
                        )
                    }

                    // Search and custom actions (message 9) share ResultRequestTask and are told
                    // apart by the last argument, 0 or 1.
                    8 -> {
                        val extras = data
                            .getBundle("data_search_extras")
                        MediaSessionCompat.ensureClassLoader(extras)
                        val query = data
                            .getString("data_search_query")
                        var receiver = data.getParcelable<ResultReceiver>(
                            "data_result_receiver"
                        ) as ResultReceiver?
                        val replyMessenger2_ = ReplyCallbacks(msg.replyTo)
                        // Check that there is a query and a receiver.
                        if (!TextUtils.isEmpty(query) && receiver != null) {
                            (serviceBinder.service as BrowserService).handler.run(ResultRequestTask(serviceBinder,
                                    replyMessenger2_, query, extras, receiver, 0))
                        }
                    }

                    9 -> {
                        val extras2 = data
                            .getBundle("data_custom_action_extras")
                        MediaSessionCompat.ensureClassLoader(extras2)
                        val action = data
                            .getString("data_custom_action")
                        val resultReceiver = data
                            .getParcelable<ResultReceiver>("data_result_receiver") as ResultReceiver?
                        val replyMessenger3 = ReplyCallbacks(msg.replyTo)
                        // Check that there is an action and a receiver.
                        if (!TextUtils.isEmpty(action) && resultReceiver != null) {
                            (serviceBinder.service as BrowserService).handler.run(ResultRequestTask(
                                    serviceBinder, replyMessenger3, action, extras2, resultReceiver, 1
                                )
                            )
                        }
                    }

                    else -> msg.toString()
                }

            }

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

            1 -> {
                when (msg.what) {
                    1, 2, 3 -> {
                        Checks.reject(ref)
                        throw NullPointerException()
                    }

                    else -> throw RuntimeException("Unknown message $msg")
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
