package app.chat

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.actions2.ActivityComponent
import app.actions2.SingletonComponent
import app.actions2.ViewModelComponent
import app.alerts.LocaleAppCompatActivity

/**
 * Base of [com.at.ui.chat.ChatActivity]: the activity's view models (`by viewModels()`) are made
 * by the factory of the app's components, which gives the ChatViewModel its repository and chat
 * service.
 */
abstract class Flags : LocaleAppCompatActivity() {

    /** Made on first use, with this activity's component under the process-wide one. */
    private val viewModelFactory: ViewModelProvider.Factory by lazy {
        val singleton = singletonComponent(applicationContext)
        ViewModelComponent(singleton, ActivityComponent(singleton)).createViewModelFactory()
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory

    companion object {
        @Volatile
        private var singleton: SingletonComponent? = null

        /** The one SingletonComponent of the process, made on first use over the application context. */
        fun singletonComponent(context: Context): SingletonComponent =
            singleton ?: synchronized(this) {
                singleton ?: SingletonComponent(context.applicationContext).also { singleton = it }
            }
    }
}
