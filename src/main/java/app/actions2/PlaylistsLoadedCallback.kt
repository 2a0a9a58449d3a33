package app.actions2

import kotlinx.coroutines.launch
import android.widget.Toast
import app.alerts.DialogHelper
import atradio.app.R
import com.at.MainActivity
import java.util.ArrayList

class PlaylistsLoadedCallback(private val activity: MainActivity) : (ArrayList<*>) -> Unit {
    override fun invoke(listResult: ArrayList<*>) {
        // An empty result is treated as a failed load; otherwise the list is passed on to
        // LoadPlaylistsCoroutine.
        if (listResult.isEmpty()) {
            DialogHelper.postToastRes(activity, R.string.error_loading_playlists, Toast.LENGTH_LONG)
        } else {
            e2.i_2.u(activity).launch(block = LoadPlaylistsCoroutine(activity, listResult, null))
        }
    }
}
