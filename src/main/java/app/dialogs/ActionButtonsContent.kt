/*
 * Draws a save-changes prompt as nested layout nodes. An outer box built with the given brush
 * holds a column, and the column holds a title row with the save_changes text and then a box
 * wrapping a row of two rounded buttons. Every node is emitted the same way: open groups, read the
 * compound key hash and composition locals, create the node on insert or reuse it otherwise, set
 * its measure policy and locals, then run its content. Nodes stay open while their children are
 * emitted, so the order of the endLayout calls decides the nesting. Each click callback is
 * remembered, so a button keeps one handler until its callback changes.
 */
package app.dialogs

import androidx.compose.material3.t1_2
import atradio.app.R
import compat.CallbackWrapper
import compat.ComposeErrors
import font.FontFamilies
import font.FontWeight
import graphics.Brush
import graphics.ColorValues
import graphics.SolidColor
import helpers.ComposeHelpers
import kotlin.jvm.internal.Lambda
import layout.Arrangements
import layout.BoxLayout
import layout.ColumnLayout
import layout.RowLayout
import node.NodeSetters
import runtime.Applier
import runtime.Composer
import runtime.ComposerConstants
import runtime.ComposerImpl
import runtime.SkippableUpdater
import shape.RoundedCornerShapes
import text.TextStyle
import ui.Alignments
import ui.BaseModifier
import units.TextUnits
import util.UiUtils

/**
 * Composable content of arity two: a composer and the changed flags. The constructor's SolidColor
 * is kept as a Brush, and the two callbacks go to the outlined and the filled button respectively.
 */
