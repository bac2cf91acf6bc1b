package com.syvodex.appstore.data

import com.google.gson.annotations.SerializedName

/**
 * A developer account, also returned for the signed-in user's own profile.
 */
data class DeveloperProfile(
    val id: Int,
    @SerializedName("displayName") val displayName: String,
    val verified: Boolean = false,
)
