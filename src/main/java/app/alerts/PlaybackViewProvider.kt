/*
 * Supplies an indicator object for a PlaybackIndicatorView on demand, and the mode fixed at
 * construction sets its kind. Mode 0 yields the animator set from createAnimatorSet. Every other
 * mode, including negative or unknown values, yields the view from createBarView.
 */
package app.alerts

import android.view.View
import com.at.components.PlaybackIndicatorView

class PlaybackViewProvider(private val indicatorView: PlaybackIndicatorView, private val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        var view: View
        // The inner when on the same mode calls createBarView in each of its arms, so mode 1, mode
        // 2 and, say, mode 7 all return a bar view.
        when (mode) {
            // The result type is Any? because this one function returns an animator set here and a
            // View in the other arms.
            0 -> return PlaybackIndicatorView.createAnimatorSet(indicatorView)
            1 -> {
                when (mode) {
                    1 -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }

                    2 -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }

                    else -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }
                }
                return view
            }

            2 -> {
                when (mode) {
                    1 -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }

                    2 -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }

                    else -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }
                }
                return view
            }

            else -> {
                when (mode) {
                    1 -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }

                    2 -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }

                    else -> {
                        view = PlaybackIndicatorView.createBarView(indicatorView)
                    }
                }
                return view
            }
        }
    }
}
