/*
 * Retrofit interface that fetches a UserGeoDTO from a full URL supplied at call time.
 */
package com.ue.projects.expansion.connections.remote

import com.ue.projects.expansion.datatypes.UserGeoDTO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface APIGeoUserService {

    @GET
    fun getUserGeo(@Url url: String): Call<UserGeoDTO>
}
