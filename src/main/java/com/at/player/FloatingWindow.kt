package com.at.player

/** Lays the floating window out again after its sizes changed ([PlayerService.updateLayout]). */
fun PlayerService.refreshFloatingWindow(resize: Boolean) {
    updateLayout(resize)
}
