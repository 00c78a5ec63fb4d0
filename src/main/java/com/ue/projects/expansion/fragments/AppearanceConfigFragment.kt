/*
 * Shows three theme choices in a list and lets the user pick one. The adapter fills its rows from
 * three string resources in a fixed order, and each row's position is the theme value compared
 * with Utils.getAppTheme and stored with Utils.setAppTheme, so the list order must match those
 * theme values. Tapping a row that is not already selected stores its position and rebinds every
 * row so the check icon moves.
 */
package com.ue.projects.expansion.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.R
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uecoreeditorial.views.RecyclerViewObservable

/**
 * Fragment responsable de cambir la apariencia de la aplicación
 */
class AppearanceConfigFragment : BaseFragment() {

    override fun analiticaStart() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_apariencia_configuracion, container, false)
        val mAppearanceList = rootView.findViewById<RecyclerViewObservable>(R.id.apariencia_container)

        mAppearanceList.adapter = AppearanceOptionAdapter()

        return rootView
    }

    /**
     * Adapter del recyclerview donde se almacenan los item de apariencia
     */
    private inner class AppearanceOptionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        //region Properties
        private val appearanceList: ArrayList<String> = ArrayList()
        //endregion

        init {
            // Order matters: indexes 0, 1 and 2 are the values compared with and stored as the app
            // theme.
            appearanceList.add(getString(R.string.appearance_automatic))
            appearanceList.add(getString(R.string.appearance_dark))
            appearanceList.add(getString(R.string.appearance_light))
        }

        //region ViewHolder
        private inner class AppearanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val lbAppearanceName: TextView = itemView.findViewById(R.id.apariencia_nombre)
            val switchAppearance: AppCompatImageView = itemView.findViewById(R.id.apariencia_switch)
        }
        //endregion

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val listItem = LayoutInflater.from(parent.context).inflate(R.layout.appearance_item, parent, false)
            return AppearanceViewHolder(listItem)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder only ever creates AppearanceViewHolder.
            val holder: AppearanceViewHolder = viewHolder as AppearanceViewHolder

            holder.lbAppearanceName.text = appearanceList[position]

            //Get the element of the array and show the icon
            val currentTheme = Utils.getAppTheme(context)
            // Only the row whose position equals the stored theme shows the icon; for example, a
            // stored theme of 1 shows it on the second row only.
            holder.switchAppearance.visibility = if (currentTheme == position) View.VISIBLE else View.GONE

            //Click listener
            holder.itemView.setOnClickListener( (object: View.OnClickListener {
                override fun onClick(selectedView: View?) {
                    Utils.preventMultiClick(selectedView!!)
                    // A tap on the row that already shows the icon leaves the theme unchanged.
                    if (holder.switchAppearance.visibility == View.VISIBLE) {
                        return //Does nothing
                    }
                    Utils.setAppTheme(context, position) //Set the selected theme
                    // Rebinding all rows rereads the stored theme, which hides the old icon and
                    // shows the new one.
                    this@AppearanceOptionAdapter.notifyDataSetChanged() //Change result recycler view
                }
            }) )
        }

        /**
         * This is always three, as the list is filled once in init.
         */
        override fun getItemCount(): Int = appearanceList.size
    }

}
