package app.media.playlist

/**
 * Posted after the local library changed (a media scan found new files); the song, folder and
 * album / artist / genre pages reload their adapters.
 */
class ReloadOfflineAdaptersEvent
