/*
 * Publishes the given messages list to the LiveData; must run on the main thread.
 */
package app.chat

import androidx.lifecycle.MutableLiveData

class AppendMessagesLambda(
    val liveData: MutableLiveData<List<ChatMessage>>,
    val items: List<ChatMessage>,
) {
    suspend fun invoke() {
        liveData.value = items
    }
}
