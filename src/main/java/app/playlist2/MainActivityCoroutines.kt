package app.playlist2

import androidx.lifecycle.LifecycleCoroutineScope
import com.at.MainActivity
import kotlin.coroutines.Continuation

/**
 * [MainActivityCoroutine] as the coroutine body a click hands to launch; [completion] is unused
 * (the coroutine has none yet when the block is made).
 */
fun MainActivityCoroutine(scope: LifecycleCoroutineScope, activity: MainActivity, completion: Continuation<*>?): MainActivityCoroutine =
    MainActivityCoroutine(scope, activity)
