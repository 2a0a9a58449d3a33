package com.at.components.slider

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.artwork.HomeFragment
import app.media3.MediaUtils
import atradio.app.R
import com.bumptech.glide.Glide

/**
 * The home screen's banner slider: a horizontal pager of images. The owner sets [PagerAdapter.fragment]
 * (images load through it) and turns the pages with [viewPager].
 */
class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The pages: each item is an image URL.
     */
    class PagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var fragment: Fragment? = null
        var items: List<String> = HomeFragment.firstSection.value.toList()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // ViewPager2 needs pages that fill it.
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val owner = fragment ?: return
            // Images load only while the fragment is alive.
            if (MediaUtils.isFragmentAlive(owner)) {
                Glide.with(owner).load(items[position]).placeholder(R.drawable.art1).centerCrop().into(holder.itemView as ImageView)
            }
        }
    }

    var viewPager: ViewPager2? = ViewPager2(context)
    var adapter: PagerAdapter? = PagerAdapter()

    init {
        viewPager?.let {
            it.adapter = adapter
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }
}
