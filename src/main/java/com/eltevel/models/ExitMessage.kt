/*
 * Gson-mapped img string plus an address read from JSON key "adres".
 */
package com.eltevel.models

import com.google.gson.annotations.SerializedName

data class ExitMessage(
    val img: String,
    @SerializedName("adres") val address: String,
)
