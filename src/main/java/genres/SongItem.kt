package genres

/**
 * One tile of the home genre grid: its shown name and its image (an https URL or a local path).
 */
class SongItem(val name: String, val image: String)
