/*
 * Retrofit calls to the geo endpoints: address autocomplete from partial input, distance between
 * an origin and a destination string, and geocoding one address. Each returns a raw Response for
 * the caller to check.
 */
package com.obrato.app.services

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeoService {
    @GET("/api/v1/geo/autocomplete")
    suspend fun autocomplete(@Query("input") input: String): Response<AddressSearchResult>

    @GET("/api/v1/geo/distance")
    suspend fun distance(
            @Query("origin") origin: String,
            @Query("destination") destination: String,
    ): Response<DistanceResult>

    @GET("/api/v1/geo/geoencode")
    suspend fun geoencode(@Query("address") address: String): Response<AddressGeoencodeResult>
}
