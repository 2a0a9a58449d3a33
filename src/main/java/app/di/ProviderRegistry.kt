package app.di

/**
 * Records which class provides which: `register(impl).provides(api)` makes impl the provider of
 * api.
 */
interface ProviderRegistry {
    fun register(type: Class<*>): Registration

    /** The registration of one class, waiting to be told what it provides. */
    interface Registration {
        fun provides(type: Class<*>)
    }
}
