package app.media3

import app.actions2.Analytics
import app.collections.ListFactory
import app.genre.GenreEntry
import atradio.app.R
import com.google.android.gms.internal.play_billing.a_2
import kotlin.jvm.internal.Lambda

// One supplier class for several values; the id picks which one invoke() returns.
class GenreSupplier(@JvmField val id: Int) : Lambda<Any>(0), Function0<Any> {

  companion object {
    @JvmField val LOCALIZED_FIRST = GenreSupplier(0)
    @JvmField val LOCALIZED_SECOND = GenreSupplier(1)
    @JvmField val LOCALIZED_THIRD = GenreSupplier(2)
    @JvmField val LOCALIZED_FOURTH = GenreSupplier(3)
    @JvmField val LOCALIZED_FIFTH = GenreSupplier(4)
    @JvmField val GENRES = GenreSupplier(5)
    @JvmField val BASE_URL_FIRST = GenreSupplier(6)
    @JvmField val LOCALIZED_SIXTH = GenreSupplier(7)
    @JvmField val HOST_URL = GenreSupplier(8)
    @JvmField val LOCALIZED_SEVENTH = GenreSupplier(9)
    @JvmField val LOCALIZED_EIGHTH = GenreSupplier(10)
    @JvmField val PRIMARY_ENDPOINT_URL = GenreSupplier(11)
    @JvmField val LOCALIZED_NINTH = GenreSupplier(12)
    @JvmField val SECONDARY_ENDPOINT_URL = GenreSupplier(13)
    @JvmField val DEFAULT_VALUES = GenreSupplier(14)
    @JvmField val DECODED_FIRST = GenreSupplier(15)
    @JvmField val API_URL_FIRST = GenreSupplier(16)
    @JvmField val API_URL_SECOND = GenreSupplier(17)
    @JvmField val API_URL_THIRD = GenreSupplier(18)
    @JvmField val API_URL_FOURTH = GenreSupplier(19)
    @JvmField val DECODED_SECOND = GenreSupplier(20)
    @JvmField val BASE_URL_SECOND = GenreSupplier(21)
    @JvmField val THIRD_ENDPOINT_URL = GenreSupplier(22)
    @JvmField val LOCALIZED_TENTH = GenreSupplier(23)
    @JvmField val SECONDARY_HOST_URL = GenreSupplier(24)
    @JvmField val LOCALIZED_ELEVENTH = GenreSupplier(25)
    @JvmField val CONTENT_URL_FIRST = GenreSupplier(26)
    @JvmField val CONTENT_URL_SECOND = GenreSupplier(27)
    @JvmField val CONTENT_URL_THIRD = GenreSupplier(28)
    @JvmField val CONTENT_URL_FOURTH = GenreSupplier(29)
  }

  override fun invoke(): Any = when (id) {
    5 -> genreList()
    14 -> Analytics.fromValues(
        "",
        "",
        "",
        ""
    )
    else -> stringValue()
  }

