package app.media3

import kotlin.jvm.internal.Lambda

class LabelSupplier(val index: Int): Lambda<Any?>(0), Function0<Any?> {

    companion object { 

        @JvmField
        val label0 = LabelSupplier(0)
        
        @JvmField
        val label1 = LabelSupplier(1)
        
        @JvmField
        val label2 = LabelSupplier(2)
        
        @JvmField
        val label3 = LabelSupplier(3)
        
        @JvmField
        val label4 = LabelSupplier(4)
        
        @JvmField
        val label5 = LabelSupplier(5)
        
        @JvmField
        val label6 = LabelSupplier(6)
        
        @JvmField
        val label7 = LabelSupplier(7)
        
        @JvmField
        val label8 = LabelSupplier(8)
        
        @JvmField
        val label9 = LabelSupplier(9)
        
        @JvmField
        val label10 = LabelSupplier(10)
        
        @JvmField
        val label11 = LabelSupplier(11)
        
        @JvmField
        val label12 = LabelSupplier(12)
        
        @JvmField
        val label13 = LabelSupplier(13)
        
        @JvmField
        val label14 = LabelSupplier(14)
        
        @JvmField
        val label15 = LabelSupplier(15)
        
        @JvmField
        val label16 = LabelSupplier(16)
        
        @JvmField
        val label17 = LabelSupplier(17)
        
        @JvmField
        val label18 = LabelSupplier(18)
        
        @JvmField
        val label19 = LabelSupplier(19)
        
        @JvmField
        val label20 = LabelSupplier(20)
        
        @JvmField
        val label21 = LabelSupplier(21)
        
        @JvmField
        val label22 = LabelSupplier(22)
        
        @JvmField
        val label23 = LabelSupplier(23)
        
        @JvmField
        val label24 = LabelSupplier(24)
        
        @JvmField
        val label25 = LabelSupplier(25)
        
        @JvmField
        val label26 = LabelSupplier(26)
        
        @JvmField
        val label27 = LabelSupplier(27)
        
        @JvmField
        val label28 = LabelSupplier(28)
        
        @JvmField
        val label29 = LabelSupplier(29)
    }

    override fun invoke(): Any? {
        when(index) {
            23 -> {
                return setOf("global", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "ee", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "")
            }
            26 -> {
                return AppConfig.getVideoUrl(Localizer.get(""))
            }
            else -> {
                return Localizer.get("")
            }
        }
    }
}
