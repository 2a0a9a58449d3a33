/*
 * Maps an integer index to one of seven fixed arrays of artwork image URL strings, and is itself a
 * zero-argument function, so a caller can hold a batch and call it later to get its array. invoke
 * picks the builder for the index. The first four builders return literal URL lists; the last
 * three build each entry by passing MediaUtils.decodeText output through
 * MediaTextUtils.prefixedJoin. The companion exposes one ready instance for each index from 0 to
 * 6. Every call builds a new array, so a caller may change what it gets without affecting later
 * calls.
 */
package app.artwork

import app.media3.MediaTextUtils
import app.media3.MediaUtils

/**
 * index is not checked at construction; any value outside 0 to 5 is served by session().
 */
class ImageUrlSupplier(val index: Int) : Function0<Array<String>> {
    fun urls(): Array<String> {
        return arrayOf(
          "https://is2-ssl.mzstatic.com/image/thumb/Podcasts114/v4/cb/1c/85/cb1c85c6-66d5-12ed-523f-f19fb211d87f/mza_5622093230606632512.jpg/300x300bb.jpg",
          "https://is5-ssl.mzstatic.com/image/thumb/Podcasts123/v4/c4/26/c2/c426c202-231b-8587-7b0b-1e8534348288/mza_2531755807306121996.jpg/300x300bb.jpg",
          "https://images.hearthis.at/c/r/o/_/uploads/9427681/image_track/5234511/w300_h300_q70_m1603264767----cropped_1603264763740.jpg",
        )
    }

    
    fun render(): Array<String> {
        return arrayOf(
          "https:/img.hearthis.at/1/6/6/_/uploads/1108280/image_track/7195845/w300_q70_----1667560108929.jpg",
          "https://is3-ssl.mzstatic.com/image/thumb/Podcasts115/v4/c3/db/12/c3db12c5-0011-ad27-3865-1b3ba18a2eba/mza_839697858792147784.png/300x300bb.jpg",
        )
    }

    
    fun layout(): Array<String> {
        return arrayOf(
          "https://is2-ssl.mzstatic.com/image/thumb/Podcasts116/v4/64/c5/5a/64c55aa9-c866-defe-c8a9-ccdaa0be7445/mza_16113432649654455648.jpg/300x300bb.jpg",
          "https://is1-ssl.mzstatic.com/image/thumb/Podcasts112/v4/6c/63/3b/6c633b52-af64-442e-dad9-dc03129ea20d/mza_5405562368514507394.jpg/300x300bb.jpg",
          "https://is5-ssl.mzstatic.com/image/thumb/Podcasts112/v4/2e/41/39/2e41391d-eb18-fd60-d76f-454f47abb1e8/mza_11259700260695944963.jpeg/300x300bb.jpg",
          "https://img.hearthis.at/c/r/o/_/uploads/516230/image_track/5860347/w300_q70_m1619369267----cropped_1619369260472.jpg",
        )
    }

    
    fun content(): Array<String> {
        return arrayOf(
          "https://img.hearthis.at/1/6/4/_/uploads/116982/image_track/6565784/w300_q70_----1644865947951.jpg", 
          "https://is5-ssl.mzstatic.com/image/thumb/Podcasts122/v4/2c/d5/48/2cd54823-0f3b-94e1-22bd-81713b33c1d0/mza_5007025453333586531.jpg/300x300bb.jpg"
        )
    }

    
    /**
     * These entries are computed on each call rather than held as literals, so any cost in
     * decodeText or prefixedJoin is paid every time the array is requested.
     */
    fun assets(): Array<String> {
        return arrayOf(
                MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
                MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
                MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
        )
    }

    
    fun route(): Array<String> {
        return arrayOf(
                MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
                MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
                MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
        )
    }

    
    fun session(): Array<String> {
        return arrayOf(
            MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
            MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
            MediaTextUtils.prefixedJoin( MediaUtils.decodeText("")),
        )
    }

    /**
     * Dispatch example: ImageUrlSupplier(3)() returns the two-entry content() array, while
     * ImageUrlSupplier(6), ImageUrlSupplier(9) and ImageUrlSupplier(-1) all return session().
     */
    override operator fun invoke(): Array<String> {
        return when (index) {
            0 -> urls()
            1 -> render()
            2 -> layout()
            3 -> content()
            4 -> assets()
            5 -> route()
            else -> session()
        }
    }

    /**
     * These shared instances spare callers from constructing their own; each name's index is its
     * ordinal minus one, so FIRST_BATCH is 0 and SEVENTH_BATCH is 6.
     */
    companion object {
        val FIRST_BATCH = ImageUrlSupplier(0)
        val SECOND_BATCH = ImageUrlSupplier(1)
        val THIRD_BATCH = ImageUrlSupplier(2)
        val FOURTH_BATCH = ImageUrlSupplier(3)
        val FIFTH_BATCH = ImageUrlSupplier(4)
        val SIXTH_BATCH = ImageUrlSupplier(5)
        val SEVENTH_BATCH = ImageUrlSupplier(6)
    }
}
