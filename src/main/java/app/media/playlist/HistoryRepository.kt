package app.media.playlist

/**
 * Posted sticky after the search history or the watch history has been cleared.
 */
class HistoryRepository
