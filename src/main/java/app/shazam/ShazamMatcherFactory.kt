/*
 * Holds a catalog and an AppUtils as a RecognizerComponent, with no behavior of its own.
 */
package app.shazam

import app.util.AppUtils
import jalvito.match.Catalog
import jalvito.match.RecognizerComponent

class ShazamMatcherFactory(val catalog: Catalog, private val matcherProvider: AppUtils) :
    RecognizerComponent {
    companion object
}
