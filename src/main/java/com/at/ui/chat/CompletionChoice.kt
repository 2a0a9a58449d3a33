/*
 * Carries one choice's Delta, which may be null.
 */
package com.at.ui.chat

data class CompletionChoice(
    val delta: Delta?
)
