/*
 * Feeds the theme screen one MediatorLiveData built from two coroutine sources, one driven by
 * ThemeCollector and one by ThemeRefresher. Each source is registered with its own
 * ThemeLiveDataMerger, tagged 0 or 1, which receives the mediator and both sources.
 */
package com.at.ui.themes

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.themes.ThemeCollector
import app.themes.ThemeLiveDataMerger
import app.themes.ThemeRefresher
import app.themes.ThemeRepository

class ThemeViewModel(
    val repository: ThemeRepository
) : ViewModel() {

    val mediator = MediatorLiveData<Any?>()

    init {
        // liveData blocks start only once the mediator has an active observer.
        val source1 = liveData<Any?> { ThemeCollector(this@ThemeViewModel).collect(this) }
        val source2 = liveData<Any?> { ThemeRefresher(this@ThemeViewModel).refresh(this) }

        mediator.addSource(source1, ThemeLiveDataMerger(mediator, source1, source2, 0))
        mediator.addSource(source2, ThemeLiveDataMerger(mediator, source1, source2, 1))
    }
}
