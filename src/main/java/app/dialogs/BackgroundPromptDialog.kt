/*
 * Shows a prompt with an image and an allow control. The window's title is dropped and its
 * background made transparent in onCreateView, before the dialog gets its content, so only the
 * layout's own drawing shows. Glide loads the image into bp_icon, caching it on disk and showing
 * an empty placeholder meanwhile. A click on bp_allow goes to a c_2 built with this dialog and 7.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import atradio.app.R
import com.applovin.impl.a.a.c_2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class BackgroundPromptDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = inflater.inflate(R.layout.background_prompt_view, container, false)

        Glide.with(this)
                .load(R.drawable.free_music_download_at_player)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.empty)
                .dontAnimate()
                .into(view.findViewById<ImageView>(R.id.bp_icon))

        view.findViewById<TextView>(R.id.bp_allow).setOnClickListener(
                c_2(this, 7)
        )

        return view
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
