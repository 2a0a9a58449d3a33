package app.alerts

/**
 * One row of a list adapter; viewType is what getItemViewType returns for the row.
 */
class QueueEntry(@JvmField val viewType: Int)
