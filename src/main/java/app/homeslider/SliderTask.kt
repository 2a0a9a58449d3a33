package app.homeslider

/**
 * Kinds 0 and 1 both advance; any other kind returns to page 0.
 */
class SliderTask(private val adapter: SliderAdapter, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> adapter.advance()
            1 -> adapter.advance()
            // jump back to the first page without animation
            else -> adapter.sliderView?.viewPager?.setCurrentItem(0, false)
        }
    }
}
