package app.handlers

import androidx.fragment.app.Fragment

/**
 * Listens to a list load for the fragment that started it. kind tells the loads apart (8 is
 * the folder browser).
 */
class ProgressHandler(val owner: Fragment, val kind: Int)
