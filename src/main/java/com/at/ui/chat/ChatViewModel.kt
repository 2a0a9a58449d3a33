/*
 * Holds the chat messages as LiveData, starting with one assistant intro message. The intro is
 * ChatActivity.introText when set; otherwise each new ViewModel picks one of six intro strings at
 * random. ChatActivity observes the list and shows it after its prompt rows.
 */
package com.at.ui.chat

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import atradio.app.R

import app.chat.AssistantMessage
import app.chat.ChatMessage
import app.chat.ChatRepository

class ChatViewModel(
    val repository: ChatRepository,
    application: Context
) : ViewModel() {

    val messages: MutableLiveData<MutableList<ChatMessage>>

    init {
        val intro =
            ChatActivity.introText.ifEmpty { arrayOf(
                R.string.intro_1,
                R.string.intro_2,
                R.string.intro_3,
                R.string.intro_4,
                R.string.intro_5,
                R.string.intro_6
            ).random().let { application.getString(it) } }
        messages = MutableLiveData<MutableList<ChatMessage>>(
            mutableListOf(
                AssistantMessage(intro)
            )
        )
    }
}
