/*
 * Hands a DataStore CorruptionException to produceNewData and returns whatever that produces.
 * produceNewData must be set before m runs, or the !! throws NullPointerException.
 */
package app.datastore.migration

import androidx.datastore.core.CorruptionException
import k3.a_2

class CorruptionHandler(
    var produceNewData: ((CorruptionException) -> Any?)? = null
) : a_2 {
    override fun m(exception: CorruptionException): Any? {
        return produceNewData!!.invoke(exception)
    }
}
