package com.allalin.articlelibrary.data.retrofit.base

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/** A Retrofit callback that hands on a success's code and body; any other answer is a failure. */
abstract class TWXRetroCallback<T> : Callback<T> {
    abstract fun onResponse(code: Int, objectT: T?)

    abstract fun onFailure(t: Throwable?)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            onResponse(response.code(), response.body())
        } else {
            val message = response.errorBody()?.string()
            onFailure(IOException(if (message.isNullOrEmpty()) "HTTP ${response.code()}" else message))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        onFailure(t)
    }
}
