/*
 * Supplies the row content for the dialog's buttons. Each instance draws one text label, the no
 * string for kind 0 and the yes string for any other kind, and the companion keeps one shared
 * instance of each.
 */
package app.dialogs

import androidx.compose.material3.t1_2
import atradio.app.R
import kotlin.jvm.internal.Lambda
import layout.RowScope
import runtime.Composer
import runtime.ComposerImpl
import ui.BaseModifier

class DialogButtonContent(@JvmField val kind: Int) : Lambda<Any?>(3), (Any?, Any?, Any?) -> Any? {
    fun drawButton(scope: RowScope, composer: Composer, changed: Int) {
        // Skips only when the changed flags masked with 0x51 equal 16 and the composer is
        // skipping.
        if ((changed and 0x51) == 16 && (composer as ComposerImpl).isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            val base = BaseModifier.INSTANCE
            when (kind) {
                0 -> {
                    t1_2.b(com.bumptech.glide.c_2.D(R.string.no, composer), androidx.compose.foundation.layout.b_2.i(base, 8f, 0f, 2), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068)
                }
                else -> {
                    t1_2.b(com.bumptech.glide.c_2.D(R.string.yes, composer), androidx.compose.foundation.layout.b_2.i(base, 8f, 0f, 2), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068)
                }
            }
        }
    }

    /**
     * p1 is the RowScope, p2 the Composer and p3 the changed flags. Both branches call drawButton,
     * which picks the label by kind.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                drawButton(p1 as RowScope, p2 as Composer, (p3 as Number).toInt())
                return Unit
            }
            else -> {
                drawButton(p1 as RowScope, p2 as Composer, (p3 as Number).toInt())
                return Unit
            }
        }
    }

    companion object {
        @JvmField
        val noButton = DialogButtonContent(0)

        @JvmField
        val yesButton = DialogButtonContent(1)
    }
}
