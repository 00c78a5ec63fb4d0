/*
 * Shows a ViewPager2 of CMS item detail pages and passes the pages' callbacks (image clicks,
 * favourites, scroll, next/previous) on to the host activity. The host must implement
 * OnGetCMSListListener before onCreateView runs, because the adapter reads the list only once,
 * when the view is built. positionSelected is the shared state: it starts from the arguments or
 * saved state, the page callback updates it, and it is used to find live pages by the
 * "f<position>" tag that FragmentStateAdapter gives them. onDetach drops the listeners, the
 * adapter and the page callback.
 */
package com.ue.projects.expansion.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.ue.projects.expansion.R
import com.ue.projects.expansion.analitica.EXFabricTracker
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecmsparser.datatypes.CMSList
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment

class CMSPagerFragment
    : UEBaseFragment(),
        UECMSItemDetailFragment.OnUECMSItemDetailListener,
        AlbumDetailFragment.OnAlbumDetailListener,
        NoticiaDetailFragment.OnNoticiaDetailListener {

    private var mPageChangeListener: ViewPager2.OnPageChangeCallback? = null

    private var idSection: String? = null
    // Keeps NO_DEF_POSITION only if onCreate finds no arguments and no saved state; Bundle.getInt
    // returns 0 when the key is absent.
    var positionSelected: Int = NO_DEF_POSITION
    private var mPagerAdapter: CMSPagerAdapter? = null
    private var mViewPager: ViewPager2? = null

    // Set in onAttach only if the host implements the interface; while it is null, every forwarded
    // callback does nothing.
    private var mListener: OnCMSPagerListener? = null
    // While this is null, the adapter gets a null list and the pager shows zero pages.
    private var mOnGetCMSListListener: OnGetCMSListListener? = null

    interface OnCMSPagerListener {
        fun reloadAllData()
        fun onNoticiaScroll(totalScroll: Int, oldScroll: Int, contentTop: Int, cmsItem: CMSItem?)
        fun onPageSelected(position: Int)
        fun onCMSItemFavClicked(cmsItem: CMSItem, jsonData: String)
        fun onNoticiaImageClick(image: View, multimediaImagen: MultimediaImage)
        fun onScrollEnd()
        fun getFullscreenContainer(): ViewGroup?
    }

    interface OnGetCMSListListener {
        fun getCMSList(): CMSList?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            positionSelected = it.getInt(ARG_INITIAL_POSITION)
            idSection = it.getString(ARG_ID_SECTION)
        }

        // Saved state is read after the arguments, so after recreation the pager returns to the
        // page that was on screen, not the starting one.
        savedInstanceState?.let {
            positionSelected = it.getInt(ARG_INITIAL_POSITION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_noticias_pager, container, false)

        mViewPager = view.findViewById(R.id.noticias_view_pager)
        // A null section id is passed to the adapter as an empty string.
        mPagerAdapter = CMSPagerAdapter(this, mOnGetCMSListListener?.getCMSList(), this.idSection ?: "")

        mViewPager?.adapter = mPagerAdapter
        mViewPager?.setCurrentItem(positionSelected, false)
        mViewPager?.offscreenPageLimit = 1

        mPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Sends the analytics event only when the page really changes. For example, with
            // positionSelected 2, selecting 3 tracks once, while a report of 2 itself does not.
            override fun onPageSelected(position: Int) {
                if (positionSelected != position) {
                    //We are only interested when changing the noticia article
                    val device = resources.getString(R.string.fabric_device_type)
                    EXFabricTracker.trackFabricNoticiasCustomEvent(1, device)
                }
                positionSelected = position
                mListener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        mViewPager?.registerOnPageChangeCallback(mPageChangeListener!!)

        return view
    }

    // Saves the pager's currentItem under the same key that onCreate reads back.
    override fun onSaveInstanceState(outState: Bundle) {
        mViewPager?.let {
            outState.putInt(ARG_INITIAL_POSITION, it.currentItem)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCMSPagerListener) {
            mListener = context
        }
        if (context is OnGetCMSListListener) {
            mOnGetCMSListListener = context
        }
    }

    // The pager view reference is kept here, but the callback is removed so it cannot call into
    // this detached fragment.
    override fun onDetach() {
        mListener = null
        mOnGetCMSListListener = null
        mPagerAdapter = null

        mPageChangeListener?.let {
            mViewPager?.unregisterOnPageChangeCallback(it)
        }
        mPageChangeListener = null

        super.onDetach()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        /*
         * Once the pager has been laid out, tell the current page that it became active
         */
        mOnGetCMSListListener?.getCMSList()?.let {
            // Posting delays the work until after the pager has laid out its pages. The list and
            // adapter are checked again because the fragment may detach before the posted code
            // runs.
            mViewPager!!.post {
                mPagerAdapter?.let {
                    if (mOnGetCMSListListener?.getCMSList() != null) {
                        val currentFragment = childFragmentManager.findFragmentByTag("f$positionSelected")
                        if (currentFragment is UECMSItemDetailFragment) {
                            currentFragment.fragmentBecomeActive(idSection)
                        }
                    }
                }
            }
        }

        super.onViewStateRestored(savedInstanceState)
    }

    fun getCurrentFragment(): Fragment? {
        return mPagerAdapter?.createFragment(positionSelected)
    }

    // Resizes the current page and its two neighbours, which offscreenPageLimit 1 keeps alive, and
    // reloads comments on news pages.
    fun changeFontSize(newSize: Int) {
        mPagerAdapter?.let {
            //First we get the current fragment
            val currentFragment = childFragmentManager.findFragmentByTag("f$positionSelected")

            if (currentFragment is UECMSItemDetailFragment) {
                currentFragment.changeFontSize(newSize)
                if (currentFragment is NoticiaDetailFragment) {
                    currentFragment.getComments()
                }
            }

            // Holds the last valid index, or -1 with no list, so the next page is skipped. With 5
            // items, size is 4 and position 4 has no next page.
            val size = mOnGetCMSListListener?.getCMSList()?.let { it.size() - 1 } ?: -1

            //Then we get the following (if exists)
            if (positionSelected < size) {
                val currentFragment2 = childFragmentManager.findFragmentByTag("f" + (positionSelected + 1))

                if (currentFragment2 is UECMSItemDetailFragment) {
                    currentFragment2.changeFontSize(newSize)
                    if (currentFragment2 is NoticiaDetailFragment) {
                        currentFragment2.getComments()
                    }
                }
            }

            //And finally we get the previous (if exists)
            if (positionSelected > 0) {
                val currentFragment3 = childFragmentManager.findFragmentByTag("f" + (positionSelected - 1))

                if (currentFragment3 is UECMSItemDetailFragment) {
                    currentFragment3.changeFontSize(newSize)
                    if (currentFragment3 is NoticiaDetailFragment) {
                        currentFragment3.getComments()
                    }
                }
            }
        }
    }

    //Item detail specific methods

    override fun onAlbumImageClick(view: View, multimediaImagen: MultimediaImage) {
        mListener?.onNoticiaImageClick(view, multimediaImagen)
    }

    override fun onNoticiaImageClick(view: View, multimediaImagen: MultimediaImage) {
        mListener?.onNoticiaImageClick(view, multimediaImagen)
    }

    // Does nothing when position is the current page; otherwise it smooth-scrolls there. Each
    // branch has the same effect: moving to an adjacent page or jumping to a farther one.
    fun onNewNoticiaDetailClick(position: Int) {
        mViewPager?.let {
            val currentIndex = it.currentItem
            if (position == currentIndex + 1) {
                it.setCurrentItem(currentIndex + 1, true)
            } else if (position == currentIndex - 1) {
                it.setCurrentItem(currentIndex - 1, true)
            } else if(position != currentIndex) {
                it.setCurrentItem(position, true)
            }
        }
    }

    override fun onAlbumFavClick(cmsItem: CMSItem, jsonData: String) {
        mListener?.onCMSItemFavClicked(cmsItem, jsonData)
    }

    override fun onNoticiaFavClick(cmsItem: CMSItem, jsonData: String) {
        mListener?.onCMSItemFavClicked(cmsItem, jsonData)
    }

    override fun getFullscreenContainer(): ViewGroup? {
        return mListener?.getFullscreenContainer()
    }

    // The listener gets the new index at once; the page callback reports it again once the pager
    // actually changes page.
    override fun onNextClick() {
        mViewPager?.let {
            val currentPosition = it.currentItem + 1
            it.setCurrentItem(currentPosition, true)
            mListener?.onPageSelected(currentPosition)
        }
    }

    override fun onPreviousClick() {
        mViewPager?.let {
            val currentPosition = it.currentItem - 1
            it.setCurrentItem(currentPosition, true)
            mListener?.onPageSelected(currentPosition)
        }
    }

    override fun onNoticiaScroll(totalScroll: Int, oldScroll: Int, contentTop: Int, cmsItem: CMSItem) {
        mListener?.onNoticiaScroll(totalScroll, oldScroll, contentTop, cmsItem)
    }

    override fun onScrollEnd() {
        mListener?.onScrollEnd()
    }

    override fun reloadAllData() {
        mListener?.reloadAllData()
    }

    companion object {

        /**
         * Used for positionSelected before any position has been read.
         */
        const val NO_DEF_POSITION = -1
        /**
         * The same key holds both the starting position argument and the saved current page.
         */
        private const val ARG_INITIAL_POSITION = "noticiasinitialposition"
        private const val ARG_ID_SECTION = "menuItem"

        /**
         * Stores the starting page and section id as arguments, so they survive when the system
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(initialPosition: Int, idSection: String?): CMSPagerFragment {
            val fragment = CMSPagerFragment()
            val args = Bundle()
            args.putInt(ARG_INITIAL_POSITION, initialPosition)
            args.putString(ARG_ID_SECTION, idSection)
            fragment.arguments = args
            return fragment
        }
    }
}
