package com.obrato.app.services

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * BackendService specifically for storage related functions.
 */
interface StorageService {

    /**
     * Downloads a file from here.
     * Gets sent a path like: /api/v1/storage/buckets/{bucketID}/files/{fileID}/download
     */
    @GET("/api/v1/storage/buckets/{bucket_id}/files/{file_id}/download")
    suspend fun downloadFile(
        @Path("bucket_id") bucketID: Int,
        @Path("file_id") fileID: Int
    ): ResponseBody
}
