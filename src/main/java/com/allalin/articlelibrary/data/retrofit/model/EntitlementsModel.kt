package com.allalin.articlelibrary.data.retrofit.model

/** The entitlements server's answer to a login: the token that unlocks the project's content. */
data class EntitlementsModel(val token: String? = null)
