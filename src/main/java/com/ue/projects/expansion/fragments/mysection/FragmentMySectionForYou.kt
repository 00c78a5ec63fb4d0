/*
 * Gathers news from the user's chosen sections and shows them as one list, a header row followed
 * by that section's items. loadElements starts one string request per section whose URL passes
 * Utils.isPortadillaPattern, and counts every other section as finished at once. Each successful
 * response is parsed off the main thread, given a header item of type "section" and appended to
 * listNews in arrival order. Successes, errors and skipped sections all raise countSectionLoaded,
 * and the callback that brings it to listMySection.size calls showData. showData then regroups the
 * blocks into the order of listMySection, each trimmed to its size, and builds a new adapter; a
 * refresh repeats the whole pass.
 */
package com.ue.projects.expansion.fragments.mysection

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.MainContainerActivity
import com.ue.projects.expansion.database.room.entity.MySection
import com.ue.projects.expansion.fragments.mysection.adapter.MySectionForYouAdapter
import com.ue.projects.expansion.holders.portadillas.SavedNewsViewHolder
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecmsparser.datatypes.CMSList
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment
import com.ue.projects.framework.uecoreeditorial.UECoreManager
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.interfaces.ConnectionsInterface
import com.ue.projects.framework.uemenu.datatypes.CustomSizeSection
import com.ue.projects.framework.uemenu.datatypes.MySectionConf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The order of listMySection sets the order of the blocks on screen, and mConfMySection sets how
 * many items each block keeps.
 */
