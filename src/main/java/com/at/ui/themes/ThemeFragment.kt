/*
 * Shows the theme choices in a two-column grid and lets the user pick an image for a custom theme.
 * onCreate registers the image-picker launcher. onCreateView sets up the RecyclerView, its adapter
 * and its spacing, then observes the view model's mediator and replaces the adapter's list on each
 * emission.
 */
package com.at.ui.themes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.themes.BaseFragment
import app.themes.GridSpacingDecoration
import app.themes.ThemeAdapter
import app.themes.ThemeOption
import app.callbacks.TaggedCallback
import atradio.app.R

class ThemeFragment: BaseFragment() {

    /**
     * Column count: a value of 1 or less switches the list to a single-column LinearLayoutManager.
     */
    val spanCount = 2
    val viewModel: ThemeViewModel by viewModels()

    lateinit var launchFileSelectorActivity: ActivityResultLauncher<Intent>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because registration must happen before the fragment is started.
        // The picked image is taken by TaggedCallback, which makes it the custom theme.
        launchFileSelectorActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { TaggedCallback(this, 0).onActivityResult(it) }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.theme_recycler, container, false)
        // If the layout root is not a RecyclerView, it is returned unconfigured and no observer is
        // attached.
        if (view is RecyclerView) {
            view.layoutManager = if (spanCount <= 1) LinearLayoutManager(view.context) else GridLayoutManager(view.context, spanCount)
            // The host activity must be a ThemesActivity, or this cast throws.
            val adapter = ThemeAdapter(
                activity as ThemesActivity,
                this
            )
            view.adapter = adapter
            val edgeSpacing = view.resources.getDimensionPixelSize(R.dimen.forty_two_dp)
            view.addItemDecoration(GridSpacingDecoration(spanCount, edgeSpacing))
            // Observing with viewLifecycleOwner stops updates when the view is destroyed, and a
            // recreated view does not stack a second observer.
            viewModel.mediator.observe(viewLifecycleOwner) { items ->
                adapter.items.clear()
                // Each emission must be a List, and only its ThemeOption elements are kept.
                adapter.items.addAll((items as List<*>).filterIsInstance<ThemeOption>())
                adapter.notifyDataSetChanged()
            }
        }
        return view
    }
}
