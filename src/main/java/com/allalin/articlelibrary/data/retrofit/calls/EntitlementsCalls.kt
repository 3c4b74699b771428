/*
 * Logs in to a project's entitlements server with a form post of name and password to its login
 * path. The answer, a model with a token, reaches the given callback on the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofit
import com.allalin.articlelibrary.data.retrofit.model.EntitlementsModel
import com.allalin.articlelibrary.data.room.models.TWXProject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object EntitlementsCalls {
    internal interface EntitlementsService {
        @FormUrlEncoded
        @POST("login")
        fun login(@Field("name") name: String, @Field("password") password: String): Call<EntitlementsModel>
    }

    /** Logs in with the project's entitlements server, which answers a token. */
    fun login(project: TWXProject, name: String, password: String, callback: TWXRetroCallback<EntitlementsModel>) {
        TWXRetrofit.create(project.entitlementsServerUrl!!.removeSuffix("/") + "/", EntitlementsService::class.java)
            .login(name, password)
            .enqueue(callback)
    }
}
