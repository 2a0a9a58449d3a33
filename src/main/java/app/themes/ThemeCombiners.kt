package app.themes

/**
 * How the themes screen joins its two sources: the built-in themes first, then the remote ones.
 * A source that has not emitted yet counts as empty.
 */
object ThemeCombiners {

    @JvmField
    val DEFAULT: Function2<Any?, Any?, Any?> = { builtIn, remote ->
        (builtIn as? List<*> ?: emptyList<Any>()) + (remote as? List<*> ?: emptyList<Any>())
    }
}
