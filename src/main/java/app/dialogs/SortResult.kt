/*
 * Carries the chosen sort code back to the dialog's caller.
 */
package app.dialogs

class SortResult {
    var sortOption = 0
}
