/*
 * Maps a small integer id to a configuration value, handing out each value through a shared
 * zero-argument function object. The companion creates thirty instances, using each id from 0 to
 * 29 exactly once. Callers read the value by calling invoke(), which sends id 5 to a genre table,
 * id 14 to a fixed four-item list and every other id to stringValue(). Nothing is cached, so each
 * call builds its result again and re-reads the AppConfig and YoutubeConfig values it depends on.
 */
package app.media3

import atradio.app.R
import kotlin.jvm.internal.Lambda

// One supplier class for several values; the id picks which one invoke() returns.
class GenreSupplier(@JvmField val id: Int) : Lambda<Any>(0), Function0<Any> {

  /**
   * These instances are built once, when the companion is first used, and are then shared by every
   * caller; the field name does not decide the result, only the id passed in here does.
   */
  companion object {
    /**
     * Id 5 is the only id whose invoke() returns a Map rather than a String or List, so callers
     * must cast the Any result to match.
     */
    @JvmField val genreMap = GenreSupplier(5)
    @JvmField val configValue10 = GenreSupplier(1)
    @JvmField val configValue11 = GenreSupplier(2)
    @JvmField val configValue12 = GenreSupplier(3)
    @JvmField val configValue13 = GenreSupplier(4)
    @JvmField val configValue14 = GenreSupplier(0)
    @JvmField val configValue15 = GenreSupplier(6)
    @JvmField val configValue35 = GenreSupplier(7)
    @JvmField val configValue36 = GenreSupplier(8)
    @JvmField val configValue37 = GenreSupplier(9)
    @JvmField val configValue38 = GenreSupplier(10)
    @JvmField val configValue41 = GenreSupplier(11)
    @JvmField val configValue44 = GenreSupplier(12)
    /**
     * Id 13 gives the secondary endpoint value followed by a decoded suffix; see branch 13 of
     * stringValue().
     */
    @JvmField val genrePageUrl = GenreSupplier(13)
    /**
     * Id 14 is the only id that returns a List, and stringValue() has no branch of its own for it.
     */
    @JvmField val configValue68 = GenreSupplier(14)
    @JvmField val configValue70 = GenreSupplier(15)
    @JvmField val configValue71 = GenreSupplier(16)
    @JvmField val configValue72 = GenreSupplier(17)
    @JvmField val configValue73 = GenreSupplier(18)
    @JvmField val configValue74 = GenreSupplier(19)
    @JvmField val configValue75 = GenreSupplier(20)
    @JvmField val configValue164 = GenreSupplier(21)
    @JvmField val configValue169 = GenreSupplier(22)
    @JvmField val configValue171 = GenreSupplier(23)
    @JvmField val configValue179 = GenreSupplier(24)
    @JvmField val configValue183 = GenreSupplier(25)
    @JvmField val configValue184 = GenreSupplier(26)
    @JvmField val configValue193 = GenreSupplier(27)
    @JvmField val configValue210 = GenreSupplier(28)
    @JvmField val configValue211 = GenreSupplier(29)
  }

  /**
   * The return type is Any because the branches return a Map, a List or a String; for example,
   * genreMap.invoke() goes through branch 5 and returns a Map<String, Int>.
   */
  override fun invoke(): Any = when (id) {
    5 -> genreList()
    // A new four-element list is built on each call.
    14 -> listOf(
        "",
        "",
        "",
        ""
    )
    else -> stringValue()
  }

