/*
 * Handles a dialog button press using the `which` value fixed at construction rather than the
 * clicked button. Zero finishes the hosting activity or cancels the dialog, depending on
 * finishActivity. Any other value runs startAppWithHook on a background dispatcher in the main
 * activity's lifecycle scope.
 */
package app.cutter

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogClickListener(
    private val context: Context,
    private val finishActivity: Boolean,
    private val which: Int
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        when (which) {
            0 -> if (finishActivity) {
                (context as AppCompatActivity).finish()
            } else {
                dialog.cancel()
            }

            else -> BaseApplication.mainActivity?.apply {
                lifecycleScope.launch(Dispatchers.Default) {
                    context.startAppWithHook(finish = finishActivity)
                }
            }
        }
    }

}
