/*
 * Holds one Message as a single choice.
 */
package com.at.ui.chat

data class Choice(val message: Message)
