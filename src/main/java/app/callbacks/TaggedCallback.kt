package app.callbacks

import actions.Action
import alerts.Alerts
import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.Display
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.i1_2
import atradio.app.R
import com.at.components.options.Options
import com.at.ui.chat.ChatActivity
import com.at.ui.submit.SubmitActivity
import com.at.ui.themes.ThemeFragment
import app.themes.ThemeConstants
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.decoder.DecoderOutputBuffer
import com.google.android.exoplayer2.decoder.SimpleDecoderOutputBuffer
import com.google.android.exoplayer2.ext.flac.FlacDecoder
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import java.io.File
import java.util.concurrent.CountDownLatch
import app.media3.MediaStoreHelper
import app.settings.OptionsPersister
import app.themes.ThemeFragmentAction
import viewactions.ViewAction

// A single callback object whose behaviour is chosen by `kind`; `target` is the object it acts on.
class TaggedCallback(val target: Any, val kind: Int) : Action,
                                                       com.applovin.exoplayer2.e.a_2.d_2,
                                                       com.applovin.exoplayer2.c.i_2.a_2<com.applovin.exoplayer2.c.i_2>,
                                                       com.applovin.exoplayer2.m.m_2.b_2.a_2,
                                                       com.applovin.impl.privacy.a.c_2.a_2,
                                                       OnUserEarnedRewardListener,
                                                       ActivityResultCallback<Any>,
                                                       SynchronizationGuard.CriticalSection<Any?>,
                                                       DecoderOutputBuffer.Owner<DecoderOutputBuffer>,
                                                       TrackSelectionUtil.AdaptiveTrackSelectionFactory,
                                                       VideoFrameReleaseHelper.DisplayHelper.Listener,
                                                       ViewAction,
                                                       CanvasCompat.CanvasOperation,
                                                       Deferred.DeferredHandler<Any>,
                                                       Continuation<Any?, Any?>,
                                                       Transformer<Any, Any> {

    /**
     * Each interface method casts target to the type it expects for its kind. Calling a method
     * that does not match this instance's kind throws ClassCastException.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long = (target as com.applovin.exoplayer2.e.p_2).an(timeUs)

    override fun runTarget() {
        (target as i1_2).a()
    }

    override fun apply(value: Any): Any {
        target as EventGDTLogger
        val event = value as SessionEvent
        // The encoded event is returned as UTF-8 bytes.
        return SessionEvents.SESSION_EVENT_ENCODER.encode(event).toByteArray(Charsets.UTF_8)
    }

    override fun onDragHandleClick(view: View): Boolean {
        val handle = target as BottomSheetDragHandleView
        // Returning false leaves the click unconsumed when handle.f is not set.
        if (!handle.f) {
            return false
        }
        val behavior = handle.d
        val canHalfExpand = !behavior.b
        val state = behavior.L
        // From collapsed the sheet goes to half-expanded while behavior.b is false, otherwise
        // straight to expanded.
        val nextState = if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            if (canHalfExpand) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_EXPANDED
        } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
            if (canHalfExpand) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        } else {
            // Any other state, such as half-expanded or dragging, goes to collapsed unless
            // handle.g is set.
            if (!handle.g) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
        behavior.c(nextState)
        return true
    }

    override fun onActivityResult(output: Any) {
        // Kind 9 handles a file picked for SubmitActivity. Any other kind handles an image picked
        // for ThemeFragment.
        when (kind) {
            9   -> (target as SubmitActivity).apply {
                val result = output as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { intent ->
                        val uri = intent.data
                        // fileUri is assigned before the null check, so a result without data
                        // clears it while filePath keeps its old value.
                        fileUri = uri
                        uri?.let {
                            // Only content URIs are queried; for other schemes the name falls back
                            // to the last path segment below.
                            val returnCursor = if (it.scheme == ContentResolver.SCHEME_CONTENT) {
                                contentResolver.query(it, null, null, null, null)
                            } else null
                            var name = returnCursor?.use { c ->
                                val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                var n = ""
                                // getColumnIndex gives -1 when the provider has no display name,
                                // and moveToFirst fails on an empty cursor; either way the name
                                // stays empty.
                                if (nameIndex >= 0 && c.moveToFirst()) {
                                    n = c.getString(nameIndex)
                                }
                                n
                            } ?: ""
                            if (name.isEmpty()) {
                                // For example "/storage/emulated/0/Music/a.flac" becomes "a.flac";
                                // a URI without a path yields an empty name.
                                name = it.path ?: ""
                                val cut = name.lastIndexOf('/')
                                if (cut != -1) {
                                    name = name.substring(cut + 1)
                                }
                            }
                            filePath = name
                            refreshDescriptions()
                        }
                    }
                }
            }

            else -> (target as ThemeFragment).apply {
                val result = output as ActivityResult
                val data = result.data
                if (result.resultCode == Activity.RESULT_OK && data != null) {
                    data.data?.let {
                        // The theme is switched to CUSTOM before the path is resolved, so it stays
                        // CUSTOM even when the path ends up empty.
                        Options.theme = ThemeConstants.THEME_CUSTOM_DARK
                        val context = requireContext()
                        var path = ""
                        var resolved = false
                        // DocumentProvider
                        if (DocumentsContract.isDocumentUri(context, it)) {
                            // ExternalStorageProvider
                            if ("com.android.externalstorage.documents" == it.authority) {
                                val docId = DocumentsContract.getDocumentId(it)
                                val split = docId.split(":").toTypedArray()
                                val type = split[0]
                                // A document id such as "primary:Pictures/bg.png" maps to the
                                // external storage directory plus "/Pictures/bg.png". Other
                                // volumes leave resolved false and use the generic lookup below.
                                if ("primary".equals(type, ignoreCase = true)) {
                                    path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                                    resolved = true
                                }
                            } else if ("com.android.providers.downloads.documents" == it.authority) { // DownloadsProvider
                                val id = DocumentsContract.getDocumentId(it)
                                val contentUri = ContentUris.withAppendedId(
                                        Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                                path = MediaStoreHelper.getDataColumn(context, contentUri, null, null)
                                resolved = true
                            } else if ("com.android.providers.media.documents" == it.authority) { // MediaProvider
                                val docId = DocumentsContract.getDocumentId(it)
                                val split = docId.split(":").toTypedArray()
                                val type = split[0]
                                var contentUri = Uri.EMPTY
                                if ("image" == type) {
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                } else if ("video" == type) {
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                } else if ("audio" == type) {
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                }
                                path = MediaStoreHelper.getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                                resolved = true
                            }
                        }
                        // This covers non-document URIs and external storage documents on a
                        // non-primary volume.
                        if (!resolved) {
                            if ("content".equals(it.scheme, ignoreCase = true)) {
                                // For the Photos authority the last path segment is used directly
                                // instead of querying the data column.
                                path = if ("com.google.android.apps.photos.content" == it.authority) it.lastPathSegment ?: path
                                else MediaStoreHelper.getDataColumn(context, it, null, null)
                            } else if ("file".equals(it.scheme, ignoreCase = true)) {
                                path = it.path ?: path
                            }
                        }

                        // Selecting a custom image always resets light mode, transparency and blur
                        // to these fixed values.
                        Options.customTheme = path
                        Options.light = false
                        Options.customThemeTransparency = 19
                        Options.customThemeBlur = 0

                        // When context is null the new options stay in memory and are not saved.
                        context?.let { c ->
                            OptionsPersister.saveThen(c, ThemeFragmentAction(this, 0))
                        }
                    }
                }
            }
        }
    }

    override fun run(canvas: Canvas) {
        NavigationView.h(target as NavigationView, canvas)
    }

    override fun execute(): Any? {
        return when (kind) {
            // Kinds 11, 12 and 13 use target as an EventStore, an Uploader or a
            // ClientHealthMetricsStore. Any other kind uses it as a WorkInitializer.
            11   -> (target as EventStore).A()
            12   -> {
                (target as Uploader).i.e()
                null
            }

            13   -> (target as ClientHealthMetricsStore).g()
            else -> {
                val workInitializer = target as WorkInitializer
                @Suppress("UNCHECKED_CAST")
                val backends = workInitializer.b.C() as Iterable<TransportContext>
                // Each transport context returned by b.C() is passed to c.a with 1.
                for (transportContext in backends) {
                    workInitializer.c.a(transportContext, 1)
                }
                null
            }
        }
    }

    override fun handle(provider: Provider<Any>) {
        val logger = Logger.b
        when (kind) {
            // Kind 21 stores the native component in proxy.b once the provider resolves it. Any
            // other kind treats the provider as remote config.
            21   -> {
                val proxy = target as CrashlyticsNativeComponentDeferredProxy
                logger.a(android.util.Log.DEBUG)
                val crashlyticsNativeComponent = provider.get() as CrashlyticsNativeComponent
                proxy.b.set(crashlyticsNativeComponent)
            }

            else -> {
                val remoteConfig = provider.get() as FirebaseRemoteConfigInterop
                remoteConfig.a()
                logger.a(android.util.Log.DEBUG)
            }
        }
    }

    override fun releaseOutputBuffer(buffer: DecoderOutputBuffer) {
        FlacDecoder.c(target as FlacDecoder, buffer as SimpleDecoderOutputBuffer)
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): RandomTrackSelection {
        val factory = target as RandomTrackSelection.Factory
        val r = factory.a
        val s = RandomTrackSelection(definition.a, definition.b)
        // The initial selection is a random index from 0 up to s.b, exclusive.
        s.f = r.nextInt(s.b)
        return s
    }

    fun commitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val view = target as View
        var opts2 = opts
        // Read permission is requested before the content is passed on; if the request throws, the
        // commit is reported as failed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
            (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                return false
            }
            val unwrappedParcelable = inputContentInfo.unwrap() as Parcelable

            // Pass the framework content info along in the extras.
            opts2 = if (opts2 == null) {
                Bundle()
            } else {
                Bundle(opts2)
            }
            opts2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrappedParcelable)
        }
        val clip = ClipData(inputContentInfo.description, ClipData.Item(inputContentInfo.contentUri))
        // 2 is the input method source constant of ContentInfoCompat.
        val payload = ContentInfoCompat.Builder(clip, 2)
            .setLinkUri(inputContentInfo.linkUri)
            .setExtras(opts2)
            .build()
        // The content counts as committed only when the view consumed all of it and nothing was
        // returned.
        return ViewCompat.performReceiveContent(view, payload) == null
    }

    override fun onDefaultDisplayChanged(display: Display?) {
        when (kind) {
            // Kind 6 forwards to the applovin helper. Any other kind recomputes the refresh timing
            // of VideoFrameReleaseHelper.
            6    -> com.applovin.exoplayer2.m.m_2.a(target as com.applovin.exoplayer2.m.m_2, display)
            else ->
                (target as VideoFrameReleaseHelper).apply {
                    if (display != null) {
                        // At 60 Hz this gives 1,000,000,000 / 60 = 16,666,666 ns per vsync, and
                        // the next line keeps 80% of it, 13,333,332 ns, using integer arithmetic.
                        k = (C.NANOS_PER_SECOND.toDouble() / display.refreshRate).toLong()
                        l = k * 80L / 100L
                    } else {
                        Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
                        // Without a display both values become TIME_UNSET together, so neither
                        // keeps a stale period from an earlier display.
                        k = C.TIME_UNSET
                        l = C.TIME_UNSET
                    }
                }
        }
    }

    override fun onFlowCompleted(consent: com.applovin.impl.privacy.a.a_2) {
        com.applovin.impl.privacy.a.c_2.d(target as com.applovin.impl.privacy.a.c_2, consent)
    }

    override fun onUserEarnedReward(item: RewardItem) {
        (target as ChatActivity).apply {
            Alerts.showMessage(this, R.string.earned_three_credits, 1)
            // Each earned reward adds exactly 3 chat credits and persists them at once.
            Options.availableChat += 3
            OptionsPersister.saveProperties(this)
        }
    }

    override fun releaseOutputBuffer(buffer: com.applovin.exoplayer2.c.i_2) {
        when (kind) {
            // Kind 4 releases through c_2. Any other kind hands the buffer back to the d_2 target.
            4    -> com.applovin.exoplayer2.i.c_2.a(target as com.applovin.exoplayer2.i.c_2,
                                                    buffer as com.applovin.exoplayer2.i.k_2)
            else -> (target as com.applovin.exoplayer2.i.d_2).releaseOutputBuffer(buffer as com.applovin.exoplayer2.i.k_2)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            23   -> (target as SessionReportingCoordinator).let {
                val logger = Logger.b
                // On success the report file is deleted and true is returned even if the delete
                // fails; a failed task returns false.
                if (task.isSuccessful) {
                    val cr = task.result as CrashlyticsReportWithSessionId
                    logger.a(android.util.Log.DEBUG)
                    val reportFile: File = cr.b()
                    if (reportFile.delete()) {
                        logger.a(android.util.Log.DEBUG)
                    } else logger.a(android.util.Log.WARN)
                    true
                } else {
                    logger.a(android.util.Log.WARN)
                    false
                }
            }

            else -> {
                (target as CountDownLatch).countDown()
                null
            }
        }
    }
}
