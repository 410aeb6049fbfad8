package com.lordedex.massiv.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** One Retrofit for Google's web services, at the address the app is configured with. */
class RetrofitProvider(private val baseUrl: String) {
    private val instance: Retrofit by lazy {
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
    }

    fun getRetrofit(): Retrofit = instance
}
