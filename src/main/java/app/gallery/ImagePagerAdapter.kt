/*
 * Feeds a ViewPager one zoomable image page per list item, casting each item to ImageLoad and
 * loading its url through ImageLoader. instantiateItem inflates and adds a fresh page view and
 * returns that view as the page key. isViewFromObject and destroyItem then receive that same view.
 * setItems replaces the list that getCount and instantiateItem read.
 */
package app.gallery

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.o_2
import com.zoho.livechat.android.ui.customviews.ZoomableImageView

import images.ImageLoader
import models.ImageLoad

class ImagePagerAdapter(private val activity: Activity, private var items: List<*>) : PagerAdapter() {
    private var inflater: LayoutInflater? = null

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The item is the view returned by instantiateItem, so this cast needs the inflated layout
        // root to be a LinearLayout.
        container.removeView(item as LinearLayout)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater?.inflate(o_2.l, container, false)
        val imageView = view?.findViewById<ZoomableImageView>(n_2.v)
        imageView?.scaleType = ImageView.ScaleType.MATRIX
        imageView?.resetZoom()
        // The list is untyped, so any element that is not an ImageLoad throws ClassCastException
        // here.
        val imageLoad = items[position] as ImageLoad
        imageView?.let {
            ImageLoader.loadImage(
                it,
                imageLoad.url
            )
        }
        container.addView(view)
        // This view is the key that isViewFromObject compares against and destroyItem later
        // removes.
        return view!!
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (view == `object`)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {}

    fun setItems(messagesList: List<*>) {
        items = messagesList
    }


}
