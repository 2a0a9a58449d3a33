/*
 * Groups child transitions and plays them either all at once or one after another, passing its own
 * settings down to each child. Setters record which properties were set in flags so that
 * addTransition can give the same values to children added later. playTransition wires a
 * TransitionSetListener into every child to count them down and end the set, and clone copies the
 * children so no two sets share one.
 */
package transition;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import app.actions2.Analytics;
import maps.ValueMap;

import java.util.ArrayList;

public class TransitionSet extends Transition
{
    public boolean started;
    public ArrayList transitions;

    /**
     * True by default, so all children start together; false plays only the first child directly
     * and chains the rest with NextTransitionListener.
     */
    public boolean playTogether;
    /**
     * Children not yet finished; set to the child count in playTransition and lowered by
     * TransitionSetListener.
     */
    public int numStarted;
    /**
     * Bits 0x1 interpolator, 0x2 ordering, 0x4 propagation and 0x8 path motion; each set bit is
     * passed on to children added later.
     */
    public int flags;

    public TransitionSet()
    {
        started = false;
        transitions = new ArrayList();
        playTogether = true;
        flags = 0;
    }

    @Override
    public final void playTransition()
    {
        // With no children the set still calls startTransitions and then end right away.
        if( transitions.isEmpty() ) {
            startTransitions();
            end();
            return;
        }
        final TransitionSetListener listener = new TransitionSetListener();
        listener.transitionSet = this;
        for( final Transition transition : ( ArrayList<Transition> )transitions ) {
            transition.addListener( ( TransitionListener )listener );
        }
        // Set before any child plays, so a child that ends at once cannot bring the count to zero
        // early.
        numStarted = transitions.size();
        if( !playTogether ) {
            // From index 1, each child gets a NextTransitionListener built with the child after
            // it; with three children, 0 links to 1 and 1 links to 2, and only child 0 is played
            // here.
            for( int i = 1; i < transitions.size(); i++ ) {
                final Transition previous = ( Transition )transitions.get( i - 1 );
                final Transition next = ( Transition )transitions.get( i );
                previous.addListener( ( TransitionListener )new NextTransitionListener( 2, (Transition) this, next ) );
            }
            final Transition transition2 = ( Transition )transitions.get( 0 );
            if( transition2 != null ) {
                transition2.playTransition();
            }
        }
        else {
            for( final Transition transition3 : ( ArrayList<Transition> )transitions ) {
                transition3.playTransition();
            }
        }
    }

    @Override
    public final void setDuration( final long duration )
    {
        this.duration = duration;
        // A negative duration is stored but not pushed to the children.
        if( duration >= 0L && transitions != null ) {
            for( int size = transitions.size(), i = 0; i < size; i++ ) {
                ( ( Transition )transitions.get( i ) ).setDuration( duration );
            }
        }
    }

