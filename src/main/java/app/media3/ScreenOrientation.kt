package app.media3

/** The screen orientation OrientationListener last read from the sensor. */
enum class ScreenOrientation { PORTRAIT, LANDSCAPE, LANDSCAPE_REVERSE }
