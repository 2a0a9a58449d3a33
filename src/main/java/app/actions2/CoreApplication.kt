package app.actions2

import android.app.Application

/**
 * Base of [com.at.BaseApplication], the Application the manifest names. It adds nothing of its own:
 * the process-wide state lives in BaseApplication.
 */
abstract class CoreApplication : Application()
