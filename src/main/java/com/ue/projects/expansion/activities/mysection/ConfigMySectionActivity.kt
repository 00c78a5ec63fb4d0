/*
 * Shows the user's saved sections from a Room database and lets them add, remove and reorder them.
 * onCreate binds the views, enables drag-to-reorder, gives the search widget its limit and then
 * calls loadData, which reads every row on the IO dispatcher and builds the adapter on the main
 * thread. The adapter is built on the same listMySections object that the add/remove and delete
 * tasks change in place, so each task ends by calling notifyDataSetChanged, updating the search
 * widget's URL list and toggling the empty view. onPause writes the adapter's current order back
 * to the database, and leaving through back sets a result code for the caller.
 */
package com.ue.projects.expansion.activities.mysection

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.ue.projects.expansion.R
import com.ue.projects.expansion.database.room.MySectionDatabase
import com.ue.projects.expansion.database.room.entity.MySection
import com.ue.projects.expansion.fragments.mysection.FragmentMySection
import com.ue.projects.expansion.utils.customEXStyle
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica
import com.ue.projects.framework.uecoreeditorial.UEMainActivity
import com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTask
import com.ue.projects.framework.uecoreeditorial.views.UESearchEditText
import com.ue.projects.framework.uemenu.UEMenuManager
import com.ue.projects.framework.uemenu.datatypes.MenuItem
import com.ue.projects.framework.uemenu.datatypes.MySectionConf
import com.ue.projects.framework.uemenu.fragments.UESubMenuFragment

