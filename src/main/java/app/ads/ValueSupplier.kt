/*
 * A function object whose result depends on type. Type 0 makes a new TimeHolder on each call, and
 * every other type returns SecureUtils.decode of a string chosen by type. The nine shared VARIANT
 * instances cover types 0 to 8.
 */
package app.ads

import app.media3.SecureUtils

class ValueSupplier(val type: Int) : () -> Any? {

    companion object {
        val VARIANT_0 = ValueSupplier(0)
        val VARIANT_1 = ValueSupplier(1)
        val VARIANT_2 = ValueSupplier(2)
        val VARIANT_3 = ValueSupplier(3)
        val VARIANT_4 = ValueSupplier(4)
        val VARIANT_5 = ValueSupplier(5)
        val VARIANT_6 = ValueSupplier(6)
        val VARIANT_7 = ValueSupplier(7)
        val VARIANT_8 = ValueSupplier(8)
    }

    override fun invoke(): Any? {
        return when (type) {
            0 -> TimeHolder()
            // Types 1 to 7 and all others take the same path; type 8 and any out-of-range value
            // end up in decodedValue's else branch.
            1, 2, 3, 4, 5, 6, 7 -> decodedValue()
            else -> decodedValue()
        }
    }

    fun decodedValue(): String {
        return when (type) {
            1 -> SecureUtils.decode("")
            2 -> SecureUtils.decode("")
            3 -> SecureUtils.decode("")
            4 -> SecureUtils.decode("")
            5 -> SecureUtils.decode("")
            6 -> SecureUtils.decode("")
            7 -> SecureUtils.decode("")
            else -> SecureUtils.decode("")
        }
    }
}
