/*
 * A Function0 that does nothing, used as showAlertDialog's default button and cancel actions.
 */
package app.alerts

class EmptyAction(@Suppress("UNUSED_PARAMETER") id: Int) : Function0<Unit> {
    override fun invoke() {}

    companion object {
        @JvmField
        val DEFAULT_ACTION = EmptyAction(0)

        @JvmField
        val DEFAULT_CANCEL = EmptyAction(1)
    }
}
