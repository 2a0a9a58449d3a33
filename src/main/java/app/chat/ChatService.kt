package app.chat

import com.at.ui.chat.Completion
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/**
 * The chat-completions service. The answer is streamed, so the body is read as it arrives.
 */
interface ChatService {

    @Streaming
    @POST("v1/chat/completions")
    fun createCompletion(@Body completion: Completion): Call<ResponseBody>
}
