package app.events

/** Posted on the event bus after a bookmark was added from the lyrics/player controls. */
class LyricsEvent
