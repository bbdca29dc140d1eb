/*
 * Gives the view pager one preview fragment per wallpaper id and records, by position, the
 * fragments that are currently instantiated, so callers can reach the live page for a position.
 * changeList replaces the whole id array and asks the pager to rebuild its pages.
 */
package com.eltevel

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The pager's pages: one PhotoPreviewPageFragment per wallpaper id.
 */
class ImageSlideAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private var ids: Array<String> = emptyArray()
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only the pages the pager
     * has at the moment.
     */
    private val fragments = SparseArray<PhotoPreviewPageFragment>()

    fun changeList(list: Array<String>) {
        ids = list
        notifyDataSetChanged()
    }

    /**
     * An empty string when the position holds no wallpaper, as on an empty list.
     */
    fun getId(position: Int): String = ids.getOrElse(position) { "" }

    /**
     * The fragment the pager shows at this position.
     */
    fun getFragment(position: Int): PhotoPreviewPageFragment = fragments[position]

    override fun getItem(position: Int): Fragment = PhotoPreviewPageFragment.newInstance(ids[position])

    override fun getCount(): Int = ids.size

    /**
     * The superclass may hand back a fragment it already has instead of calling getItem; either
     * way, the fragment is recorded here.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments.put(position, it as PhotoPreviewPageFragment) }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }
}
