package app.menu

/**
 * One cell of the menu grid: [image] and [title] supply what the cell shows, [primaryAction] runs
 * when the image is tapped, and [secondaryAction] when the header ([titleRes]) is tapped.
 */
class MenuEntry(
    val image: () -> Any,
    val title: () -> Any,
    val primaryAction: () -> Any,
    val titleRes: Int,
    val secondaryAction: () -> Any,
    /** Shows the non-YouTube marker on the cell. */
    val showNonYoutube: Boolean = false
)