  private fun
  genreList() : Any {
    // The keys are short codes and the values are Android string resource ids. When keys repeat,
    // mapOf keeps the value of the last pair with that key, placed at the position where the key
    // first appeared, so the map can hold fewer entries than there are pairs listed.
    return mapOf(
        "" to R.string.favorites,
        "" to R.string.recently_played_c_playback_of_music_songs,
        "" to R.string.bookmarks,
        "" to R.string.queue,
        "" to R.string.genre_news,
        "" to R.string.top_hits,
        "hh" to R.string.genre_hip_hop,
        "pp" to R.string.genre_pop,
        "" to R.string.genre_rock,
        "" to R.string.genre_reggaeton,
        "" to R.string.genre_k_pop,
        "" to R.string.genre_energetic_music,
        "" to R.string.genre_classical,
        "" to R.string.genre_country,
        "" to R.string.genre_bollywood,
        "" to R.string.genre_acoustic,
        "" to R.string.genre_dance_music,
        "" to R.string.genre_synthpop,
        "" to R.string.genre_disco,
        "" to R.string.genre_gospel,
        "" to R.string.genre_focus,
        "" to R.string.genre_workout,
        "" to R.string.genre_sleep,
        "" to R.string.genre_afrobeats,
        "" to R.string.genre_christian_worship_music,
        "" to R.string.genre_trap,
        "" to R.string.genre_indie,
        "" to R.string.genre_blues,
        "" to R.string.genre_heavy_metal,
        "" to R.string.genre_instrumental,
        "" to R.string.genre_ambient,
        "" to R.string.genre_chill_out_c_music_genre,
        "" to R.string.genre_downtempo,
        "" to R.string.genre_epic,
        "" to R.string.genre_dubstep,
        "" to R.string.genre_house,
        "" to R.string.genre_techno,
        "" to R.string.genre_trance,
        "" to R.string.genre_anime,
        "" to R.string.genre_industrial,
        "" to R.string.genre_psytrance,
        "" to R.string.genre_progressive,
        "" to R.string.genre_edm_electronic_dance_music,
        "" to R.string.genre_idm_intelligent_dance_music,
        "" to R.string.genre_folk,
        "bb" to R.string.genre_breakbeat,
        "" to R.string.genre_drum_and_bass,
        "" to R.string.genre_jungle,
        "" to R.string.genre_rhythm_and_blues,
        "90" to R.string.genre_90s,
        "78" to R.string.genre_70s_80s,
        "" to R.string.genre_festivals,
        "" to R.string.genre_funk,
        "" to R.string.genre_reggae,
        "" to R.string.genre_singers_songwriters,
        "" to R.string.genre_soul,
        "" to R.string.genre_latin,
        "" to R.string.genre_jazz,
        "" to R.string.genre_opera,
        "" to R.string.genre_new_age,
        "" to R.string.genre_alternative_rock,
        "" to R.string.genre_electronic,
        "" to R.string.genre_vocal,
        "" to R.string.genre_soundtracks,
        "" to R.string.genre_children_s_music,
        "" to R.string.genre_children_s_lullabies,
        "" to R.string.genre_bachata,
        "" to R.string.genre_salsa,
        "" to R.string.genre_j_pop,
        "" to R.string.genre_world_music,
        "" to R.string.genre_disney,
        "" to R.string.genre_easy_listening,
        "" to R.string.genre_asian,
        "" to R.string.genre_caribbean,
        "cc" to R.string.genre_celtic,
        "" to R.string.genre_hawaiian,
        "" to R.string.genre_gothic_rock,
        "" to R.string.genre_punk,
        "" to R.string.genre_dining,
        "" to R.string.genre_wellness,
        "" to R.string.genre_at_home,
        "" to R.string.genre_cooking,
        "" to R.string.genre_party_music,
        "" to R.string.genre_relaxing,
        "" to R.string.genre_music_for_gaming,
        "" to R.string.genre_love,
        "" to R.string.genre_romantic,
        "" to R.string.genre_driving,
        "" to R.string.genre_cleaning,
        "" to R.string.genre_background,
        "" to R.string.genre_summer,
        "" to R.string.genre_lounge,
        "" to R.string.genre_coffee_shop,
        "" to R.string.genre_christmas,
        "" to R.string.genre_easter,
        "" to R.string.genre_thanksgiving,
        "" to R.string.genre_halloween,
        "" to R.string.genre_valentine_s_day,
        "" to R.string.genre_chanukah,
        "" to R.string.genre_holiday,
        "" to R.string.genre_audio_books,
        "" to R.string.genre_urban,
        "" to R.string.genre_full_on,
        "rr" to R.string.genre_rock_and_roll,
        "" to R.string.genre_meditation,
        "" to R.string.genre_car_music,
        "" to R.string.genre_retro,
        "" to R.string.genre_hardcore,
        "" to R.string.genre_happy_music,
        "" to R.string.genre_romances,
        "" to R.string.genre_ska,
        "" to R.string.genre_games,
        "" to R.string.genre_dancehall,
        "" to R.string.genre_piano,
        "" to R.string.genre_banjo,
        "" to R.string.genre_live_concerts,
        "" to R.string.genre_uplifting_trance,
        "" to R.string.genre_eurodance,
        "" to R.string.genre_weekend,
        "" to R.string.genre_glitch_techno,
        "" to R.string.genre_compilations,
        "" to R.string.genre_lofi,
        "" to R.string.genre_bossa_nova,
        "" to R.string.genre_ringtones,
        "" to R.string.genre_nature_sounds
    )
  }

