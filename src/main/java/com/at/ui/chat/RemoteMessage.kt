/*
 * Wraps a list of Choice values.
 */
package com.at.ui.chat

data class RemoteMessage(val choices: List<Choice>)
