package app.media3;

import app.actions2.Analytics;

import kotlin.Lazy;

/**
 * Each field wraps one ItemFactory text supplier through Analytics.lazyOf. Field letters do not
 * follow the supplier numbers in order.
 */
public final class ResourceKeys
{
    public static final Lazy lazyD = Analytics.lazyOf( ItemFactory.textSupplier1 );
    public static final Lazy lazyR = Analytics.lazyOf( ItemFactory.textSupplier15 );
    public static final Lazy lazyT = Analytics.lazyOf( ItemFactory.textSupplier17 );
    public static final Lazy lazyS = Analytics.lazyOf( ItemFactory.textSupplier16 );
    public static final Lazy lazyK = Analytics.lazyOf( ItemFactory.textSupplier8 );
    public static final Lazy lazyU = Analytics.lazyOf( ItemFactory.textSupplier18 );
    public static final Lazy lazyO = Analytics.lazyOf( ItemFactory.textSupplier12 );
    public static final Lazy lazyG = Analytics.lazyOf( ItemFactory.textSupplier4 );
    public static final Lazy lazyQ = Analytics.lazyOf( ItemFactory.textSupplier14 );
    public static final Lazy lazyH = Analytics.lazyOf( ItemFactory.textSupplier5 );
    public static final Lazy lazyL = Analytics.lazyOf( ItemFactory.textSupplier9 );
    public static final Lazy lazyM = Analytics.lazyOf( ItemFactory.textSupplier10 );
    public static final Lazy lazyN = Analytics.lazyOf( ItemFactory.textSupplier11 );
    public static final Lazy lazyP = Analytics.lazyOf( ItemFactory.textSupplier13 );
    /**
     * Returns the lazyU value (textSupplier18). The cast throws if that value is not a String.
     */
    public static final String getCachedString() {
        return (String) lazyU.getValue();
    }

    public static final Lazy lazyJ = Analytics.lazyOf( ItemFactory.textSupplier7 );
    public static final Lazy lazyI = Analytics.lazyOf( ItemFactory.textSupplier6 );
    public static final Lazy lazyF = Analytics.lazyOf( ItemFactory.textSupplier3 );
    public static final Lazy lazyE = Analytics.lazyOf( ItemFactory.textSupplier2 );
}
