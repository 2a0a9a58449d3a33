package app.feed2

/**
 * Cover art per genre code, loaded once by GenreLoader: primary for the independent music lists,
 * secondary for the artists and albums lists.
 */
object GenreNames {
    @JvmField
    var primary: HashMap<String, String> = hashMapOf()

    @JvmField
    var secondary: HashMap<String, String> = hashMapOf()
}
