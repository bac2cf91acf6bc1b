/*
 * Holds the full record of one app as Gson reads it from JSON, with nested DeveloperProfile and
 * DataSafety objects. The SerializedName annotations fix the JSON keys of the camel-case fields.
 * The trailing fields carry Kotlin defaults for data that may be absent.
 */
package com.syvodex.appstore.data

import com.google.gson.annotations.SerializedName

/**
 * The nullable fields, such as description, developer and icon, may be null. sizeHuman is a
 * separate string and is not derived from sizeBytes here.
 */
data class AppDetail(
    val id: Int,
    val name: String,
    @SerializedName("packageName") val packageName: String,
    @SerializedName("shortDescription") val shortDescription: String?,
    val description: String?,
    val category: String,
    val developer: String?,
    @SerializedName("developerAccount") val developerAccount: DeveloperProfile?,
    val version: String,
    @SerializedName("versionCode") val versionCode: Int,
    @SerializedName("sizeBytes") val sizeBytes: Long,
    @SerializedName("sizeHuman") val sizeHuman: String,
    val icon: String?,
    val downloads: Int,
    @SerializedName("updatedAt") val updatedAt: String,
    val screenshots: List<String> = emptyList(),
    val verified: Boolean = false,
    @SerializedName("checksumSha256") val checksumSha256: String? = null,
    @SerializedName("containsAds") val containsAds: Boolean = false,
    @SerializedName("dataSafety") val dataSafety: DataSafety = DataSafety(),
    @SerializedName("downloadUrl") val downloadUrl: String? = null,
)