class ActionButtonsContent(
    modifier: SolidColor,
    @JvmField val onPrimaryClick: () -> Unit,
    @JvmField val onSecondaryClick: () -> Unit,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {

    /**
     * Brush passed with the base modifier when the outer box's modifier is built; it is the only
     * constructor value not used for a click.
     */
    @JvmField
    val modifier: Brush = modifier

    /**
     * o is the Composer and o1 the changed flags as a Number; the result is Unit on both paths.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as Composer
        // The body is skipped only when the flags masked with 0xb equal 2 and the composer reports
        // it is skipping; any other flag value re-emits every node below.
        if (((o1 as Number).toInt() and 0xb) == 2 && (composer as ComposerImpl).isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            // Outer box drawn with the background brush
            val outerAlignment = Alignments.outerBox
            val base = BaseModifier.INSTANCE
            val outerModifier = androidx.compose.foundation.a_2.b(base, modifier)
            val impl = composer as ComposerImpl
            // No matching end for these two group starts appears until the endLayout calls below.
            // These starts and those calls must be added or removed together.
            impl.startReplaceableGroup(733328855)
            val outerPolicy = BoxLayout.measurePolicy(outerAlignment, false, impl)
            impl.startReplaceableGroup(-1323940314)
            // Key hash and locals are read before the node is created or reused, so they can be
            // set on it right after.
            val outerKeyHash = impl.compoundKeyHash
            val outerLocals = impl.currentCompositionLocalMap()
            val nodeFactory = NodeSetters.nodeFactory
            val outerContent = androidx.compose.ui.layout.a_2.j(outerModifier)
            // When the composer's applier is not an Applier, invalidApplier is called and a
            // NullPointerException is thrown before any node is made.
            if (impl.applier !is Applier) {
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            // While inserting, a new node is built from the shared factory; otherwise the existing
            // node at this position is reused.
            if (impl.inserting) {
                impl.createNode(nodeFactory)
            } else {
                impl.useNode()
            }
            com.bumptech.glide.d_2.u0(impl, outerPolicy, NodeSetters.setMeasurePolicy)
            com.bumptech.glide.d_2.u0(impl, outerLocals, NodeSetters.setLocals)
            // The key hash is set only when inserting or when the remembered value differs from
            // it, so an unchanged node skips the setter.
            if (impl.inserting || impl.rememberedValue() != outerKeyHash) {
                ComposeHelpers.updateKeyHash(outerKeyHash, impl, outerKeyHash, NodeSetters.setKeyHash)
            }
            // Runs the outer box's content; everything emitted up to the last endLayout ends up
            // inside this box.
            ComposeHelpers.invokeContent(0, outerContent, SkippableUpdater(impl), impl, 2058660585)
            // 16f is the column's value, the fourth value of the title row, and the third and
            // fourth values of the button box and button row calls, so changing it shifts all of
            // them.
            val innerPadding = 16f
            val columnModifier = androidx.compose.foundation.layout.b_2.g(base, innerPadding)
            // The column follows the same emit sequence, with its policy taken from the column
            // horizontal alignment. Its children are the title row, a 20f call and the button box.
            impl.startReplaceableGroup(-483455358)
            val columnArrangement = Arrangements.columnSpacing
            val columnPolicy = ColumnLayout.measurePolicy(Alignments.columnHorizontal, impl)
            impl.startReplaceableGroup(-1323940314)
            val columnKeyHash = impl.compoundKeyHash
            val columnLocals = impl.currentCompositionLocalMap()
            val columnContent = androidx.compose.ui.layout.a_2.j(columnModifier)
            if (impl.applier !is Applier) {
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(nodeFactory)
            } else {
                impl.useNode()
            }
            com.bumptech.glide.d_2.u0(impl, columnPolicy, NodeSetters.setMeasurePolicy)
            com.bumptech.glide.d_2.u0(impl, columnLocals, NodeSetters.setLocals)
            if (impl.inserting || impl.rememberedValue() != columnKeyHash) {
                ComposeHelpers.updateKeyHash(columnKeyHash, impl, columnKeyHash, NodeSetters.setKeyHash)
            }
            ComposeHelpers.invokeContent(0, columnContent, SkippableUpdater(impl), impl, 2058660585)
            // Title row
            val titlePadding = 20f
            // The title row values are 20f, 20f, 20f and then 16f, wrapped by c_2.d.
            val titleRowModifier = androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.b_2.j(base, titlePadding, titlePadding, titlePadding, innerPadding))
            val titleArrangement = Arrangements.titleRowSpacing
            val titleAlignment = Alignments.titleRowVertical
            impl.startReplaceableGroup(693286680)
            val titleRowPolicy = RowLayout.measurePolicy(titleArrangement, titleAlignment, impl)
            impl.startReplaceableGroup(-1323940314)
            val titleRowKeyHash = impl.compoundKeyHash
            val titleRowLocals = impl.currentCompositionLocalMap()
            val titleRowContent = androidx.compose.ui.layout.a_2.j(titleRowModifier)
            if (impl.applier !is Applier) {
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(nodeFactory)
            } else {
                impl.useNode()
            }
            com.bumptech.glide.d_2.u0(impl, titleRowPolicy, NodeSetters.setMeasurePolicy)
            com.bumptech.glide.d_2.u0(impl, titleRowLocals, NodeSetters.setLocals)
            if (impl.inserting || impl.rememberedValue() != titleRowKeyHash) {
                ComposeHelpers.updateKeyHash(titleRowKeyHash, impl, titleRowKeyHash, NodeSetters.setKeyHash)
            }
            ComposeHelpers.invokeContent(0, titleRowContent, SkippableUpdater(impl), impl, 2058660585)
            // The title comes from R.string.save_changes and is styled at 22 sp, with the HEADING
            // weight and the DEFAULT family.
            val title = com.bumptech.glide.c_2.D(R.string.save_changes, impl)
            val titleColor = ColorValues.TITLE
            val titleSize = TextUnits.sp(22)
            val titleFamily = FontFamilies.DEFAULT
            val titleWeight = FontWeight.HEADING
            t1_2.b(title, null, titleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, TextStyle(titleSize, titleWeight, titleFamily, 0L, 0L, 16777177), impl, 384, 0, 65530)
            // Closes only the title row; the column stays open, so the button box is emitted after
            // the title.
            ComposeHelpers.endLayout(impl, false, true, false, false)
            // Called with 20f between the title row and the button box.
            androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.e(titlePadding), impl, 6)
            // Box holding the button row
            val zero = 0f
            // The button box values are 0, 0, 16f and 0; its only content is the button row.
            val buttonsBoxModifier = androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.b_2.j(base, zero, zero, innerPadding, zero))
            impl.startReplaceableGroup(733328855)
            val buttonsBoxPolicy = BoxLayout.measurePolicy(Alignments.innerBox, false, impl)
            impl.startReplaceableGroup(-1323940314)
            val buttonsBoxKeyHash = impl.compoundKeyHash
            val buttonsBoxLocals = impl.currentCompositionLocalMap()
            val buttonsBoxContent = androidx.compose.ui.layout.a_2.j(buttonsBoxModifier)
            if (impl.applier !is Applier) {
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(nodeFactory)
            } else {
                impl.useNode()
            }
            com.bumptech.glide.d_2.u0(impl, buttonsBoxPolicy, NodeSetters.setMeasurePolicy)
            com.bumptech.glide.d_2.u0(impl, buttonsBoxLocals, NodeSetters.setLocals)
            if (impl.inserting || impl.rememberedValue() != buttonsBoxKeyHash) {
                ComposeHelpers.updateKeyHash(buttonsBoxKeyHash, impl, buttonsBoxKeyHash, NodeSetters.setKeyHash)
            }
            ComposeHelpers.invokeContent(0, buttonsBoxContent, SkippableUpdater(impl), impl, 2058660585)
            // Button row
            val buttonArrangement = Arrangements.buttonRowSpacing
            // The button row values are 0, 0, 0 and 16f; it holds the two buttons and the 12f call
            // between them.
            val buttonRowModifier = androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.b_2.j(base, zero, zero, zero, innerPadding))
            impl.startReplaceableGroup(693286680)
            val buttonRowPolicy = RowLayout.measurePolicy(buttonArrangement, Alignments.buttonRowVertical, impl)
            impl.startReplaceableGroup(-1323940314)
            val buttonRowKeyHash = impl.compoundKeyHash
            val buttonRowLocals = impl.currentCompositionLocalMap()
            val buttonRowContent = androidx.compose.ui.layout.a_2.j(buttonRowModifier)
            if (impl.applier !is Applier) {
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(nodeFactory)
            } else {
                impl.useNode()
            }
            com.bumptech.glide.d_2.u0(impl, buttonRowPolicy, NodeSetters.setMeasurePolicy)
            com.bumptech.glide.d_2.u0(impl, buttonRowLocals, NodeSetters.setLocals)
            if (impl.inserting || impl.rememberedValue() != buttonRowKeyHash) {
                ComposeHelpers.updateKeyHash(buttonRowKeyHash, impl, buttonRowKeyHash, NodeSetters.setKeyHash)
            }
            ComposeHelpers.invokeContent(0, buttonRowContent, SkippableUpdater(impl), impl, 2058660585)
            // Both buttons share the 50f corner radius and a 100f value on top of c_2.l(), so they
            // keep matching shapes and sizes.
            val cornerRadius = 50f
            val primaryShape = RoundedCornerShapes.of(cornerRadius)
            val fillModifier = androidx.compose.foundation.layout.c_2.l()
            val buttonSize = 100f
            val primaryModifier = androidx.compose.foundation.layout.c_2.j(fillModifier, buttonSize)
            // The primary handler is rebuilt only when onPrimaryClick differs from the last
            // composition or nothing is remembered yet (EMPTY). Otherwise the cached wrapper is
            // reused, and impl.end closes this group.
            impl.startReplaceableGroup(1643373327)
            val primaryClick = onPrimaryClick
            val primaryChanged = impl.changed(primaryClick)
            var primaryHandler = impl.rememberedValue()
            val empty = ComposerConstants.EMPTY
            if (primaryChanged || primaryHandler === empty) {
                primaryHandler = CallbackWrapper(primaryClick, 4)
                impl.updateRememberedValue(primaryHandler)
            }
            val primaryAction = primaryHandler as () -> Unit
            impl.end(false)
            // The primary action is drawn as the outlined button with primaryContent.
            UiUtils.outlinedButton(primaryAction, primaryModifier, false, primaryShape, null, null, null, null, null, ActionButtonContents.primaryContent, impl, 805306416, 500)
            androidx.compose.foundation.layout.b_2.a(androidx.compose.foundation.layout.c_2.i(12f), impl, 6)
            val secondaryShape = RoundedCornerShapes.of(cornerRadius)
            val secondaryModifier = androidx.compose.foundation.layout.c_2.j(androidx.compose.foundation.layout.c_2.l(), buttonSize)
            // The secondary callback uses the same remember rule under its own group key, so the
            // two cached handlers never swap.
            impl.startReplaceableGroup(1643374009)
            val secondaryClick = onSecondaryClick
            val secondaryChanged = impl.changed(secondaryClick)
            var secondaryHandler = impl.rememberedValue()
            if (secondaryChanged || secondaryHandler === empty) {
                secondaryHandler = CallbackWrapper(secondaryClick, 5)
                impl.updateRememberedValue(secondaryHandler)
            }
            val secondaryAction = secondaryHandler as () -> Unit
            impl.end(false)
            // The secondary action is drawn as the filled button with secondaryContent.
            UiUtils.button(secondaryAction, secondaryModifier, false, secondaryShape, null, null, null, null, null, ActionButtonContents.secondaryContent, impl, 805306416, 500)
            // These four calls close, in order, the button row, the button box, the column and the
            // outer box. A missing or extra call changes the nesting.
            ComposeHelpers.endLayout(impl, false, true, false, false)
            ComposeHelpers.endLayout(impl, false, true, false, false)
            ComposeHelpers.endLayout(impl, false, true, false, false)
            ComposeHelpers.endLayout(impl, false, true, false, false)
        }
        return Unit
    }
}
