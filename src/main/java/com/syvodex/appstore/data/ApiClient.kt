package com.syvodex.appstore.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /** Constants.BASE_URL, unless the system property store.base.url points elsewhere. */
    val baseUrl: String
        get() = System.getProperty("store.base.url") ?: Constants.BASE_URL

    /** Sends the bearer token with every request while [tokenStore] holds one. */
    fun httpClient(tokenStore: TokenStore): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenStore.accessToken
            val request = if (token == null) chain.request() else {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
            chain.proceed(request)
        }
        .build()

    fun create(tokenStore: TokenStore): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient(tokenStore))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
