/*
 * Each supplier returns the SecureUtils.decode result chosen by its index i. ZERO, ONE and TWO map
 * to their own branches, while THREE and any other index fall to the else branch.
 */
package app.share

import app.media3.SecureUtils

class ConstantStringSupplier(val i: Int) : () -> String {
    override fun invoke(): String {
        return when (i) {
            0 -> SecureUtils.decode("")
            1 -> SecureUtils.decode("")
            2 -> SecureUtils.decode("")
            else -> SecureUtils.decode("")
        }
    }

    companion object {
        val ZERO = ConstantStringSupplier(0)
        val ONE = ConstantStringSupplier(1)
        val TWO = ConstantStringSupplier(2)
        val THREE = ConstantStringSupplier(3)
    }
}
