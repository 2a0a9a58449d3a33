/*
 * Holds one shared lambda that builds a new `PageModel` on each call.
 */
package app.actions2

import models.PageModel

object ObjectFactory {
    val FACTORY: () -> PageModel = {
        PageModel()
    }
}
