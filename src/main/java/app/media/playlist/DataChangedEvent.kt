package app.media.playlist

/**
 * Posted after the current track was stored and made current, so the track lists redraw their
 * rows.
 */
class DataChangedEvent
