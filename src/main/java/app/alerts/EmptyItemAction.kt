package app.alerts

/** The item action that does nothing, given to an ItemClickSupport when its list goes away. */
@JvmField
val EmptyItemAction = RecyclerViewItemAction
