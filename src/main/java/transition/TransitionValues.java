/*
 * Captured property values of one view for a transition, plus the transitions that captured them.
 */
package transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues
{
    public final HashMap values;
    public View view;

    public final ArrayList transitions;

    public TransitionValues(final View view) {
        this.values = new HashMap();
        this.transitions = new ArrayList();
        this.view = view;
    }

    @Override
    public final boolean equals( final Object o ) {
        // Equal only for the same view object and equal value maps; the transitions list is
        // ignored, and hashCode uses the same two fields.
        return o instanceof TransitionValues && this.view == ( (TransitionValues) o).view && this.values.equals( ( (TransitionValues)o ).values );
    }

    @Override
    public final int hashCode() {
        // A null view throws NullPointerException here.
        return 31 * this.view.hashCode() + this.values.hashCode();
    }

    @Override
    public final String toString() {
        // Lists the view, then one indented key: value line per entry.
        String s = com.google.android.gms.internal.play_billing.a_2.q( com.google.android.gms.internal.play_billing.a_2.x( "TransitionValues@" + Integer.toHexString( this.hashCode() ) + ":\n", "    view = " ).append( this.view ).append( "\n" ).toString(), "    values:" );
        final HashMap values = this.values;
        for( final String s2 : ( Set<String> )values.keySet() ) {
            s = s + "    " + s2 + ": " + values.get( s2 ) + "\n";
        }
        return s;
    }
}
