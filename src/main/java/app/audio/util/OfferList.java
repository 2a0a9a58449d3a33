/*
 * Wraps the list held by a stream adapter's delegate and reads the offer token of the element at
 * index 0.
 */
package app.audio.util;

import app.media.StreamReaderAdapter;

import com.google.android.gms.internal.play_billing.zzaf;

public final class OfferList {
    public final zzaf offers;

    public OfferList(StreamReaderAdapter streamReaderAdapter) {
        this.offers = (zzaf) streamReaderAdapter.delegate;
    }

    public final String getFirstOfferToken() {
        // Takes the first element in whatever order the delegate list holds.
        ProductOffer offer = (ProductOffer) this.offers.get(0);
        return offer.getOfferToken();
    }
}
