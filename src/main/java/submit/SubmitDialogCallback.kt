package submit

import com.at.ui.submit.SubmitActivity

/**
 * Takes the text entered in one input dialog of the promote form: [code] names the field of
 * [activity] it fills (0 links, 1 labels, 2 BPM, 3 lyrics, 4 questions or comments, 5 first name,
 * 6 last name, 7 artist name, 8 recording title, 9 genre, 10 sub-genre, 11 mood, 12 description),
 * then the form's descriptions are refreshed.
 */
class SubmitDialogCallback(
    val activity: SubmitActivity,
    val code: Int
) : (String) -> Unit {

    override fun invoke(text: String) {
        when (code) {
            0 -> activity.link = text
            1 -> activity.labels = text
            2 -> activity.bpm = text
            3 -> activity.lyrics = text
            4 -> activity.questionsComments = text
            5 -> activity.firstName = text
            6 -> activity.lastName = text
            7 -> activity.artistName = text
            8 -> activity.recordingTitle = text
            9 -> activity.genre = text
            10 -> activity.subGenre = text
            11 -> activity.mood = text
            else -> activity.description = text
        }
        activity.refreshDescriptions()
    }
}
