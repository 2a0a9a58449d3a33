/*
 * Groups the CompletionChoice entries that arrive in one chunk.
 */
package com.at.ui.chat

data class CompletionChunk(val choices: List<CompletionChoice>)
