package app.chat

/**
 * Receives the clicks on the chat's rows.
 */
interface ChatListener {

    /** A track line of an answer, "artist" - title, was tapped. */
    fun updateRecommended(artist: String, title: String)

    /** A suggested question was tapped. */
    fun sendQuestion(question: PromptMessage)
}
