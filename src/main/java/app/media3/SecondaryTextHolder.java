/*
 * Holds one mutable TextView reference, null until it is assigned.
 */
package app.media3;

import android.widget.TextView;

public final class SecondaryTextHolder
{
    public TextView textView;
}
