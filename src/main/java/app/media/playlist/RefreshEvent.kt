package app.media.playlist

/**
 * Posted after playlists or their tracks change in the database; the playlist lists reload.
 */
class RefreshEvent
