/*
 * Turns a tap on path segment index into a full path and passes it to the adapter's callback. It
 * joins segments 0 through index and adds a slash after each segment except the last when that
 * segment lacks one. For example, ["storage/", "emulated", "0"] with index 1 gives
 * "storage/emulated".
 */
package app.browse

import android.view.View

class PathClickListener(private val owner: HorizontalListAdapter, private val paths: List<CharSequence>, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val callback = owner.callback
        val pathSubList = paths.subList(0, index + 1)
        val sb = StringBuilder()
        if (pathSubList.isNotEmpty()) {
            val lastPath = pathSubList[pathSubList.size - 1]
            for ((i, path) in pathSubList.withIndex()) {
                val pathWithSlash = if (path[path.length - 1] != '/' && i != pathSubList.size - 1) {
                    "$path/"
                } else path
                sb.append(pathWithSlash)
            }
        }
        callback?.invoke(sb.toString())
    }
}
