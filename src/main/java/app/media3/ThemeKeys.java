/*
 * Seven values built lazily from Initializers suppliers; LazyKt.lazy defaults to synchronized
 * mode, so each supplier runs at most once even when read from several threads.
 */
package app.media3;

import kotlin.LazyKt;

import kotlin.Lazy;

public abstract class ThemeKeys
{
    public static final Lazy lazyY = LazyKt.lazy( Initializers.themeY );
    public static final Lazy lazyW = LazyKt.lazy( Initializers.themeW );
    public static final Lazy lazyB = LazyKt.lazy( Initializers.themeB );
    public static final Lazy lazyV = LazyKt.lazy( Initializers.themeV );
    public static final Lazy lazyX = LazyKt.lazy( Initializers.themeX );
    public static final Lazy lazyA = LazyKt.lazy( Initializers.themeA );
    public static final Lazy lazyZ = LazyKt.lazy( Initializers.themeZ );
}
