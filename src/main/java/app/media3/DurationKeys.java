package app.media3;

import app.actions2.Analytics;
import value.DurationValue;

import lazy.Lazy;

/**
 * Lazies holding DurationValue entries. The getters unwrap the long: A reads lazyFirst, B
 * lazySecond, C lazyThird. lazyFourth and lazyFifth have no getter here.
 */
public abstract class DurationKeys
{
    public static final Lazy lazyFirst = Analytics.lazyOf( ItemFactory.colorHolder26 );
    public static final Lazy lazySecond = Analytics.lazyOf( ItemFactory.colorHolder25 );
    public static final Lazy lazyThird = Analytics.lazyOf( ItemFactory.colorHolder24 );
    public static final Lazy lazyFourth = Analytics.lazyOf( ItemFactory.colorHolder23 );
    public static final Lazy lazyFifth = Analytics.lazyOf( ItemFactory.colorHolder22 );
    public static final long getDurationC() {
        // The cast throws if this lazy does not hold a DurationValue.
        return ( (DurationValue)DurationKeys.lazyThird.getValue() ).value;
    }

    public static final long getDurationB() {
        return ( (DurationValue)DurationKeys.lazySecond.getValue() ).value;
    }

    public static final long getDurationA() {
        return ( (DurationValue)DurationKeys.lazyFirst.getValue() ).value;
    }
}