  fun
  /**
   * Only some branches read external configuration, and those are evaluated on every call. Called
   * directly with id 5 or 14, which have no branch here, this falls through to the else branch, as
   * any unknown id does.
   */
  stringValue(): String = when (id) {
    // Ids 0 to 4 each return the decoded result alone, with no base URL prefix.
    0 -> SecureUtils.decode("")
    1 -> SecureUtils.decode("")
    2 -> SecureUtils.decode("")
    3 -> SecureUtils.decode("")
    4 -> SecureUtils.decode("")
    // Ids 6 and 21 add a literal suffix to YoutubeConfig.baseUrl, with no decoding step.
    6 -> YoutubeConfig.baseUrl + ""
    7 -> SecureUtils.decode("")
    // Ids 8 and 24 build a URL by putting the https scheme in front of a host value.
    8 -> "https://" + AppConfig.hostName()
    9 -> SecureUtils.decode("")
    10 -> SecureUtils.decode("")
    // The cast binds before the +, so a primaryEndpoint value that is not a String throws
    // ClassCastException here instead of being turned into text; the same holds for every other
    // branch that uses as String.
    11 -> AppConfig.primaryEndpoint.value as String + SecureUtils.decode("")
    12 -> SecureUtils.decode("")
    13 -> AppConfig.secondaryEndpoint.value as String + SecureUtils.decode("")
    // Ids 15 to 20 use MediaUtils.decodeText instead of SecureUtils.decode. Of these, ids 16 to 19
    // add apiBaseUrl() in front, while ids 15 and 20 return the decoded text alone.
    15 -> MediaUtils.decodeText("")
    16 -> AppConfig.apiBaseUrl() + MediaUtils.decodeText("")
    17 -> AppConfig.apiBaseUrl() + MediaUtils.decodeText("")
    18 -> AppConfig.apiBaseUrl() + MediaUtils.decodeText("")
    19 -> AppConfig.apiBaseUrl() + MediaUtils.decodeText("")
    20 -> MediaUtils.decodeText("")
    21 -> YoutubeConfig.baseUrl + ""
    // Id 22 joins thirdEndpoint with a literal suffix without decoding it, unlike the other
    // endpoint branches.
    22 -> AppConfig.thirdEndpoint.value as String + ""
    23 -> SecureUtils.decode("")
    // `as` binds more tightly than +, so secondaryHost.value is cast to String and only then
    // joined to the scheme.
    24 -> "https://" + AppConfig.secondaryHost.value as String
    25 -> SecureUtils.decode("")
    // Ids 26 to 28 each join contentEndpoint with their own decoded suffix. Id 29 reaches the same
    // form only through the else branch, as does any id that has no branch of its own.
    26 -> AppConfig.contentEndpoint.value as String + SecureUtils.decode("")
    27 -> AppConfig.contentEndpoint.value as String + SecureUtils.decode("")
    28 -> AppConfig.contentEndpoint.value as String + SecureUtils.decode("")
    else -> AppConfig.contentEndpoint.value as String + SecureUtils.decode("")
  }
}
