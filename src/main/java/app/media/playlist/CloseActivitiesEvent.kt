package app.media.playlist

/**
 * Posted on the EventBus to close the secondary screens (settings) that are started.
 */
class CloseActivitiesEvent
