package app.themes

import atradio.app.R

/**
 * Source of the themes offered on the themes screen; the remote ones come through [loader].
 */
class ThemeRepository(val loader: ThemeLoader) {

    /**
     * The built-in themes, shown before the remote ones, and the tile that adds a gallery image.
     */
    val themes: List<ThemeOption> = listOf(
        ThemeOption(nameId = R.string.theme_dark_diamond, color = R.color.diamond_primary, id = ThemeConstants.THEME_DARK_DIAMOND),
        ThemeOption(nameId = R.string.theme_white_star, color = R.color.white, id = ThemeConstants.THEME_WHITE_STAR),
        ThemeOption(nameId = R.string.theme_mountain_sunrise, color = R.color.sunrise_primary, id = ThemeConstants.THEME_MOUNTAIN_SUNRISE),
        ThemeOption(nameId = R.string.theme_fire_speed, color = R.color.fire_primary, id = ThemeConstants.THEME_FIRE_SPEED),
        ThemeOption(nameId = R.string.custom_c_application_setting, resourceId = R.drawable.art2, id = ThemeConstants.ADD_CUSTOM)
    )
}
