package app.blocklist

/**
 * Names that are blocked; a name is blocked only when it equals an entry exactly. Empty until
 * entries are added.
 */
object BlockList {
    @JvmField
    val names: MutableList<String> = ArrayList()
}
