/*
 * Holds one theme choice, where -1 and "" mean unset; equality, hash and text form cover every
 * constructor field plus blur.
 */
package app.themes

class ThemeOption(
    val nameId: Int = -1,
    val name: String = "",
    val resourceId: Int = -1,
    val color: Int = -1,
    val url: String = "",
    val id: Int = -1,
    val transparency: Int = -1,
) {
    /**
     * blur is not a constructor parameter and is always 0, so it never tells two options apart.
     */
    val blur: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemeOption) return false
        return this.nameId == other.nameId &&
                this.name == other.name &&
                this.resourceId == other.resourceId &&
                this.color == other.color &&
                this.url == other.url &&
                this.id == other.id &&
                this.transparency == other.transparency &&
                this.blur == other.blur
    }

    override fun hashCode(): Int {
        // The hash combines the same fields as equals with a multiplier of 31, so equal options
        // get equal hashes.
        var result = nameId
        result = 31 * result + name.hashCode()
        result = 31 * result + resourceId
        result = 31 * result + color
        result = 31 * result + url.hashCode()
        result = 31 * result + id
        result = 31 * result + transparency
        result = 31 * result + blur
        return result
    }

    override fun toString(): String {
        // The text form is labelled "Theme", not ThemeOption.
        return "Theme(nameId=$nameId, name=$name, resourceId=$resourceId, color=$color, url=$url, id=$id, transparency=$transparency, blur=$blur)"
    }
}
