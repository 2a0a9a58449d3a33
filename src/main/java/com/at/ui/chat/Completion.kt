package com.at.ui.chat

/** Represents a request for generating a completion using a chat model. */
data class Completion(
    val model: String,
    val input: String,
    val messages: List<Message>,
    val stream: Boolean
)
