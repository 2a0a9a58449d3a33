package app.media3;

import app.actions2.Analytics;

import lazy.Lazy;

/**
 * One lazy per theme initializer; each field letter matches its initializer name.
 */
public abstract class ThemeKeys
{
    public static final Lazy lazyY = Analytics.lazyOf( Initializers.themeY );
    public static final Lazy lazyW = Analytics.lazyOf( Initializers.themeW );
    public static final Lazy lazyB = Analytics.lazyOf( Initializers.themeB );
    public static final Lazy lazyV = Analytics.lazyOf( Initializers.themeV );
    public static final Lazy lazyX = Analytics.lazyOf( Initializers.themeX );
    public static final Lazy lazyA = Analytics.lazyOf( Initializers.themeA );
    public static final Lazy lazyZ = Analytics.lazyOf( Initializers.themeZ );
}
