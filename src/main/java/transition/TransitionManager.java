/*
 * Starts an animated transition on a view tree after its next change, using a shared sequential
 * default when no transition is given. beginDelayedTransition clones the chosen transition, pauses
 * any running ones on the same root, and installs a listener for the next attach or pre-draw;
 * getRunningTransitions supplies the per-thread map of what is running.
 */
package transition;

import android.view.ViewGroup;

import app.ui.ViewUtils;
import app.view.tree.ViewLayouts;

import atradio.app.R;

import collection.RunningMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TransitionManager {
    public static final DefaultTransitionSet defaultTransition;

    public static final ThreadLocal runningTransitions;
    public static final ArrayList pendingScenes;

    static
    {
        // playTogether is false, so the fade(2), bounds and fade(1) parts run one after another in
        // that order.
        final DefaultTransitionSet set = new DefaultTransitionSet();
        set.playTogether = false;
        set.addTransition( new FadeTransition( 2 ) );
        set.addTransition( new BoundsTransition() );
        set.addTransition( new FadeTransition( 1 ) );
        defaultTransition = set;

        runningTransitions = new ThreadLocal();
        pendingScenes = new ArrayList();
    }

    public static void beginDelayedTransition( final ViewGroup sceneRoot, final Transition transition )
    {
        // A root already listed, or not yet laid out, is skipped; nothing here removes a root from
        // pendingScenes, so further calls return early while it stays listed.
        if( pendingScenes.contains( sceneRoot ) || !ViewLayouts.isLaidOut( sceneRoot ) ) {
            return;
        }
        pendingScenes.add( sceneRoot );
        // Cloning keeps the shared default, and the caller's transition, from being changed by
        // this run.
        final Transition transitionClone = ( ( transition == null ) ? defaultTransition : transition ).clone();
        final ArrayList runningTransitions = ( ArrayList )TransitionManager.getRunningTransitions().getOrDefault( sceneRoot , null );
        if( runningTransitions != null && runningTransitions.size() > 0 ) {
            for( final Transition runningTransition : ( ArrayList<Transition> )runningTransitions ) {
                runningTransition.pause( sceneRoot );
            }
        }
        if( transitionClone != null ) {
            transitionClone.setupForScene( sceneRoot, true );
        }
        ViewUtils.rejectNonNull( sceneRoot.getTag( R.id.transition_current_scene ) );
        sceneRoot.setTag( R.id.transition_current_scene, null );

        if( transitionClone != null ) {
            final SceneAttachListener listener = new SceneAttachListener();
            listener.transition = transitionClone;
            listener.sceneRoot = sceneRoot;

            sceneRoot.addOnAttachStateChangeListener( listener );
            sceneRoot.getViewTreeObserver().addOnPreDrawListener( listener );
        }
    }

    public static final RunningMap getRunningTransitions()
    {
        // The map is held weakly per thread, so once nothing else refers to it a new empty map is
        // made and stored.
        final WeakReference runningTransitions = ( WeakReference )TransitionManager.runningTransitions.get();
        RunningMap map = null;
        if( runningTransitions != null ) {
            map = ( RunningMap )runningTransitions.get();
        }
        if( map == null ) {
            map = new RunningMap();
            TransitionManager.runningTransitions.set( new WeakReference( ( Object )map ) );
        }
        return map;
    }
}
