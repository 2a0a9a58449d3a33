package player.ui

/**
 * The player screen update posted after a list starts playing; callers that post it late name it
 * so.
 */
typealias DelayedAction = PlayerUiAction
