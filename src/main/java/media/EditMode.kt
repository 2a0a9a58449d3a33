package media

/** Whether the lists are being rearranged: the track menu then offers "to top" and "to bottom". */
object EditMode {
    @JvmField var active = false

    @JvmStatic
    fun isActive() = active
}