  private fun
  genreList() : Any {
    return ListFactory.of(
        GenreEntry("", R.string.favorites),
        GenreEntry("", R.string.recently_played_c_playback_of_music_songs),
        GenreEntry("", R.string.bookmarks),
        GenreEntry("", R.string.queue),
        GenreEntry("", R.string.genre_news),
        GenreEntry("", R.string.top_hits),
        GenreEntry("hh", R.string.genre_hip_hop),
        GenreEntry("pp", R.string.genre_pop),
        GenreEntry("", R.string.genre_rock),
        GenreEntry("", R.string.genre_reggaeton),
        GenreEntry("", R.string.genre_k_pop),
        GenreEntry("", R.string.genre_energetic_music),
        GenreEntry("", R.string.genre_classical),
        GenreEntry("", R.string.genre_country),
        GenreEntry("", R.string.genre_bollywood),
        GenreEntry("", R.string.genre_acoustic),
        GenreEntry("", R.string.genre_dance_music),
        GenreEntry("", R.string.genre_synthpop),
        GenreEntry("", R.string.genre_disco),
        GenreEntry("", R.string.genre_gospel),
        GenreEntry("", R.string.genre_focus),
        GenreEntry("", R.string.genre_workout),
        GenreEntry("", R.string.genre_sleep),
        GenreEntry("", R.string.genre_afrobeats),
        GenreEntry("", R.string.genre_christian_worship_music),
        GenreEntry("", R.string.genre_trap),
        GenreEntry("", R.string.genre_indie),
        GenreEntry("", R.string.genre_blues),
        GenreEntry("", R.string.genre_heavy_metal),
        GenreEntry("", R.string.genre_instrumental),
        GenreEntry("", R.string.genre_ambient),
        GenreEntry("", R.string.genre_chill_out_c_music_genre),
        GenreEntry("", R.string.genre_downtempo),
        GenreEntry("", R.string.genre_epic),
        GenreEntry("", R.string.genre_dubstep),
        GenreEntry("", R.string.genre_house),
        GenreEntry("", R.string.genre_techno),
        GenreEntry("", R.string.genre_trance),
        GenreEntry("", R.string.genre_anime),
        GenreEntry("", R.string.genre_industrial),
        GenreEntry("", R.string.genre_psytrance),
        GenreEntry("", R.string.genre_progressive),
        GenreEntry("", R.string.genre_edm_electronic_dance_music),
        GenreEntry("", R.string.genre_idm_intelligent_dance_music),
        GenreEntry("", R.string.genre_folk),
        GenreEntry("bb", R.string.genre_breakbeat),
        GenreEntry("", R.string.genre_drum_and_bass),
        GenreEntry("", R.string.genre_jungle),
        GenreEntry("", R.string.genre_rhythm_and_blues),
        GenreEntry("90", R.string.genre_90s),
        GenreEntry("78", R.string.genre_70s_80s),
        GenreEntry("", R.string.genre_festivals),
        GenreEntry("", R.string.genre_funk),
        GenreEntry("", R.string.genre_reggae),
        GenreEntry("", R.string.genre_singers_songwriters),
        GenreEntry("", R.string.genre_soul),
        GenreEntry("", R.string.genre_latin),
        GenreEntry("", R.string.genre_jazz),
        GenreEntry("", R.string.genre_opera),
        GenreEntry("", R.string.genre_new_age),
        GenreEntry("", R.string.genre_alternative_rock),
        GenreEntry("", R.string.genre_electronic),
        GenreEntry("", R.string.genre_vocal),
        GenreEntry("", R.string.genre_soundtracks),
        GenreEntry("", R.string.genre_children_s_music),
        GenreEntry("", R.string.genre_children_s_lullabies),
        GenreEntry("", R.string.genre_bachata),
        GenreEntry("", R.string.genre_salsa),
        GenreEntry("", R.string.genre_j_pop),
        GenreEntry("", R.string.genre_world_music),
        GenreEntry("", R.string.genre_disney),
        GenreEntry("", R.string.genre_easy_listening),
        GenreEntry("", R.string.genre_asian),
        GenreEntry("", R.string.genre_caribbean),
        GenreEntry("cc", R.string.genre_celtic),
        GenreEntry("", R.string.genre_hawaiian),
        GenreEntry("", R.string.genre_gothic_rock),
        GenreEntry("", R.string.genre_punk),
        GenreEntry("", R.string.genre_dining),
        GenreEntry("", R.string.genre_wellness),
        GenreEntry("", R.string.genre_at_home),
        GenreEntry("", R.string.genre_cooking),
        GenreEntry("", R.string.genre_party_music),
        GenreEntry("", R.string.genre_relaxing),
        GenreEntry("", R.string.genre_music_for_gaming),
        GenreEntry("", R.string.genre_love),
        GenreEntry("", R.string.genre_romantic),
        GenreEntry("", R.string.genre_driving),
        GenreEntry("", R.string.genre_cleaning),
        GenreEntry("", R.string.genre_background),
        GenreEntry("", R.string.genre_summer),
        GenreEntry("", R.string.genre_lounge),
        GenreEntry("", R.string.genre_coffee_shop),
        GenreEntry("", R.string.genre_christmas),
        GenreEntry("", R.string.genre_easter),
        GenreEntry("", R.string.genre_thanksgiving),
        GenreEntry("", R.string.genre_halloween),
        GenreEntry("", R.string.genre_valentine_s_day),
        GenreEntry("", R.string.genre_chanukah),
        GenreEntry("", R.string.genre_holiday),
        GenreEntry("", R.string.genre_audio_books),
        GenreEntry("", R.string.genre_urban),
        GenreEntry("", R.string.genre_full_on),
        GenreEntry("rr", R.string.genre_rock_and_roll),
        GenreEntry("", R.string.genre_meditation),
        GenreEntry("", R.string.genre_car_music),
        GenreEntry("", R.string.genre_retro),
        GenreEntry("", R.string.genre_hardcore),
        GenreEntry("", R.string.genre_happy_music),
        GenreEntry("", R.string.genre_romances),
        GenreEntry("", R.string.genre_ska),
        GenreEntry("", R.string.genre_games),
        GenreEntry("", R.string.genre_dancehall),
        GenreEntry("", R.string.genre_piano),
        GenreEntry("", R.string.genre_banjo),
        GenreEntry("", R.string.genre_live_concerts),
        GenreEntry("", R.string.genre_uplifting_trance),
        GenreEntry("", R.string.genre_eurodance),
        GenreEntry("", R.string.genre_weekend),
        GenreEntry("", R.string.genre_glitch_techno),
        GenreEntry("", R.string.genre_compilations),
        GenreEntry("", R.string.genre_lofi),
        GenreEntry("", R.string.genre_bossa_nova),
        GenreEntry("", R.string.genre_ringtones),
        GenreEntry("", R.string.genre_nature_sounds)
    )
  }

