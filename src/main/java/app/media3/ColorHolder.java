/*
 * Holds one value built lazily from Initializers.colorRef on its first read.
 */
package app.media3;

import kotlin.LazyKt;

import kotlin.Lazy;

public abstract class ColorHolder {
    public static final Lazy lazyRef = LazyKt.lazy( Initializers.colorRef );
}
