package app.media.playlist

/**
 * Posted when the player starts playing.
 */
class PlayEvent
