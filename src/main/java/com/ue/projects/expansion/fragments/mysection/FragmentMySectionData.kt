/*
 * Shows one market-data child fragment at a time, chosen through a spinner from a list of
 * MySection entries. When the view is created, each section whose action type maps to a known data
 * fragment is turned into a MenuItem and a fragment. The fragment and its section are appended
 * together to two parallel lists, so a spinner position is also a fragment index. The first
 * fragment is shown at once, and then the spinner's listener and adapter are set, so selecting a
 * position replaces the child fragment in the container.
 */
package com.ue.projects.expansion.fragments.mysection

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner

import androidx.fragment.app.Fragment

import com.ue.projects.expansion.R
import com.ue.projects.expansion.database.room.entity.MySection
import com.ue.projects.expansion.fragments.BolsaDivisasFragment
import com.ue.projects.expansion.fragments.BolsaEuriborFragment
import com.ue.projects.expansion.fragments.BolsaMateriasPrimasFragment
import com.ue.projects.expansion.fragments.BolsaRentaFijaFragment
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment
import com.ue.projects.framework.uemenu.datatypes.MenuItem

/**
 * A simple [UEBaseFragment] subclass.
 * Use the [FragmentMySectionData.newInstance] factory method to
 * create an instance of this fragment.
 */
class FragmentMySectionData(private val listMySection : List<MySection> = mutableListOf()) : UEBaseFragment() {

    private var containerElements : FrameLayout? = null
    private var spinnerSelector : Spinner? = null

    /**
     * Index-aligned with listDataSections, because addFragmentToList appends to both lists
     * together.
     */
    private var listDataFragments : MutableList<Fragment> = mutableListOf()
    private var listDataSections : MutableList<MySection> = mutableListOf()

    override fun getLayoutToLoad(): Int {
        return R.layout.fragment_my_section_data
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerElements = view.findViewById(R.id.my_section_data__container__items)
        spinnerSelector = view.findViewById(R.id.my_section_data__sp__selector)

        loadElements()
    }

    private fun loadElements() {

        listMySection.forEach{
            addFragmentToList(it)
        }

        // Shows the first fragment before the spinner is wired up. With an empty list, index 0
        // fails the bounds check and the container stays empty.
        updateFragmentDataShow(0)

        spinnerSelector?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateFragmentDataShow(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //Not used
            }

        }

        context?.let { ctxt ->
            val selectorAdapter = ArrayAdapter(ctxt, R.layout.my_section_data_spinner_item, listDataSections.map { it.nameSection }.toTypedArray())
            selectorAdapter.setDropDownViewResource(R.layout.my_section_data_spinner_dropdown_item)
            spinnerSelector?.adapter = selectorAdapter
            spinnerSelector?.setPopupBackgroundResource(R.color.expansion_white)
            // With zero or one section, the spinner is disabled and given a transparent
            // background, so it reads as a plain label.
            spinnerSelector?.isClickable = listDataSections.size > 1
            spinnerSelector?.isEnabled = listDataSections.size > 1
            spinnerSelector?.setBackgroundResource(if(listDataSections.size > 1) R.drawable.expansion_spinner_background else android.R.color.transparent)
        }
    }

    private fun updateFragmentDataShow(position: Int) {
        // Out-of-range positions are ignored. For example, position 3 with three fragments does
        // nothing. Replace swaps out any child fragment already in the container.
        if (position >= 0 && position < listDataFragments.size) childFragmentManager.beginTransaction().replace(R.id.my_section_data__container__items, listDataFragments[position]).commit()
    }

    private fun addFragmentToList(mSection: MySection) {
        val menuItem = MenuItem().apply {
            id = mSection.idSection
            name = mSection.nameSection
            actionType = mSection.dataActionType
            url = mSection.dataUrl
            elementType = MY_SECTION_DATA
        }

        // A null action type becomes an empty string, which matches no case and yields null, so
        // that section is left out of both lists.
        val fragment = getDataFragment(mSection.dataActionType ?: "", menuItem)

        fragment?.let {
            listDataFragments.add(it)
            listDataSections.add(mSection)
        }
    }

    private fun getDataFragment(actionType : String, menuItem: MenuItem) : Fragment? {
        // For example, "euribor" yields a BolsaEuriborFragment built from the menu item, and any
        // unlisted string yields null.
        return when(actionType) {
            "renta-fija" -> BolsaRentaFijaFragment.newInstance(menuItem)
            "euribor" -> BolsaEuriborFragment.newInstance(menuItem)
            "materias-primas" -> BolsaMateriasPrimasFragment.newInstance(menuItem)
            "divisas" -> BolsaDivisasFragment.newInstance(menuItem)
            else -> null
        }
    }

    companion object {
        /**
         * Set as the elementType of every MenuItem built in addFragmentToList.
         */
        const val MY_SECTION_DATA = 1111

        const val TAG: String = "FragmentMySectionData"

        fun newInstance(listFavSection: List<MySection>) = FragmentMySectionData(listFavSection)
    }
}
