/*
 * Five lazily built values from ItemFactory suppliers, three of which are read back as long
 * durations through DurationValue.
 */
package app.media3;

import kotlin.LazyKt;
import value.DurationValue;

import kotlin.Lazy;

public abstract class DurationKeys
{
    public static final Lazy lazyFirst = LazyKt.lazy( ItemFactory.colorHolder26 );
    public static final Lazy lazySecond = LazyKt.lazy( ItemFactory.colorHolder25 );
    public static final Lazy lazyThird = LazyKt.lazy( ItemFactory.colorHolder24 );
    public static final Lazy lazyFourth = LazyKt.lazy( ItemFactory.colorHolder23 );
    public static final Lazy lazyFifth = LazyKt.lazy( ItemFactory.colorHolder22 );
    /**
     * Forces lazyThird on its first call and casts the result to DurationValue; a supplier that
     * yields any other type throws ClassCastException here.
     */
    public static final long getDurationC() {
        return ( (DurationValue)DurationKeys.lazyThird.getValue() ).value;
    }

    public static final long getDurationB() {
        return ( (DurationValue)DurationKeys.lazySecond.getValue() ).value;
    }

    public static final long getDurationA() {
        return ( (DurationValue)DurationKeys.lazyFirst.getValue() ).value;
    }
}
