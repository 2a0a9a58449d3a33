/*
 * Builds instances by comparing modelClass with each initializer's a and invoking the matching
 * one's b with the extras. The one-argument b always throws. When several initializers match, the
 * last one wins, and no match or a result that is not an f1_2 ends in IllegalArgumentException
 * from requireNotNull.
 */
package x3

import androidx.lifecycle.f1_2
import androidx.lifecycle.j1_2

class c_2(vararg initializers: e_2) : j1_2 {

	@JvmField
	val a: Array<out e_2> = initializers

	override fun b(modelClass: Class<*>): f1_2 {
		throw UnsupportedOperationException(
			"Factory.create(String) is unsupported.  " +
					"This Factory requires `CreationExtras` to be passed into `create` method."
		)
	}

	override fun a(modelClass: Class<*>, extras: d_2): f1_2 {
		var vm: f1_2? = null
		a.forEach {
			if (it.a == modelClass) {
				vm = it.b.invoke(extras) as? f1_2
			}
		}

		return requireNotNull(vm) {
			"No initializer set for given class ${modelClass.name}"
		}
	}
}
