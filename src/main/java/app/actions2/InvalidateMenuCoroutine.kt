package app.actions2

import com.at.MainActivity

suspend fun invalidateMenu(activity: MainActivity) {
    val updateTab = MainActivityTask(activity, 3)
    // The tab update is queued behind the current message, while the menu is invalidated at once.
    activity.mainHandler.post(updateTab)

    activity.invalidateOptionsMenu()
}

/** [invalidateMenu] under the name the sign-in job calls. */
suspend fun invalidateMenuCoroutine(activity: MainActivity) = invalidateMenu(activity)
