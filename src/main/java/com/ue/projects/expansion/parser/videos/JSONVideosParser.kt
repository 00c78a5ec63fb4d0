/*
 * Turns a JSON string into a MultimediaVideo. It reads four string fields through Utils.optString,
 * joins the categorias and videoTags arrays into comma-separated strings, and reads the publicidad
 * flag. Parsing errors are printed and swallowed rather than thrown.
 */
package com.ue.projects.expansion.parser.videos

import android.text.TextUtils
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo
import com.ue.projects.framework.uecmsparser.utils.Utils
import org.json.JSONObject

private const val IDKALTURA = "idKaltura"
private const val TITULAR = "titular"
private const val AUTOR = "autor"
private const val PROVEEDOR = "proveedor"
private const val CATEGORIAS = "categorias"
private const val VIDEOTAGS = "videoTags"
private const val PUBLICIDAD = "publicidad"

class JSONVideosParser : VideosParser() {

    override fun parseVideoData(data: String): MultimediaVideo? {
        // An empty string returns null before any parsing starts.
        if (TextUtils.isEmpty(data)) return null
        var video: MultimediaVideo? = null
        try {
            val jsonObject = JSONObject(data)
            // The video is created only after the text parses as an object. Malformed JSON
            // therefore yields null, while a failure after this point returns a partly filled
            // video.
            video = MultimediaVideo()
            video.id = Utils.optString(jsonObject, IDKALTURA)
            video.title = Utils.optString(jsonObject, TITULAR)
            video.author = Utils.optString(jsonObject, AUTOR)
            video.provider = Utils.optString(jsonObject, PROVEEDOR)

            val builder = StringBuilder()
            val jsonArray = jsonObject.optJSONArray(CATEGORIAS)
            var i = 0
            // A missing or non-array field leaves the builder empty, so categoria becomes an empty
            // string. For ["a","b"] the result is "a,b".
            while (jsonArray != null && i < jsonArray.length()) {
                if (i != 0) {
                    builder.append(",")
                }
                builder.append(jsonArray.optString(i))
                i++
            }
            video.categoria = builder.toString()

            val builderT = StringBuilder()
            val jsonArrayT = jsonObject.optJSONArray(VIDEOTAGS)
            i = 0
            while (jsonArrayT != null && i < jsonArrayT.length()) {
                if (i != 0) {
                    builderT.append(",")
                }
                builderT.append(jsonArrayT.optString(i))
                i++
            }
            video.videoTags = builderT.toString()
            // A missing publicidad key counts as true.
            video.publicidad = jsonObject.optBoolean(PUBLICIDAD, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return video
    }

}
