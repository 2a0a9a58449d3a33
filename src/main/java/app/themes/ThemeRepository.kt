package app.themes

/**
 * Source of the themes offered on the themes screen; the remote ones come through [loader].
 */
class ThemeRepository(val loader: ThemeLoader)
