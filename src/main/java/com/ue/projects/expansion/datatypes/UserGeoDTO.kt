/*
 * Gson target for a geolocation response: each SerializedName maps a snake_case JSON key,
 * client_ip included, to a nullable string property, coordinates included.
 */
package com.ue.projects.expansion.datatypes

import com.google.gson.annotations.SerializedName

data class UserGeoDTO(
    @SerializedName("country_code")
    val countryCode: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("lat")
    val lat: String?,
    @SerializedName("long")
    val long: String?,
    @SerializedName("region")
    val region: String?,
    @SerializedName("postal_code")
    val postalCode: String?,
    @SerializedName("client_ip")
    val ip: String?
)
