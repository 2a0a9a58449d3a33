package category

/**
 * One tab of the main screen: its title and its icon. The lists in AppConstants give the tabs in
 * display order.
 */
class CategoryItem(@JvmField val titleRes: Int, @JvmField val iconRes: Int)
