/*
 * Holds one theme's name, type, transparency level and background string as plain data.
 */
package com.at.ui.themes

data class RemoteTheme(
    val name: String,
    val type: String,
    val transparency: Int,
    val background: String
)
