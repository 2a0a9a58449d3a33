/*
 * Pairs a role string with its text content.
 */
package com.at.ui.chat

data class Message(val role: String, val content: String)
