package app.actions2

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** [playFromTitle] as a block for launch: searches [title] and plays the first hit. */
fun PlayFromTitleCoroutine(activity: MainActivity, title: String): suspend CoroutineScope.() -> Unit = {
    playFromTitle(activity, title)
}
