package app.alerts

import android.content.DialogInterface
import android.view.KeyEvent
import android.webkit.WebView

/**
 * Back in the web page dialog goes back in [webView]'s history, and closes [dialog] once there is
 * no page to go back to.
 */
class WebViewKeyListener(private val webView: WebView, private val dialog: DialogInterface) : DialogInterface.OnKeyListener {

    override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) webView.goBack() else dialog.dismiss()
        }
        return true
    }
}
