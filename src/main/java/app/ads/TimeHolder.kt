package app.ads

/**
 * Shared holder made once, on the first ad request ([instance]).
 */
class TimeHolder {

    companion object {
        /** The one holder, made by [ValueSupplier.VARIANT_0] on first read. */
        val instance: Lazy<Any?> = lazy(ValueSupplier.VARIANT_0)
    }
}
