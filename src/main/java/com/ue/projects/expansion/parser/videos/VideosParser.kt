package com.ue.projects.expansion.parser.videos

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo

/**
 * Clase que sirve de base a los analizadores sintácticos del vídeos
 */
abstract class VideosParser {
    /**
     * Parsea per se el vídeo
     */
    abstract fun parseVideoData(data: String): MultimediaVideo?

    companion object {
        /**
         * Recupera la instancia de análisis de vídeos a utilizar
         */
        @JvmStatic
        fun getInstance(): VideosParser = JSONVideosParser()
    }
}
