/*
 * Registers this installation as a test device of a project with a form post to test-devices on
 * the API server. It sends the project id and this device's id, and the answer reaches the
 * callback on the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofit
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object RegisterCalls {
    internal interface RegisterService {
        @FormUrlEncoded
        @POST("test-devices")
        fun registerTestDevice(@Field("project") project: String, @Field("device") device: String): Call<RegisterModel>
    }

    /** Registers this device as a test device of the project with the API server. */
    fun registerTestDevice(context: Context, project: TWXProject, callback: TWXRetroCallback<RegisterModel>) {
        // The server is the stored setting or the app's default. The device id is stored on first
        // use, so later registrations send the same one.
        TWXRetrofit.create(TWXPreferences.apiBaseUrl(context), RegisterService::class.java)
            .registerTestDevice(project.id, TWXPreferences.deviceId(context))
            .enqueue(callback)
    }
}
