package com.at.ui.themes

import android.os.Bundle
import app.audio.util.AppUtil
import app.chat.Flags
import app.media3.applyLightOrDarkTheme
import app.media3.setupToolbar
import atradio.app.R

/**
 * The themes screen: a grid of the built-in, remote and custom themes ([ThemeFragment]). Its view
 * models come from the app's components, through [Flags].
 */
class ThemesActivity : Flags() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLightOrDarkTheme()
        setContentView(R.layout.activity_themes)
        setupToolbar()
        setTitle(R.string.themes)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.themes_fragment_container, ThemeFragment())
                .commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }
}
