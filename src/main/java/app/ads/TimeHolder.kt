package app.ads

/**
 * Shared holder made once, on the first ad request ([instance]).
 */
class TimeHolder {

    /** The last time value handed in ([update], DispatchRunnable kind 0). */
    var time = 0

    fun update(time: Int) {
        this.time = time
    }

    companion object {
        /** The one holder, made by [ValueSupplier.VARIANT_0] on first read. */
        val instance: Lazy<Any?> = lazy(ValueSupplier.VARIANT_0)
    }
}