class FragmentMySectionForYou(
    private val listMySection: List<MySection> = ArrayList(),
    private val mConfMySection: MySectionConf? = null
) : UEBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every section's header and items in the order the responses arrive, which can differ
     * from the order of listMySection.
     */
    private var listNews: CMSList? = CMSList()
    /**
     * Counts sections that are done, whether loaded, failed or skipped, so showData runs once all
     * of them are in.
     */
    private var countSectionLoaded = 0

    private var recyclerNews: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var progressView: View? = null
    private var mAdapter: MySectionForYouAdapter? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressView = view.findViewById(R.id.my_section_f_you__v__progress)
        recyclerNews = view.findViewById(R.id.my_section_f_you__rv__items)
        swipeRefreshLayout = view.findViewById(R.id.my_section_f_you__container__swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener(this)
        this.loadElements()
    }

    override fun onRefresh() {
        this.loadElements()
    }

    private fun loadElements() {
        // The pull-to-refresh spinner is hidden at once, and progressView shows the loading state
        // instead.
        this.swipeRefreshLayout?.isRefreshing = false
        this.progressView?.visibility = View.VISIBLE
        // Clearing the list and the counter keeps a refresh from duplicating items or finishing
        // before its own requests are in.
        this.listNews?.clear()
        this.countSectionLoaded = 0

        val connectionsDataInterface = UECoreManager.getInstance().connectionsDataInterface

        for (mySectionItem: MySection in listMySection) {
            if (Utils.isPortadillaPattern(mySectionItem.url)) {
                connectionsDataInterface.getStringRequest(mySectionItem.url ?: "", true, object : ConnectionsInterface {
                    override fun onSuccess(json: String) {
                        addElementToList(
                            json,
                            mySectionItem.url ?: "",
                            mySectionItem.idSection ?: "",
                            mySectionItem.nameSection ?: "",
                            getSizeItemsBySection(mySectionItem.nameSection)
                        )
                    }

                    override fun onError(message: String) {
                        countSectionLoaded++
                        if (countSectionLoaded == listMySection.size) {
                            showData()
                        }
                    }
                })
            } else {
                // A section that fails the pattern gets no request, so it counts as done right
                // away.
                countSectionLoaded++
            }
        }
        // This check covers a pass that starts no request; with an empty listMySection, 0 == 0 and
        // showData runs here.
        if (countSectionLoaded == listMySection.size) {
            showData()
        }
    }

    /**
     * Uses maxItemBySection, or 5 with no config, unless a CustomSizeSection has this exact name.
     * With a maximum of 5 and an entry "Deportes" of size 3, Deportes gets 3 and every other
     * section gets 5.
     */
    private fun getSizeItemsBySection(nameSection: String?): Int {
        var sizeDef = mConfMySection?.maxItemBySection ?: 5
        val cSection: CustomSizeSection? = mConfMySection?.customMaxItemsBySection?.firstOrNull { it.name == nameSection}

        return cSection?.let { mConfMySection?.customMaxItemsBySection?.firstOrNull { it.name == nameSection}?.size ?: sizeDef } ?: sizeDef
    }

    /**
     * Parsing runs on the IO dispatcher, but listNews and countSectionLoaded are changed only back
     * on Main, so the callbacks never change them at the same moment. nItems is handed to
     * parseList.
     */
    private fun addElementToList(json: String, urlSection: String, idSection: String, section: String, nItems: Int) {
        //Parse elemetos json
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {

                val parser = UECMSParser.getInstance(
                    UECMSParser.TypeService.JSON,
                    UEMaster.isUseAtomos(context),
                    UEMaster.isUseAtomosAds(context)
                )
                val list = parser.parseList(
                    json,
                    true,
                    nItems,
                    false,
                    null,
                    null,
                    CMSList()
                )
                withContext(Dispatchers.Main) {
                    if (list != null && !list.isEmpty()) {
                        // orderListItems finds a block by this header's sectionName, and its type
                        // "section" marks where a block ends.
                        val cmsItemAux = CMSItem()
                        cmsItemAux.id = idSection
                        cmsItemAux.sectionId = idSection
                        cmsItemAux.sectionName = section
                        cmsItemAux.link = urlSection
                        cmsItemAux.type = "section"
                        // Putting the header at index 0 keeps it ahead of its own items in
                        // listNews.
                        list.add(0, cmsItemAux)
                        listNews?.addAll(list.cmsListItems)
                    }

                    // The counter rises even when the parse gives nothing, so a section with an
                    // empty response still lets showData fire.
                    countSectionLoaded += 1

                    if (countSectionLoaded == listMySection.size) {
                        showData()
                    }
                }

            }
        }
    }

    private fun showData() {
        // A response can arrive after the fragment has left its activity, and then nothing is
        // drawn.
        if (this.activity == null) return
        this.progressView?.visibility = View.GONE
        val listNews = orderListItems()

        // The host activity must be a MainContainerActivity, or this cast throws.
        val listener: SavedNewsViewHolder.OnSavedNewsListener = this.activity as MainContainerActivity
        mAdapter = MySectionForYouAdapter(listNews, listener)
        recyclerNews?.adapter = mAdapter
    }

    /**
     * Copies each section's block out of listNews in the order of listMySection, so the display
     * order does not depend on which response came first.
     */
    private fun orderListItems(): List<CMSItem> {

        val list = mutableListOf<CMSItem>()

        val items = listNews?.cmsListItems

        try {
            for (section in listMySection) {
                // Gives -1 when the section has no header, as after a failed or empty load, and
                // the check below then skips that section.
                val idxStart: Int = items
                    ?.indexOfFirst { it?.sectionName == section.nameSection } ?: -1

                // The +1 covers the section header inserted at index 0 of each block. With a size
                // of 5 and a header at index 10, subList(10, 16) takes the header plus five items.
                // The range also stops at the next section header, so a short block ends there.
                val idxNext = items?.withIndex()
                    ?.firstOrNull { it.index > idxStart && it.value?.type == "section" }?.index
                val idxEnd = minOf(idxStart + getSizeItemsBySection(section.nameSection) + 1, idxNext ?: (items?.size ?: 0))

                if (idxStart != -1) {
                    val subList = items?.subList(idxStart, idxEnd)

                    if (!subList.isNullOrEmpty()) {
                        list.addAll(subList)
                    }
                }
            }
        } catch (exception: Exception) {
            // Should a block's range still fail, the items are shown in arrival order instead,
            // without the blocks already added.
            list.clear()
            list.addAll(items?.toList() ?: emptyList())
            exception.printStackTrace()
        }

        return list
    }


    override fun getLayoutToLoad(): Int {
        return R.layout.fragment_my_section_for_you
    }

    companion object {
        const val TAG : String = "FragmentSectionItem"
        /**
         * Passes both values straight to the constructor.
         */
        fun newInstance(
            listFavSection: List<MySection>,
            mConfMySection: MySectionConf?
        ): FragmentMySectionForYou {
            return FragmentMySectionForYou(listFavSection, mConfMySection)
        }
    }
}
