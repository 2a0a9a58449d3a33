/*
 * Function object that builds a new HomeFragment each time it is invoked.
 */
package app.actions2

import app.artwork.HomeFragment

object DefaultConstructorRef : () -> HomeFragment {
    override fun invoke(): HomeFragment = HomeFragment()
}
