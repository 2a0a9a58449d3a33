package jalvito.match

/**
 * Sample rates the recognizer accepts; [value] is in Hz.
 */
enum class SampleRate(val value: Int) {
    SAMPLE_RATE_48000(48000),
}
