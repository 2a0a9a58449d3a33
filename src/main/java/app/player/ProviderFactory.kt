/*
 * Returns a new ScrobbleLauncher on each call for kind 1 and Unit for any other kind, so
 * defaultProvider and nullProvider give the same result.
 */
package app.player

class ProviderFactory(private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            1 -> ScrobbleLauncher()
            else -> Unit
        }
    }

    companion object {
        val defaultProvider = ProviderFactory(0)
        val queueProvider = ProviderFactory(1)
        val nullProvider = ProviderFactory(2)
    }
}
