/*
 * Shows the user's saved sections as tabbed pages in a ViewPager2, or an empty view whose button
 * opens the section configuration screen. onViewCreated binds the views, gets the database and the
 * menu's section configuration, then calls loadData. loadData reads every saved row on the IO
 * dispatcher and, back on Main, switches between the empty view and the content, then calls
 * showData to build the pages and tab titles. A result carrying RESULT_CODE_CONFIG_MY_SECTION
 * reruns loadData. Analytics are sent on every resume, and Compass tracking stops on pause.
 */
package com.ue.projects.expansion.fragments.mysection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.BaseActivity
import com.ue.projects.expansion.activities.MainContainerActivity
import com.ue.projects.expansion.activities.mysection.ConfigMySectionActivity
import com.ue.projects.expansion.analitica.CompassTracker
import com.ue.projects.expansion.database.room.MySectionDatabase
import com.ue.projects.expansion.database.room.entity.MySection
import com.ue.projects.expansion.fragments.MenuItemInterface
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica
import com.ue.projects.framework.uemenu.UEMenuManager
import com.ue.projects.framework.uemenu.datatypes.MenuItem
import com.ue.projects.framework.uemenu.datatypes.MySectionConf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentMySection : Fragment(), MenuItemInterface {
    private var viewPager: ViewPager2?=null
    private var tabLayout: TabLayout?=null
    private var viewDivider: View?=null
    private var viewEmpty: View?=null
    private var viewEmptyBtn: Button?=null
    private var viewEmptyTitle: TextView?=null
    private var viewEmptyDesc: TextView?=null

    internal var viewLoading: View?=null

    internal var db: MySectionDatabase?=null

    private var menuItem: MenuItem?=null
    private var job: Job?=null

    private var mConfMySection: MySectionConf?=null

    private var mAdapter: MySectionPagerAdapter?=null

    /**
     * Page fragments shared by reference with the current adapter, which reads this list directly.
     * loadData empties it and showData refills it, so the adapter's item count changes as soon as
     * this list does.
     */
    private val listFragmentSections: MutableList<Fragment> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_section, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs only when arguments exist, which newInstance always provides. The menu item is read
        // once and kept if it is already set, then passed to the host activity.
        arguments?.apply{
            if ( menuItem==null) {
                menuItem = arguments?.getParcelable(ARG_PARAM1)
            }
            (activity as MainContainerActivity?)?.onSectionAttached(menuItem)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.my_section__tabs)
        viewDivider = view.findViewById(R.id.my_section__view__divider)
        viewPager = view.findViewById(R.id.my_section__viewpager)
        viewLoading = view.findViewById(R.id.my_section__loading)
        viewEmpty = view.findViewById(R.id.my_section__empty)

        viewEmptyBtn = view.findViewById(R.id.view_empty__btn)
        viewEmptyTitle = view.findViewById(R.id.view_empty__lb__title)
        viewEmptyDesc = view.findViewById(R.id.view_empty__lb__desc)

        configEmptyView()

        // Opens the configuration activity through the host activity with the request code from
        // the companion. The empty view is only shown when there are no saved sections.
        viewEmptyBtn?.setOnClickListener { view ->

            // Preventing multiple clicks
            Utils.preventMultiClick(view)

            activity?.apply{
                val intent = Intent(activity, ConfigMySectionActivity::class.java)
                val options: Bundle? = null
                ActivityCompat.startActivityForResult(
                    this,
                    intent,
                    REQUEST_CODE_CONFIG_MY_SECTION,
                    options)
            }

        }

        db = MySectionDatabase.getDatabase(view.context)

        // Read once per view creation and passed to the "for you" page each time showData runs.
        mConfMySection = UEMenuManager.getInstance().mySectionConf

        loadData()
    }

    private fun configEmptyView() {
        viewEmptyBtn?.visibility = View.VISIBLE
        viewEmptyTitle?.text = getString(R.string.my_section_empty_title)
        viewEmptyDesc?.text = getString(R.string.my_section_empty_description)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_CODE_CONFIG_MY_SECTION) {
            loadData()
        }
    }

    private fun loadData() {
        // The size is captured before clearing because the adapter holds this same list. After
        // clear() its count is already 0, so the old count, for example 2 pages, must be reported
        // as removed to keep the pager consistent.
        val removedCount = listFragmentSections.size
        listFragmentSections.clear()
        mAdapter?.apply{
            notifyItemRangeRemoved(0, removedCount)
        }

        viewLoading?.visibility = View.VISIBLE
        // The database read runs on IO and the view updates run on Main. The job is kept and
        // cancelled when the view is destroyed.
        job = CoroutineScope(Dispatchers.Main).launch {

            // Yields null when the database, the DAO or its result is null. That case is treated
            // the same as zero rows.
            val listSections = withContext(Dispatchers.IO) {
                db?.mySectionDao()?.getAll()?.toMutableList()
            }

            withContext(Dispatchers.Main) {

                // Null or zero rows shows the empty view and hides the tabs and pager. For
                // example, 0 rows leaves showData uncalled and only the empty view visible.
                setStateViews((listSections==null) || listSections.isEmpty())
                viewLoading?.visibility = View.GONE
                listSections?.apply {
                    if (isNotEmpty()) {
                        showData(this)
                    }
                }
            }
        }
    }

    /**
     * Shows the empty view or the content, never both. When the host is a BaseActivity, its end
     * button is also hidden while the state is empty.
     */
    internal fun setStateViews(isEmpty:Boolean){
        viewEmpty?.visibility = if (isEmpty) View.VISIBLE else View.GONE

        activity?.apply {
            if (this is BaseActivity) {
                setVisibilityEndBtn(if (isEmpty) View.GONE else View.VISIBLE)
            }
        }
        tabLayout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        viewPager?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Builds the page titles in step with listFragmentSections, so title index i names page i.
     * With 3 sections of which 1 has a dataUrl, this gives 2 tabs, "for you" then "data". With
     * none having a dataUrl, there is one page and the tabs are hidden.
     */
    internal fun showData(listSections: List<MySection>) {

        val list: MutableList<String> = ArrayList()

        if (listSections.isNotEmpty()) {
            val pagerTitleForYou = getString(R.string.for_you)
            list.add(0, pagerTitleForYou)

            listFragmentSections.add(
                FragmentMySectionForYou.newInstance(
                    listSections,
                    mConfMySection
                )
            )
        }

        // Only sections with a non-null dataUrl go to the data page. The "for you" page gets every
        // section.
        val listSectionsEliminate = listSections.filter { it.dataUrl != null }
        if (listSectionsEliminate.isNotEmpty()) {

            tabLayout?.apply {
                visibility = View.VISIBLE
            }

            val pagerTitle = getString(R.string.data)
            list.add(pagerTitle)

            listFragmentSections.add(
                FragmentMySectionData.newInstance(
                    listSectionsEliminate
                )
            )
        }else{
            tabLayout?.apply {
                visibility = View.GONE
            }
        }

        // A new adapter is created on every showData call and hosted by this fragment. It replaces
        // any previous adapter on the pager.
        mAdapter = MySectionPagerAdapter(activity as FragmentActivity, listFragmentSections)

        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager?.adapter = mAdapter

        // Local copies of the mutable properties let the null check smart-cast them for the
        // mediator.
        val tabLayout: TabLayout? = tabLayout
        val viewPager: ViewPager2? = viewPager
        if (tabLayout!=null && viewPager!=null) {
            // Tab titles come from the parallel title list by position, so both lists must stay
            // the same length.
            TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                tab.text = list[position]
            }.attach()
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends a page view each time the fragment resumes, including on return from the
        // configuration screen.
        sendAnalytic()
    }

    /**
     * Envío de Analítica
     */
    private fun sendAnalytic() {
        // Nothing is tracked when no menu item was supplied.
        if (menuItem != null) {
            UEAnalitica.sendAnalyticPageView(
                context,
                Utils.getAnalyticsSections(menuItem?.idAnalitica),
                null,
                "especial",
                false,
                false,
                null, null
            )

            var urlSection = menuItem?.urlWeb
            // Falls back to a fixed site URL when the menu item has no web URL or an empty one.
            if (urlSection.isNullOrEmpty()) urlSection = "http://www.newssite.example"

            // Compass
            if (!urlSection.isNullOrEmpty()) CompassTracker.trackNewPage(
                activity,
                urlSection
            )
        }
    }

    /**
     * Item count and pages come straight from the shared list. createFragment returns the prebuilt
     * instance at that position instead of creating a new one.
     */
    private inner class MySectionPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(this@FragmentMySection) {
        private var fragmentList: List<Fragment> = ArrayList()

        constructor(fa: FragmentActivity, fragmentList: List<Fragment>):this(fa){
            this.fragmentList = fragmentList
        }

        override fun getItemCount(): Int {
            return fragmentList.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragmentList[position]
        }
    }

    override fun getMenuItemSelected(): MenuItem? {
        return menuItem
    }

    override fun onDestroyView() {
        // Cancels the load coroutine before the view goes away, so its Main-thread block cannot
        // touch views that no longer exist.
        job?.cancel()
        super.onDestroyView()
    }

    override fun onPause() {
        // Stops the tracking that sendAnalytic starts on resume.
        CompassTracker.stopTracking(context)
        super.onPause()
    }

    companion object {
        /**
         * Only the result code is checked in onActivityResult, so any request that returns 876
         * triggers a reload.
         */
        const val REQUEST_CODE_CONFIG_MY_SECTION = 955
        const val RESULT_CODE_CONFIG_MY_SECTION = 876

        const val TAG = "FragmentMySection"
        private const val ARG_PARAM1 = "viewitem"

        /**
         * Stores the item under ARG_PARAM1, which onAttach reads back on first attach.
         */
        fun newInstance(item: MenuItem?): FragmentMySection {
            val fragment = FragmentMySection()
            val args = Bundle()
            args.putParcelable(ARG_PARAM1, item)
            fragment.arguments = args

            return fragment
        }
    }
}
