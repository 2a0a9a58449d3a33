/*
 * Supplies string values, one set of strings, and one video URL as zero-argument functions
 * selected by an integer index. The companion object holds one instance for each index from 0 to
 * 29. `invoke` returns a fixed set for index 23 and passes a decoded string to
 * `AppConfig.getVideoUrl` for index 26. Every other index returns the result of
 * `SecureUtils.decode`. Each call recomputes its value, so repeated invocations decode again.
 */
package app.media3

import kotlin.jvm.internal.Lambda

/**
 * The index is fixed at construction and alone decides which branch of `invoke` runs; the `0`
 * passed to `Lambda` is the function's arity.
 */
class LabelSupplier(val index: Int): Lambda<Any?>(0), Function0<Any?> {

    companion object { 

        /**
         * Field names do not reveal values; the constructor index maps each field to a branch of
         * `invoke`.
         */
        @JvmField
        val configValue3 = LabelSupplier(0)
        
        @JvmField
        val configValue76 = LabelSupplier(1)
        
        @JvmField
        val configValue79 = LabelSupplier(2)
        
        @JvmField
        val configValue80 = LabelSupplier(3)
        
        @JvmField
        val configValue81 = LabelSupplier(4)
        
        @JvmField
        val configValue82 = LabelSupplier(5)
        
        @JvmField
        val configValue83 = LabelSupplier(6)
        
        @JvmField
        val configValue84 = LabelSupplier(7)
        
        @JvmField
        val configValue85 = LabelSupplier(8)
        
        @JvmField
        val configValue86 = LabelSupplier(9)
        
        @JvmField
        val configValue91 = LabelSupplier(10)
        
        @JvmField
        val configValue92 = LabelSupplier(11)
        
        @JvmField
        val configValue93 = LabelSupplier(12)
        
        @JvmField
        val configValue102 = LabelSupplier(13)
        
        @JvmField
        val configValue106 = LabelSupplier(14)
        
        @JvmField
        val configValue108 = LabelSupplier(15)
        
        @JvmField
        val configValue114 = LabelSupplier(16)
        
        @JvmField
        val configValue119 = LabelSupplier(17)
        
        @JvmField
        val configValue120 = LabelSupplier(18)
        
        @JvmField
        val configValue123 = LabelSupplier(19)
        
        @JvmField
        val configValue124 = LabelSupplier(20)
        
        @JvmField
        val configValue125 = LabelSupplier(21)
        
        @JvmField
        val configValue126 = LabelSupplier(22)
        
        /**
         * Index 23 is the only one that returns a `Set` rather than a String.
         */
        @JvmField
        val sortedYoutubeMusicCountries = LabelSupplier(23)
        
        @JvmField
        val configValue128 = LabelSupplier(24)
        
        @JvmField
        val configValue129 = LabelSupplier(25)
        
        /**
         * Index 26 is the only entry routed through `AppConfig.getVideoUrl`.
         */
        @JvmField
        val configValue130 = LabelSupplier(26)
        
        @JvmField
        val configValue131 = LabelSupplier(27)
        
        @JvmField
        val configValue132 = LabelSupplier(28)
        
        @JvmField
        val configValue133 = LabelSupplier(29)
    }

    override fun invoke(): Any? {
        when(index) {
            23 -> {
                // `setOf` returns a read-only set that keeps insertion order and holds each
                // distinct string once.
                return setOf("global", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "ee", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "")
            }
            26 -> {
                return AppConfig.getVideoUrl(SecureUtils.decode(""))
            }
            else -> {
                // This branch covers every index other than 23 and 26, including indices outside
                // 0–29.
                return SecureUtils.decode("")
            }
        }
    }
}
