package com.ue.projects.expansion.parser

import com.ue.projects.expansion.asyncs.CoroutinesTask

/**
 * Clase que realiza el parsing de datos en background
 */
class ParseDataTask<CLASS>(private val mListener: OnParseTaskListener<CLASS>) : CoroutinesTask<String, Void, CLASS>(TAG) {

    companion object {
        private const val TAG = "TaskParseData"
    }

    /**
     * Realiza el parsing, en background, del texto recibido
     * @param params [0] es el texto que se debe tratar
     * @return El resultado ya analizado sintacticamente
     */
    override fun doInBackground(vararg params: String): CLASS = mListener.parseJson(params[0])

    /**
     * The base behaviour runs before the listener gets the parsed value. Only params[0] is parsed,
     * so the task must be run with at least one string.
     */
    override fun onPostExecute(result: CLASS) {
        super.onPostExecute(result)
        mListener.onFinish(result)
    }

    /**
     * La clase que desea recibir información cuando finalice el análisis del JSON debe
     * utilizar esta interfaz
     */
    interface OnParseTaskListener<CLASS> {
        /**
         * @param data JSON a analizar sintacticamente
         */
        fun parseJson(data: String): CLASS

        /**
         * Receives exactly what parseJson returned, including null when CLASS is nullable.
         */
        fun onFinish(result: CLASS)
    }
}
