package com.syvodex.appstore.data

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The store's REST endpoints, relative to the store's base URL. A null query value is left out.
 */
interface ApiService {
    @GET("api/apps")
    suspend fun listApps(
        @Query("category") category: String? = null,
        @Query("search") search: String? = null,
    ): AppListResponse

    @GET("api/categories")
    suspend fun listCategories(): CategoryListResponse

    @GET("api/apps/{id}")
    suspend fun getApp(@Path("id") id: Int): AppDetail

    @GET("api/apps/package/{packageName}")
    suspend fun getAppByPackage(@Path("packageName") packageName: String): AppDetail

    @GET("api/developers/{id}/apps")
    suspend fun getDeveloperApps(@Path("id") id: Int): DeveloperAppsResponse

    /** The signed-in user's profile; needs the bearer token. */
    @GET("api/me")
    suspend fun getMe(): DeveloperProfile

    /** The signed-in user's downloads; needs the bearer token. */
    @GET("api/me/downloads")
    suspend fun getMyDownloads(): AppListResponse
}
