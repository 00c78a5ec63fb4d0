/*
 * Runs a settings screen where a seek bar changes a text-size offset and three sample text views
 * preview it. The offset is kept in the default shared preferences under SHARED_FONT_SIZE, and the
 * bar's progress is always the offset plus 5. On each bar change, the offset is saved first, then
 * read back and added to each view's base size. The current offset lives in a companion field, so
 * every instance shares it.
 */
package com.ue.projects.expansion.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.ue.projects.expansion.R

class ConfiguracionTamanoTextoFragment: BaseFragment() {

    private var title: TextView? = null
    private var autor: TextView? = null
    private var description: TextView? = null
    private var seekBar: SeekBar? = null

    interface OnChangeFontSizeListener {
        fun changeFontSize(progress: Int)
    }

    override fun analiticaStart() {
        //Nothing TODO
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_config_font_size, container, false)

        title = view.findViewById(R.id.apariencia_cover_title)
        autor = view.findViewById(R.id.apariencia_cover_autor)
        description = view.findViewById(R.id.apariencia_pantalla_text)
        // Display size is the base size plus the stored offset, so with an offset of 2 the title
        // shows at 20sp.
        title?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitleDefault + getFontSize())
        autor?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeAutorDefault + getFontSize())
        description?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeDescriptionDefault + getFontSize())
        seekBar = view.findViewById(R.id.seekbar_control)
        // La barra va desplazada 5 posiciones respecto al incremento guardado
        size = getFontSize()
        // For example, a stored offset of 0 puts the bar at 5, and an offset of -3 puts it at 2.
        seekBar?.progress = size + 5
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
               // Progress 8 gives an offset of 3, so after the save the title becomes 21sp, the
               // author 13sp and the description 19sp.
               size = progress - 5
               changeFontSize()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
               // When the drag ends, the bar is set back from the offset and the offset is saved
               // and applied once more.
               seekBar.progress = size + 5
               changeFontSize()
            }
        })

        return view
    }

    /**
     * Reads the saved offset, which is 0 if nothing has been stored yet.
     */
    private fun getFontSize(): Int {
        context?.let { context ->
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPreferences.getInt(SHARED_FONT_SIZE, 0)
        }
        return fontSizeDescriptionDefault.toInt()
    }

    private fun changeFontSize() {
        context?.let { context ->
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            sharedPreferences.edit().putInt(SHARED_FONT_SIZE, size).apply()
            // apply() updates the in-memory preferences at once, so getFontSize already returns
            // the offset written just above.
            title?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeTitleDefault + getFontSize())
            autor?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeAutorDefault + getFontSize())
            description?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeDescriptionDefault + getFontSize())
        }
    }

    /**
     * Base sizes in sp, before the user's offset is added.
     */
    private var fontSizeTitleDefault = 18f
    private var fontSizeAutorDefault = 10f
    private var fontSizeDescriptionDefault = 16f

    companion object {

        /**
         * Holds the offset between the seek bar callbacks and changeFontSize, and is shared by
         * every instance of the fragment.
         */
        private var size: Int = 0

        fun newInstance() : ConfiguracionTamanoTextoFragment {
            return ConfiguracionTamanoTextoFragment()
        }

        const val SHARED_FONT_SIZE = "shared_font_size"
    }
}
