package app.lyrics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.common.countLines
import com.at.components.options.Options

class LyricsFragment(
    lyricsArg: String,
    textColorFallback: Int
) : Fragment() {
    // the lyrics are padded with empty lines above and below
    val lyricsText = mutableStateOf("\n\n\n\n\n\n\n\n\n\n\n" + lyricsArg + "\n\n\n\n\n\n\n\n\n\n")
    val scrollPosition = mutableStateOf(0)
    val lineCount = mutableStateOf(countLines(lyricsText.value))
    val autoScroll = mutableStateOf(Options.lyricsAutoScroll)
    val textColor = mutableStateOf(Color(textColorFallback))

    /** The system re-creates the fragment with this; the copy goes, and MainActivity.onResume shows the lyrics anew. */
    constructor() : this("", android.graphics.Color.WHITE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MainActivity keeps no hold of a restored copy, so it is taken off the screen.
        if (savedInstanceState != null) parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent { LyricsScreen(this@LyricsFragment) }
    }
}
