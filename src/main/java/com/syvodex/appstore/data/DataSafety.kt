/*
 * Lists the data an app collects and shares, defaulting to empty lists with both flags true.
 */
package com.syvodex.appstore.data

import com.google.gson.annotations.SerializedName

data class DataSafety(
    val collects: List<String> = emptyList(),
    val shares: List<String> = emptyList(),
    @SerializedName("encryptedInTransit") val encryptedInTransit: Boolean = true,
    @SerializedName("deletionRequestable") val deletionRequestable: Boolean = true,
)
