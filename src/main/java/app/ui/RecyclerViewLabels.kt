package app.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * The label RecyclerView adds to its exception messages: the view, its adapter, its layout
 * manager and its context.
 */
fun RecyclerView.exceptionLabel(): String =
    " " + this + ", adapter:" + adapter + ", layout:" + layoutManager + ", context:" + context
