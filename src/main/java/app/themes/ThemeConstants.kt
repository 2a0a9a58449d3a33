package app.themes

/**
 * Values of Options.theme, and of ThemeOption.id on the themes screen.
 */
object ThemeConstants {

    /** Built-in themes; dark diamond is also what an unknown value falls back to. */
    const val THEME_DARK_DIAMOND = 0
    const val THEME_WHITE_STAR = 1
    const val THEME_MOUNTAIN_SUNRISE = 2
    const val THEME_FIRE_SPEED = 3

    /** A remote theme: its image is saved in filesDir and shown under a dark or light theme. */
    const val THEME_APP_CUSTOM_DARK = 4
    const val THEME_APP_CUSTOM_LIGHT = 5

    /** An image the user picked from the gallery, under the dark theme. */
    const val THEME_CUSTOM_DARK = 6

    /** The tile that asks for a gallery image; never stored as a theme. */
    const val ADD_CUSTOM = 7

    /** Ids given to remote themes, by their type. */
    const val CUSTOM_DARK = THEME_APP_CUSTOM_DARK
    const val CUSTOM_LIGHT = THEME_APP_CUSTOM_LIGHT
    const val darkThemeId = CUSTOM_DARK
    const val lightThemeId = CUSTOM_LIGHT

    /**
     * A drawable that replaces every theme image (remote and custom); -1 means none, and the
     * images themselves are shown.
     */
    @JvmField var defaultTheme = -1
}
