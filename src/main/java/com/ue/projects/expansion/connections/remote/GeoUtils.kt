/*
 * Reads the user-geo and video-CMS URLs from the edition master and hands the video URL to
 * UtilsKaltura. It then fetches the user's geo data through APIGeoUserService and passes the
 * country code to UtilsKaltura. Nothing happens unless both URLs are present. The request is
 * enqueued, so the country code is set later from the callback, and a failed request only logs.
 */
package com.ue.projects.expansion.connections.remote

import android.content.Context
import android.util.Log
import com.ue.projects.expansion.datatypes.UserGeoDTO
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.videos.utils.UtilsKaltura
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object GeoUtils {


    private const val URL_BASE = "https://www.newsportal.example"

    /**
     * The getter runs on every access, so each read calls RetrofitClient.getGsonClient again, and
     * it yields null when that call returns null.
     */
    private val userGeoService: APIGeoUserService?
        get() {
            val gsonClient = RetrofitClient.getGsonClient(URL_BASE)
            return gsonClient?.create(APIGeoUserService::class.java)
        }

    /**
     *  Get info from user geo
     */
    fun getGeoUserInfo(context: Context) {
        val urlUserGeo = UEMaster.getMaster(context)?.edition?.urlUserGeo
        val urlVideoCms = UEMaster.getMaster(context)?.edition?.urlVideoCms
         if (urlUserGeo == null
         ||  urlVideoCms == null
         ) return
        // This is set before the request, so the CDN URL stays set even if the geo call fails.
        UtilsKaltura.setUrlVideoCdn(urlVideoCms)
        val service = userGeoService
        service
                ?.getUserGeo(urlUserGeo)
                ?.enqueue(object : Callback<UserGeoDTO> {
                    override fun onResponse(call: Call<UserGeoDTO>, response: Response<UserGeoDTO>)
                    {
                        response.body()?.let {
                            setGeoUserInfo(it)
                        }
                    }
                    override fun onFailure(call: Call<UserGeoDTO>, t: Throwable) {
                        Log.d("GeoUtils", "onFailure getting user Geo info")
                    }

                })
    }

    /**
     * Set user geo info to Kaltura cdn
     */
    fun setGeoUserInfo(userGeoDTO: UserGeoDTO) {
        UtilsKaltura.setCountryCode(userGeoDTO.countryCode)
    }

}
