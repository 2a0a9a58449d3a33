package app.common

import app.media3.AppConfig

/**
 * Values shared by the list pages.
 */
object Constants {

    /** What every genre page's keyword starts with, before "/" and the genre (see AppConfig.getGenreUrl). */
    val GENRE_PREFIX: String
        get() = AppConfig.genreBaseUrl + "/g/a"
}
