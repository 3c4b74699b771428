package com.allalin.articlelibrary.data.retrofit.model

/** The API server's answer to a registered test device. */
data class RegisterModel(val project: String? = null, val device: String? = null)
