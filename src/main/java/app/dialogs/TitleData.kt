/*
 * A list row: the displayed title, a data tag, and an id that defaults to -1.
 */
package app.dialogs

class TitleData (
    val title: String,
    val data: String,
    val id: Long = -1
) {

}
