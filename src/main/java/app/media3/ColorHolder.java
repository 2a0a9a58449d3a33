package app.media3;

import app.actions2.Analytics;

import lazy.Lazy;

/**
 * Holds one lazily wrapped color initializer.
 */
public abstract class ColorHolder {
    public static final Lazy lazyRef = Analytics.lazyOf( Initializers.colorRef );
}
