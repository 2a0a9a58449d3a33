/*
 * Holds one optional piece of text content.
 */
package com.at.ui.chat

data class Delta(val content: String?)
