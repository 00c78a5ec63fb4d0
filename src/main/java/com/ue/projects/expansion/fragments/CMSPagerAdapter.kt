/*
 * Builds one detail page per entry of a CMSList for a ViewPager2, picking the fragment class from
 * the item's kind and passing it the titles of the neighbouring items. A missing list gives zero
 * pages, and a missing item falls back to an empty NoticiaDetailFragment.
 */
package com.ue.projects.expansion.fragments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecmsparser.datatypes.CMSList
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem

class CMSPagerAdapter(fragment: Fragment, private val mCMSList: CMSList?, private val idSection: String) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        mCMSList?.let { cmsList ->
            val fragment: Fragment

            val item = mCMSList.get(position)

            // Position 0 has no previous item, so its title is passed as null.
            val previous: CMSItem?
            if (position > 0)
                previous = mCMSList.get(position - 1)
            else
                previous = null

            // Only positions below size - 1 have a next item; with 3 items, position 2 fails 2 < 2
            // and gets null.
            val next: CMSItem?
            if (position < mCMSList.size() - 1)
                next = mCMSList.get(position + 1)
            else
                next = null

            // The redirect check comes first, so a redirect item opens RedireccionDetailFragment
            // even if it is also a NoticiaItem or AlbumItem.
            item?.let { cmsItem ->
                if (cmsItem.isRedireccion()) {
                    fragment = RedireccionDetailFragment.newInstance(cmsItem, cmsItem.linkRedireccion, next?.titulo, previous?.titulo, false, idSection, null)

                } else if (cmsItem is NoticiaItem) {
                    fragment = NoticiaDetailFragment.newInstance(cmsItem, next?.titulo, previous?.titulo, false, idSection, null)

                } else if (cmsItem is AlbumItem) {
                    fragment = AlbumDetailFragment.newInstance(cmsItem, next?.titulo, previous?.titulo, false, idSection, null)

                } else {
                    // Any other item kind gets a fragment built without arguments.
                    fragment = NoticiaDetailFragment()
                }
                return fragment
            }

        }
        return NoticiaDetailFragment()
    }
    /**
     * A null list reports 0 pages, so the pager never asks createFragment for a position.
     */
    override fun getItemCount(): Int {
        return mCMSList?.let { cmsList ->
            cmsList.size()
        } ?: 0
    }
}
