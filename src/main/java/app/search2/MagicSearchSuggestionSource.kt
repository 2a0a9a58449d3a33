/*
 * Turns a chosen style into a chat request for songs like the currently playing track but in that
 * style, and opens the chat on the main activity. The default suggestions are built from the given
 * categories, and each title is either literal text or a resource string. Nothing is sent when the
 * text is empty or the activity is missing, destroyed or finishing.
 */
package app.search2

import app.actions2.PlaybackController
import app.feed2.PlaylistParsers
import app.media3.ImageTitlePair
import app.media3.MediaTextUtils
import app.playlist.Playlist
import atradio.app.R
import com.at.BaseApplication

class MagicSearchSuggestionSource(val categories: List<ImageTitlePair>) : SearchSuggestionSource {

    override val hint: String
        get() = (BaseApplication.mainActivity?.getString(R.string.similar_having) ?: "").toString()

    override fun isLocal() = true

    override fun onSubmit(text: String, p: Playlist?) {
        if (text.length > 0) {
            val activity = BaseApplication.mainActivity
            // The activity is checked before it is used to build strings and open the chat.
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                val track = PlaybackController.getCurrentTrack()
                // The track is described as "title" - artist before MediaTextUtils.cleanTitle is
                // applied.
                var trackTitle = MediaTextUtils.cleanTitle("\"${track.title}\" - ${track.artist}", false)
                // nothing real is playing: ask for a generic kind of music instead
                if (trackTitle.contains("AT Player")) {
                    // One of eleven entries is picked at random; best_holiday_music is listed
                    // twice, so it comes up with a chance of 2 in 11.
                    trackTitle = activity.getString(arrayOf(R.string.popular_music, R.string.genre_energetic_music, R.string.genre_happy_music, R.string.holiday_music, R.string.best_holiday_music, R.string.top_music, R.string.best_holiday_music, R.string.best_music, R.string.top_hits, R.string.top_charts, R.string.best_choice).random())
                }

                // The request reads as give_me_songs, the track description, but_in_style and the
                // user's text, each joined by single spaces.
                val introMessage = StringBuilder()
                    .append(BaseApplication.mainActivity?.getString(R.string.give_me_songs))
                    .append(" ")
                    .append(trackTitle)
                    .append(" ")
                    .append(BaseApplication.mainActivity?.getString(R.string.but_in_style_c_give_music_in_specified_style))
                    .append(" ")
                    .append(text)
                    .toString()

                // The raw string is passed through trimCommonIndent before it reaches openChat,
                // and intro_magic_search goes along as the second argument.
                activity.openChat(
                    PlaylistParsers.trimCommonIndent(
                        """
                $introMessage                  
            """
                    ),
                    activity.getString(R.string.intro_magic_search)
                )
            }
        }
    }

    override suspend fun loadDefaultSuggestions(): MutableList<KeywordItem> {
        return categories.map {
            // A count of -1 marks a literal title, for example a pair with count -1 and title
            // "Rock" shows "Rock"; any other count is read as a resource id through getText.
            val title = if (it.count == -1) it.title else BaseApplication.mainActivity?.getText(it.count)
                .toString()
            KeywordItem(
                title, type = SuggestionType.SUGGESTION,
                thumbnail = it.image
            )
        }.toMutableList()
    }
}
