/*
 * Wraps an optional UUID; data class equality and hashing follow that value.
 */
package tag

import java.util.UUID

data class TagId(val value: UUID?)
