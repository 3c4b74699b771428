package com.allalin.articlelibrary.data.retrofit.base

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TWXRetrofit {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** [service] against the server at [baseUrl]; its callbacks run on the main thread. */
    fun <S> create(baseUrl: String, service: Class<S>): S = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { mainHandler.post(it) }
        .build()
        .create(service)
}
