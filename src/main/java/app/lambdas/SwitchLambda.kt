/*
 * Runs one of several small actions picked by caseBits, with lam1 and lam2 holding that case's
 * inputs. invoke returns CreationExtras for codes 16 and 18 and otherwise calls runAction and
 * returns Unit. runAction does nothing for any code it does not list.
 */
package app.lambdas

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.tags.TagEditorActivity
import app.browse.BrowserItem
import app.browse.BrowserViewModel
import app.share.IntentRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import entries.EntryTask
import filter.AdapterFilterTask
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import app.media3.PermissionHelper

/**
 * The arity 0 passed to Lambda matches the parameterless invoke.
 */
class SwitchLambda : Lambda<Any?>, () -> Any? {
    val caseBits: Int
    val lam1: Any?
    val lam2: Any?

    constructor(caseBits: Int, lam1: Any?, lam2: Any?) : super(0) {
        this.caseBits = caseBits
        this.lam1 = lam1
        this.lam2 = lam2
    }

    /**
     * Takes its arguments in a different order; the Ref.ObjectRef itself is stored in lam1, not
     * its element.
     */
    constructor(lam2: Any?, lam1: Ref.ObjectRef<*>, caseBits: Int) : super(0) {
        this.caseBits = caseBits
        this.lam2 = lam2
        this.lam1 = lam1
    }

    override fun invoke(): Any? {
        return when (caseBits) {
            // Cases 1, 3, 4 and 12 were the merged libraries' own lambdas (Compose text-selection
            // and magnifier internals, DataStore's file producer under minified names); no public
            // form, and no app code builds them.

            16 -> creationExtras()
            18 -> creationExtras()

            else -> {
                this.runAction()
                Unit
            }
        }
    }

    /**
     * A null producer, or one returning null, falls back to lam2: code 16 reads it as a
     * ComponentActivity, any other code as a Fragment, whose requireActivity throws if it is not
     * attached.
     */
    fun creationExtras(): CreationExtras =
        (lam1 as (() -> CreationExtras?)?)?.invoke()
            ?: if (caseBits == 16) (lam2 as ComponentActivity)
                .defaultViewModelCreationExtras
            else (lam2 as Fragment).requireActivity().defaultViewModelCreationExtras

    fun runAction() {
        when (caseBits) {
            // Cases 0, 2, 5, 6 and 8 to 11 were Compose's own node, state and layout lambdas
            // (Kotlin-internal or minified API); no app code builds them.

            13 -> {
                // lam1 must be the MainActivity and lam2 the permission names; the stored flag is
                // passed in, and once the callback runs, later calls pass true.
                PermissionHelper.requestPermissions(
                    lam1 as MainActivity, lam2 as Array<String>, Options.notificationsRationaleAsked, 25103,
                    { Options.notificationsRationaleAsked = true }, null, true
                )
            }

            14 -> {
                val adapter = (lam1 as RecyclerView).adapter
                // Does nothing when there is no adapter or when the main activity is missing,
                // destroyed or finishing; the query is read when invoked, and filtering runs on
                // the IO dispatcher in that activity's lifecycleScope.
                if (adapter != null) {
                    val input = lam2 as EditText
                    val activity = BaseApplication.mainActivity
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        val query = input.text.toString()
                        activity.lifecycleScope.launch(Dispatchers.IO, block = AdapterFilterTask(query, adapter, null))
                    }
                }
            }

            15 -> {
                // With unsaved changes the state in lam1 is set to true and the activity stays
                // open; otherwise a non-null activity is finished.
                if (TagEditorActivity.hasUnsavedChanges) {
                    (lam1 as MutableState<Boolean>).value = true
                } else {
                    val activity = lam2 as TagEditorActivity?
                    if (activity != null) {
                        activity.finish()
                    }
                }
            }

            17 -> {
                val manager = lam1 as BrowserViewModel
                val entry = lam2 as BrowserItem
                val activity = BaseApplication.mainActivity
                // Silently skipped when no main activity is registered.
                if (activity != null) {
                    activity.lifecycleScope.launch(block = EntryTask(manager, entry, null))
                }
            }

            19 -> this.lam1.let { tv ->
                tv as EditText
                // The end drawable shows only for non-empty text: "" gives null, "a" gives lam2;
                // setCompoundDrawables uses the drawable's existing bounds.
                tv.setCompoundDrawables(
                    null, null, if (tv.text.isNotEmpty())
                        lam2 as Drawable? else null, null
                )
            }

            20 -> this.lam1.let { fileUri ->
                IntentRouter.pendingUri = fileUri as Uri
                // Without READ_EXTERNAL_STORAGE the activity's openPendingUri runs; with it,
                // IntentRouter.handlePendingUri does.
                if (!PermissionHelper.hasPermissions(lam2 as MainActivity, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)))
                    (lam2 as MainActivity).openPendingUri()
                else IntentRouter.handlePendingUri()
            }

            // Case 21 and the else branch were OkHttp's own HTTP/2 listener runnables (internal
            // connection classes); no app code builds them.
        }
    }
}