    @Override
    public final void setPathMotion( com.bumptech.glide.d_2 pathMotion ) {
        this.pathMotion = pathMotion;
        flags |= 0x8;
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            ( ( Transition )transitions.get( i ) ).setPathMotion( pathMotion );
        }
    }

    @Override
    public final void setInterpolator( TimeInterpolator interpolator ) {
        flags |= 0x1;
        if( transitions != null ) {
            for( int size = transitions.size(), i = 0; i < size; i++ ) {
                ( ( Transition )transitions.get( i ) ).setInterpolator( interpolator );
            }
        }
        this.interpolator = interpolator;
    }

    @Override
    public final void setPropagation( Analytics propagation ) {
        super.setPropagation( propagation );
        flags |= 0x4;
        if( transitions != null ) {
            for( int i = 0; i < transitions.size(); ++i ) {
                ( ( Transition )transitions.get( i ) ).setPropagation( propagation );
            }
        }
    }

    @Override
    public final void setOrdering() {
        flags |= 0x2;
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            ( ( Transition )transitions.get( i ) ).setOrdering();
        }
    }

    @Override
    public final void setStartDelay( final long startDelay ) {
        // Only stored; createAnimators adds it to the children's delays when animators are built.
        this.startDelay = startDelay;
    }

    @Override
    public final String toStringWithIndent( String s ) {
        // Children are rendered with s plus two spaces, so each nesting level deepens the indent
        // by two.
        String result = super.toStringWithIndent( s );
        for( int i = 0; i < transitions.size(); ++i ) {
            result = com.google.android.gms.internal.play_billing.a_2.x( result, "\n" ).append( ( ( Transition )transitions.get( i ) ).toStringWithIndent( s + "  " ) ).toString();
        }
        return result;
    }

    /**
     * Example: after setInterpolator sets flag 0x1, a child added later also receives that
     * interpolator; a duration is passed on only when it is 0 or more.
     */
    public final void addTransition( final Transition transition )
    {
        transitions.add( transition );
        transition.parent = this;
        if( duration >= 0L ) {
            transition.setDuration( duration );
        }
        if( ( flags & 0x1 ) != 0x0 ) {
            transition.setInterpolator( interpolator );
        }
        if( ( flags & 0x2 ) != 0x0 ) {
            transition.setOrdering();
        }
        if( ( flags & 0x4 ) != 0x0 ) {
            transition.setPropagation( propagation );
        }
        if( ( flags & 0x8 ) != 0x0 ) {
            transition.setPathMotion( pathMotion );
        }
    }

    @Override
    public final void addListener( final TransitionListener transitionListener  ) {
        super.addListener( transitionListener );
    }

    @Override
    public final void addTarget( final View view ) {
        // Targets go to every child as well as to the set, so the children animate the same views;
        // removeTarget undoes both.
        for( int i = 0; i < transitions.size(); ++i ) {
            ( ( Transition )transitions.get( i ) ).addTarget( view );
        }
        targets.add( view );
    }

    @Override
    public final void cancel() {
        super.cancel();
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            ( ( Transition )transitions.get( i ) ).cancel();
        }
    }

    @Override
    public final void captureStartValues( final TransitionValues values ) {
        // A view is offered to the children only if the set itself accepts it; each child that
        // also accepts it captures values and is recorded in values.transitions.
        if( isValidTarget( values.view ) ) {
            for( final Transition transition : ( ArrayList<Transition> )transitions ) {
                if( transition.isValidTarget( values.view ) ) {
                    transition.captureStartValues( values );
                    values.transitions.add( transition );
                }
            }
        }
    }

    @Override
    public final void captureValues( final TransitionValues values ) {
        // Unlike start and end capture, every child is called here with no target check.
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            ( ( Transition )transitions.get( i ) ).captureValues( values );
        }
    }

    @Override
    public final void captureEndValues( final TransitionValues values ) {
        if( isValidTarget( values.view ) ) {
            for( final Transition transition : ( ArrayList<Transition> )transitions ) {
                if( transition.isValidTarget( values.view ) ) {
                    transition.captureEndValues( values );
                    values.transitions.add( transition );
                }
            }
        }
    }

    @Override
    public final Transition clone() {
        // The clone gets a new list of cloned children, each re-parented to the clone, so running
        // or changing the copy leaves the original's children alone.
        final TransitionSet set = ( TransitionSet )super.clone();
        set.transitions = new ArrayList();
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            final Transition clone = ( ( Transition )transitions.get( i ) ).clone();
            set.transitions.add( clone );
            clone.parent = set;
        }
        return ( Transition )set;
    }

    @Override
    public final void createAnimators( final ViewGroup viewGroup, final ValueMap valueMap, final ValueMap valueMap2, final ArrayList list, final ArrayList list2 ) {
        final long startDelay = this.startDelay;
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            final Transition transition = ( Transition )transitions.get( i );
            // The set's delay is added to a child's own delay: for every child when playing
            // together, only the first when chained. A set delay of 100 and a child delay of 50
            // give 150; a child with no delay gets 100.
            if( startDelay > 0L && ( playTogether || i == 0 ) ) {
                final long startDelay2 = transition.startDelay;
                if( startDelay2 > 0L ) {
                    transition.setStartDelay( startDelay2 + startDelay );
                }
                else {
                    transition.setStartDelay( startDelay );
                }
            }
            transition.createAnimators( viewGroup, valueMap, valueMap2, list, list2 );
        }
    }

    @Override
    public final void pause( final View view ) {
        super.pause( view );
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            ( ( Transition )transitions.get( i ) ).pause( view );
        }
    }

    @Override
    public final void removeListener( final TransitionListener transitionListener  ) {
        super.removeListener( transitionListener );
    }

    @Override
    public final void removeTarget( final View view ) {
        for( int i = 0; i < transitions.size(); ++i ) {
            ( ( Transition )transitions.get( i ) ).removeTarget( view );
        }
        targets.remove( view );
    }

    @Override
    public final void setSceneRoot( final ViewGroup group ) {
        super.setSceneRoot( group );
        for( int size = transitions.size(), i = 0; i < size; i++ ) {
            ( ( Transition )transitions.get( i ) ).setSceneRoot( group );
        }
    }
}
