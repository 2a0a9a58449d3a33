/*
 * Holds ViewParent's getParent as a plain function value.
 */
package app.view.tree

import android.view.ViewParent

val parentFunction: (ViewParent) -> ViewParent? = ViewParent::getParent
