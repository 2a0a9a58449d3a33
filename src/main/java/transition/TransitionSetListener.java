/*
 * One listener shared by all children of a set: the first child start starts the set once, and the
 * last child end ends it.
 */
package transition;

public final class TransitionSetListener extends TransitionListenerAdapter
{
    public TransitionSet transitionSet;

    @Override
    public final void onTransitionEnd( final Transition transition )
    {
        final TransitionSet set = this.transitionSet;
        --set.numStarted;
        if( set.numStarted == 0 ) {
            set.started = false;
            set.end();
        }
        // Removed from each child as it ends, so each child's end is counted only once.
        transition.removeListener( ( TransitionListener )this );
    }

    @Override
    public final void onTransitionStart( final Transition transition )
    {
        final TransitionSet set = this.transitionSet;
        if( !set.started ) {
            set.startTransitions();
            set.started = true;
        }
    }
}
