package app.feed

import app.artwork.HomeFragment
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track
import app.feed2.CacheLoader
import app.media3.AppConfig
import app.media3.HolidayUtils

import atradio.app.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedsLoader(val host : CarouselAdapter) {
    /**
     * Resulting order: top hits at 0, trending at 1, the holiday entry at 2 when there is one,
     * reggaeton and hip hop near the front, then fixed genres, with "more" always last.
     */
    suspend fun load(): Any? {
        val mediaItem = Playlist()
        val context = host.fragment.context
        // Without a context the cache load is skipped and only the tracks Playlist() starts with
        // are used.
        if (context != null)
            withContext(Dispatchers.IO, CacheLoader(context, mediaItem, PlaylistHelper.getChartUrl(), ""))
        val tracks = mediaItem.tracks.toMutableList()
        tracks.add(0, PlaylistHelper.createTrack(R.string.top_hits, "", "top_by_country",
                AppConfig.getPlaylistItemsUrl(AppConfig.topHitsKey())))
        tracks.add(1, PlaylistHelper.createTrack(R.string.trending, "", "trending_by_country",
                AppConfig.getPlaylistItemsUrl(AppConfig.trendingKey())))
        // add(3) needs at least 3 entries; smaller lists get reggaeton appended instead.
        if (tracks.size > 3)
            tracks.add(3, PlaylistHelper.createTrack(R.string.genre_reggaeton, AppConfig.reggaetonUrl.value, "",
                    HomeFragment.bannerImageUrls.random()))
        else
            tracks.add(PlaylistHelper.createTrack(R.string.genre_reggaeton, AppConfig.reggaetonUrl.value, "",
                    HomeFragment.bannerImageUrls.random()))
        // Only indices 1 to 4 pick a holiday entry; any other value gives an empty Track(), which
        // the title check below leaves out.
        val holidayMedia: Track = when (HolidayUtils.currentSeasonIndex()) {
            1 -> {
                PlaylistHelper.createTrack(R.string.genre_halloween,
                        AppConfig.halloweenUrl.value, "", HomeFragment.fifthSection.value
                        .random()
                )
            }
            2 -> {
                PlaylistHelper.createTrack(R.string.genre_christmas,
                        AppConfig.christmasUrl.value, "", HomeFragment.fourthSection.value
                        .random()
                )
            }
            4 -> {
                PlaylistHelper.createTrack(R.string.genre_christmas,
                        AppConfig.newYearUrl.value, "", HomeFragment.fourthSection.value
                        .random()
                )
            }
            3 -> {
                PlaylistHelper.createTrack(R.string.genre_valentine_s_day,
                        AppConfig.valentineUrl.value, "", HomeFragment.sixthSection.value
                        .random()
                )
            }
            else -> Track()
        }
        // Inserting at 2 shifts everything after it by one, e.g. a reggaeton entry at 3 moves to
        // 4.
        if (holidayMedia.title.isNotEmpty() && tracks.size > 2)
            tracks.add(2, holidayMedia)
        // Example: two cached tracks plus top hits, trending and reggaeton give 5; a holiday entry
        // makes 6, so hip hop goes in at 5, otherwise it is appended.
        if (tracks.size > 5)
            tracks.add(5,
                    PlaylistHelper.createTrack(R.string.genre_hip_hop,
                            AppConfig.getGenreUrl("hh"), "", "https://images.hearthis.at/c/r/o/_/uploads/9400523/image_track/4322711/w300_h300_q70_m1580416299----cropped_1580416296743.jpg"))
        else
            tracks.add(PlaylistHelper.createTrack(R.string.genre_hip_hop,
                    AppConfig.getGenreUrl("hh"), "", "https://images.hearthis.at/c/r/o/_/uploads/9400523/image_track/4322711/w300_h300_q70_m1580416299----cropped_1580416296743.jpg"))
        tracks.add(PlaylistHelper.createTrack(R.string.genre_house, AppConfig.houseUrl.value, "", AppConfig.houseImage.value))
        tracks.add(PlaylistHelper.createTrack(R.string.genre_ambient, AppConfig.ambientUrl.value, "", AppConfig.ambientImage.value))
        tracks.add(PlaylistHelper.createTrack(R.string.genre_70s_80s, AppConfig.getGenreUrl("78"), "", AppConfig.getGenreItemUrl("78")))
        tracks.add(PlaylistHelper.createTrack(R.string.genre_k_pop, AppConfig.kPopUrl.value, "",
                HomeFragment.sponsorImageUrls.random()))
        tracks.add(PlaylistHelper.createTrack(R.string.genre_electronic, AppConfig.electronicUrl.value, "", AppConfig.electronicImage.value))
        tracks.add(PlaylistHelper.createTrack(R.string.genre_dance_music, AppConfig.danceUrl.value, "", AppConfig.danceImage.value))
        tracks.add(PlaylistHelper.createTrack(R.string.more, "", "more",
                HomeFragment.imageUrls.random()))
        // The fixed genres and "more" are always appended after the cached tracks.
        return PlaylistHelper.toPlaylistEntries(tracks)
    }
}