import java.security.AccessController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfigMySectionActivity: UEMainActivity(),
    UESubMenuFragment.OnSubMenuItemSelectedListener, ConfigMySectionAdapter.ConfigMySectionListener {

    private var btnBack: ImageView? = null
    private var frameContainerBrowserResults: FrameLayout? = null
    private var rvMySections: RecyclerView? = null
    private var viewEmpty: View? = null
    private var viewEmptyTitle: TextView? = null
    private var viewEmptyDesc: TextView? = null
    private var viewEmptyImg: ImageView? = null
    /**
     * Holds only the coroutine launched most recently by loadData or onPause, so onDestroy cancels
     * that one alone.
     */
    private var job: Job? = null
    private var lbMessage: TextView? = null
    /**
     * Read once in onCreate, where it supplies the section limit shown to the user and passed to
     * the search widget.
     */
    private var mConfMySection: MySectionConf? = null

    internal var db: MySectionDatabase? = null

    internal var mAdapter: ConfigMySectionAdapter? = null

    /**
     * Null until loadData's query finishes; the adapter gets this same list object, so additions
     * and removals made here show in the RecyclerView after a notify call.
     */
    internal var listMySections: MutableList<MySection>? = null
    internal var viewLoading: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        btnBack = findViewById(R.id.a_bar__img__back_btn)
        etSearch = findViewById(R.id.config_my_section__uesearch_edit__browser)
        viewEmpty = findViewById(R.id.config_my_section__container__empty)
        viewEmptyTitle = findViewById(R.id.view_empty__lb__title)
        viewEmptyDesc = findViewById(R.id.view_empty__lb__desc)
        viewEmptyImg = findViewById(R.id.view_empty__img)
        // Fills the empty-state texts and image once; showEmptyView only toggles the view's
        // visibility later.
        configEmptyView()
        lbMessage  = findViewById(R.id.config_my_section__lb__message_text)
        rvMySections = findViewById(R.id.config_my_section__list__added)
        frameContainerBrowserResults = findViewById(R.id.config_my_section__container__results)
        viewLoading = findViewById(R.id.config_my_section__loading)

        // Forces dark status-bar icons on API 30+; updateStatusBarContentColor below then sets
        // them again according to the theme.
        if (Build.VERSION.SDK_INT >= 30) {
            this.window.decorView.windowInsetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        }

        // Drag is allowed up and down, and the swipe flags are 0, so onSwiped is not reached by a
        // swipe.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
        ) {

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {

                // Only the adapter's order changes while dragging; the database positions are
                // written in onPause.
                mAdapter?.onItemMove(
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )

                // Returning true tells ItemTouchHelper that the move was applied, so it keeps
                // tracking the drag from the new slot.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            // A long press on any row starts a drag, with no separate handle.
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

        }
        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rvMySections)
        mConfMySection = UEMenuManager.getInstance().mySectionConf
        etSearch?.enableMySectionChecks()
        // Falls back to 5 when there is no configuration or it has no maxTabs value.
        val maxTabs = mConfMySection?.maxTabs ?: DEFAULT_LIMIT_MY_SECTION
        lbMessage?.text = getString(R.string.ue_menu_search_msg_limit_section, maxTabs)
        etSearch?.updateLimitMySection(maxTabs)
        btnBack?.setOnClickListener { onBackPressed() }
        // Must be set before loadData, because the load and every later task reach the DAO through
        // db and do nothing while it is null.
        db = MySectionDatabase.getDatabase(this)
        updateStatusBarContentColor()
        loadData()
    }

    /**
     * While any view has focus, each touch, including a move or a touch inside the search field,
     * hides the soft keyboard before normal dispatch continues.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun configEmptyView() {
        viewEmptyTitle?.text = getString(R.string.my_section_empty_title)
        viewEmptyDesc?.text = getString(R.string.my_section_empty_description)
        viewEmptyImg?.setImageResource(R.drawable.ic_saved_empty)
    }

    /**
     * The result code is set before super finishes the activity, so the caller receives it.
     */
    override fun onBackPressed() {
        setResult(FragmentMySection.RESULT_CODE_CONFIG_MY_SECTION)
        super.onBackPressed()
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        // Saves each section's current adapter index as its position, or 0 when there is no
        // adapter. It runs in a new scope that is not tied to the activity.
        job = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                listMySections?.forEach {
                    db?.mySectionDao()?.setPosition(it.id, mAdapter?.getPositionItem(it) ?: 0)
                }
            }
        }
        super.onPause()
    }

    /**
     * The loading view stays visible until the query returns; the empty view, adapter and search
     * widget are then updated together on the main thread.
     */
    private fun loadData() {
        viewLoading?.visibility = View.VISIBLE
        job = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                listMySections = db?.mySectionDao()?.getAll()?.toMutableList()
                withContext(Dispatchers.Main) {
                    // isEmpty() != false is true both for an empty list and for a null one (no
                    // database or no result), so either case shows the empty view.
                    showEmptyView(listMySections?.isEmpty() != false)
                    viewLoading?.visibility = View.GONE
                    showData()
                }
            }
        }
    }

    /**
     * On API 30+ the mask limits the change to the light-status-bar bit, which is set only in a
     * light theme. Older APIs replace systemUiVisibility entirely, adding the light-navigation
     * flag on API 26+, and use 0 in dark theme.
     */
    private fun updateStatusBarContentColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.window.insetsController?.setSystemBarsAppearance(
                if (!Utils.isDarkTheme(getApplicationContext())) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            val flags = if (!Utils.isDarkTheme(getApplicationContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } else 0
            this.window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * Builds a new adapter on each load, so refreshData replaces the previous adapter; an empty
     * list also asks the search widget to show its recommended sections.
     */
    internal  fun showData() {
        listMySections?.let { list ->
            mAdapter = ConfigMySectionAdapter(list, this)
            rvMySections?.adapter = mAdapter
            updateListMySectionFromSearch(list)
            if (list.isEmpty()) {
                etSearch?.showRecommendedSections()
            }
        }
    }

    /**
     * Reports the section count and the joined section names as page-view metrics. It runs on
     * every list update because updateListMySectionFromSearch calls it.
     */
    private fun sendAnalytic() {
        val metrics: HashMap<String, String> = HashMap()
        metrics["be_page_selected_value"] = (listMySections?.size ?: 0).toString()
        metrics["be_page_name_value"] = getConcatenatedSections()
        UEAnalitica.sendAnalyticPageView(
            this,
            arrayOf(analyticId),
            null,
            "especial",
            false,
            false,
            null,
            metrics
        )
    }

    /**
     * Returns the string "false" when the list is null or empty, and an empty string when every
     * name is null.
     */
    private fun getConcatenatedSections(): String {
        val sections = StringBuilder()
        if (listMySections != null && listMySections!!.size > 0) {
            //Concatenates all the search sections until there are no more items or the maximum
            //characters are reached
            val MAX_CHARACTERS_TO_SEND = 99
            val extras = "..."
            val MAX_INDEX_TO_CUT_STRING = MAX_CHARACTERS_TO_SEND - extras.length
            for (section in listMySections!!) {
                if (section.nameSection != null) {
                    if (sections.isNotEmpty()) sections.append(",")
                    sections.append(section.nameSection)
                    // The cut happens on the first append that passes 99 characters. For example,
                    // at 104 characters the result is the first 96 characters plus "...", giving
                    // exactly 99.
                    if (sections.length > MAX_CHARACTERS_TO_SEND) {
                        return sections.substring(0, MAX_INDEX_TO_CUT_STRING) + extras
                    }
                }
            }
            return sections.toString()
        }
        return "false"
    }

    override fun getAnalyticId(): String {
        return "editor-expansion"
    }

    /**
     * The search widget receives every saved URL, with null URLs sent as empty strings, so it can
     * tell which results are already added.
     */
    private fun updateListMySectionFromSearch(listMySection: List<MySection>) {
        sendAnalytic()
        etSearch?.updateListMySectionId(listMySection.map { it.url ?: "" }.toMutableList())
    }

    override fun getMainLayout(): Int {
        return R.layout.activity_config_my_section
    }

    internal fun showEmptyView(show: Boolean) {
        viewEmpty?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun refreshData() {
        loadData()
    }

    override fun getSearchResultContainer(): FrameLayout? {
        return frameContainerBrowserResults
    }

    /**
     * A new list is built on each call.
     */
    override fun getSearchBlackListContentType(): MutableList<String> {
        return arrayListOf(
            "indice",
            "conversor",
            "ultimahora",
            "expansionportada"
        )
    }

    /**
     * A null item does not toggle a section; it opens the dialog built from the max-my-section
     * title and message strings.
     */
    override fun onSubMenuItemSelected(selectedItem: MenuItem?) {
        if (selectedItem != null) {
            updateMySectionItem(selectedItem)
        } else {
            Utils.showDialog(
                this@ConfigMySectionActivity,
                resources.getString(R.string.title_max_my_section),
                resources.getString(R.string.message_max_my_section),
                resources.getString(R.string.accept),
                null,
                null,
                null,
                false
            )
        }
    }

    /**
     * Toggles a section by URL. A non-empty URL that is not yet stored is inserted after the
     * current last position (last 3 gives 4) and appended to the list. Any other item is deleted
     * by URL and removed from the list. The whole task runs only when
     * AccessController.getContext() returns non-null.
     */
    private fun updateMySectionItem(menuItem: MenuItem) {
        val context = AccessController.getContext()
        context?.let {
            object : CoroutinesTask<MySection, Void?, Boolean>(TAG_TASK_ADD_OR_DELETE_TOPIC) {
                override fun doInBackground(vararg params: MySection?): Boolean {
                    params[0]?.let { subsection ->
                        if (!subsection.url.isNullOrEmpty() && db?.mySectionDao()
                                ?.findByUrl(subsection.url) == null
                        ) {
                            // The position built by getMySectionsWithData is always 0, so the real
                            // position is only assigned here, right before insertion.
                            subsection.position =
                                (db?.mySectionDao()?.getLastPosition() ?: 0) + 1
                            db?.mySectionDao()?.insert(subsection)
                            listMySections?.add(subsection)
                            return true
                        } else {
                            db?.mySectionDao()?.deleteBySectionUrl(subsection.url ?: "")
                            listMySections?.removeIf { mySection ->
                                mySection.url == subsection.url
                            }
                            return false
                        }
                    }
                    return false
                }

                /**
                 * The Boolean result is not read; the list, search widget and empty view are
                 * refreshed after both an add and a removal.
                 */
                override fun onPostExecute(addedCorrectly: Boolean?) {
                    super.onPostExecute(addedCorrectly)
                    rvMySections?.apply {
                        updateListMySectionFromSearch(listMySections ?: emptyList())
                        mAdapter?.notifyDataSetChanged()
                        showEmptyView(listMySections == null || listMySections?.isEmpty()!!)
                    }
                }
            }.execute(getMySectionsWithData(menuItem))
        }
    }

    /**
     * For a tabbed item, a child named "Datos" supplies the data URL and action type, and a child
     * whose action type is "noticias" supplies the JSON URL; if several children match, the last
     * one wins. A non-tabbed item, or one with no "noticias" child, falls back to getMySection.
     */
    private fun getMySectionsWithData(menuItem: MenuItem): MySection {
        var mySection: MySection? = null
        var datosUrl: String? = null
        var datosActionType: String? = null
        if (menuItem.isTabs) {
            menuItem.children.forEach {
                if (it.name == "Datos") {
                    datosUrl = it.url
                    datosActionType = it.actionType
                }
            }
            menuItem.children.forEach {
                if (it.actionType == "noticias") {
                    mySection = MySection(
                        menuItem.id,
                        menuItem.name,
                        it.urlJSON,
                        datosUrl,
                        datosActionType,
                        0
                    )
                }
            }
        }
        return mySection ?: getMySection(menuItem)
    }

    private fun getMySection(menuItem: MenuItem): MySection {
        return menuItem.run {
            // Carries the item's own urlJSON with no data URL or action type, and position 0.
            MySection(this.id, this.name, urlJSON, null, null, 0)
        }
    }

    /**
     * Deletes the given entity. Only after a successful delete does the result callback remove it
     * from the list, refresh the adapter and search widget, show a snackbar anchored to the
     * RecyclerView and update the empty view. A null item returns false and changes nothing.
     */
    override fun onDeleteMySectionItem(item: MySection?) {
        val context = AccessController.getContext()
        context?.let {
            object : CoroutinesTask<MySection, Void?, Boolean>(TAG_TASK_DELETE_TOPIC) {

                override fun doInBackground(vararg params: MySection?): Boolean {
                    val element = params[0]
                    element?.let {
                        db?.mySectionDao()?.delete(it)
                        return true
                    }
                    return false
                }

                override fun onPostExecute(addedCorrectly: Boolean?) {
                    super.onPostExecute(addedCorrectly)
                    rvMySections?.apply {
                        if (addedCorrectly == true) {
                            // Removal from the list relies on MySection equality with the passed
                            // item, whereas the database delete is done by entity.
                            listMySections?.remove(item)
                            updateListMySectionFromSearch(listMySections ?: emptyList())
                            mAdapter?.notifyDataSetChanged()
                            Snackbar
                                .make(this, R.string.topic_deleted, Snackbar.LENGTH_SHORT)
                                .apply {
                                    customEXStyle()
                                    show()
                                }
                            showEmptyView(listMySections == null || listMySections?.isEmpty()!!)
                        }
                    }
                }
            }.execute(item)
        }
    }

    override fun onMenuItemSelected(selectedItem: MenuItem) {
        //Unfocus the search widget
        etSearch?.unFocus(false)
    }

    companion object {
        /**
         * Used when the menu configuration gives no maxTabs value.
         */
        const val DEFAULT_LIMIT_MY_SECTION = 5
        const val TAG_TASK_ADD_OR_DELETE_TOPIC = "TaskAddOrDeleteTopic"
        const val TAG_TASK_DELETE_TOPIC = "TaskDeleteTopic"
    }

}
