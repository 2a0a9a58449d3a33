package app.browse

/**
 * Fills a (String) -> Unit slot and discards every value.
 */
object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) {
        // No operation (NOP)
    }
}
