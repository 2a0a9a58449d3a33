/*
 * Returns, on each call, the activity's default view-model factory when kind is 0, or its
 * view-model store for any other kind.
 */
package app.chat

import androidx.activity.ComponentActivity

class ActivityStoreProvider (val activity: ComponentActivity, val kind: Int) :
    (() -> Any) {

    override fun invoke(): Any {
        return when (kind) {
            0 -> activity.defaultViewModelProviderFactory
            else -> activity.viewModelStore
        }
    }

}
