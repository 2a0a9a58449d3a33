package app.compat

import java.lang.reflect.Method

/**
 * The cached hidden `Resources.Theme.rebase()` method used below API 29, looked up once under
 * [lock].
 */
object ThemeRebaseApi23 {
    @JvmField val lock = Any()
    @JvmField var rebaseMethodFetched = false
    @JvmField var rebaseMethod: Method? = null
}