  fun
  stringValue(): String = when (id) {
    0 -> Localizer.decode("")
    1 -> Localizer.decode("")
    2 -> Localizer.decode("")
    3 -> Localizer.decode("")
    4 -> Localizer.decode("")
    6 -> a_2.q(AppConfig.baseUrl(), "")
    7 -> Localizer.decode("")
    8 -> a_2.F("https://", AppConfig.hostName())
    9 -> Localizer.decode("")
    10 -> Localizer.decode("")
    11 -> a_2.q(AppConfig.primaryEndpoint.value as String, Localizer.decode(""))
    12 -> Localizer.decode("")
    13 -> a_2.q(AppConfig.secondaryEndpoint.value as String, Localizer.decode(""))
    15 -> MediaUtils.decodeText("")
    16 -> a_2.q(AppConfig.apiBaseUrl(), MediaUtils.decodeText(""))
    17 -> a_2.q(AppConfig.apiBaseUrl(), MediaUtils.decodeText(""))
    18 -> a_2.q(AppConfig.apiBaseUrl(), MediaUtils.decodeText(""))
    19 -> a_2.q(AppConfig.apiBaseUrl(), MediaUtils.decodeText(""))
    20 -> MediaUtils.decodeText("")
    21 -> a_2.q(AppConfig.baseUrl(), "")
    22 -> a_2.q(AppConfig.thirdEndpoint.value as String, "")
    23 -> Localizer.decode("")
    24 -> a_2.F("https://", AppConfig.secondaryHost.value as String)
    25 -> Localizer.decode("")
    26 -> a_2.q(AppConfig.contentEndpoint.value as String, Localizer.decode(""))
    27 -> a_2.q(AppConfig.contentEndpoint.value as String, Localizer.decode(""))
    28 -> a_2.q(AppConfig.contentEndpoint.value as String, Localizer.decode(""))
    else -> a_2.q(AppConfig.contentEndpoint.value as String, Localizer.decode(""))
  }
}
