/*
 * Declares the HTTP calls once in Api and builds two Retrofit instances of it, with Gson for
 * bodies and RxJava2 for results. Calls to the version server go through one instance, and
 * Etherscan calls go through the other. Each public wrapper simply forwards to the matching
 * instance. The returned Flowable sends its request only when subscribed, and on the subscribing
 * thread unless a scheduler is added.
 */
package com.vallatia.supernest.net

import com.vallatia.supernest.bean.EventLogBean
import com.vallatia.supernest.bean.TxRecordReponseBean
import com.vallatia.supernest.bean.VersionBean
import com.vallatia.supernest.constant.Constants
import io.reactivex.Flowable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The version server (Constants.INTERNET_URL) and the Etherscan API (Constants.ETHSCAN_URL).
 * Each service is built at its first use, so the base URL is read then.
 */
object HttpUtil {

    interface Api {
        /**
         * The body is sent as given; checkVersion below wraps a JSON string in it.
         */
        @POST("version/check")
        fun checkVersion(@Body body: RequestBody): Flowable<VersionBean>

        /**
         * The fixed query in the path is merged with the annotated parameters; sort=desc returns
         * the newest entries first.
         */
        @GET("api?module=account&action=txlist&sort=desc")
        fun getTxRecord(@Query("address") address: String, @Query("apikey") apiKey: String,
                        @Query("page") page: Int, @Query("offset") offset: Int): Flowable<TxRecordReponseBean>

        @GET("api?module=account&action=tokentx&sort=desc")
        fun getTokenTxRecord(@Query("contractaddress") contractAddress: String, @Query("address") address: String,
                             @Query("page") page: Int, @Query("offset") offset: Int,
                             @Query("apikey") apiKey: String): Flowable<TxRecordReponseBean>

        /**
         * toBlock is fixed at latest, so the range runs from fromBlock to the chain head.
         */
        @GET("api?module=logs&action=getLogs&toBlock=latest")
        fun getEventLogs(@Query("address") address: String, @Query("fromBlock") fromBlock: String,
                         @Query("topic0") topic0: String, @Query("apikey") apiKey: String): Flowable<EventLogBean>
    }

    /**
     * Built on first access, and Kotlin's default lazy makes this thread-safe; the URL constant is
     * read at that moment.
     */
    private val internetApi by lazy { create(Constants.INTERNET_URL) }
    private val ethscanApi by lazy { create(Constants.ETHSCAN_URL) }

    private fun create(baseUrl: String): Api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)

    /**
     * Sent with a JSON content type in UTF-8.
     */
    fun checkVersion(json: String): Flowable<VersionBean> =
            internetApi.checkVersion(json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))

    fun getTxRecord(address: String, apiKey: String, page: Int, offset: Int): Flowable<TxRecordReponseBean> =
            ethscanApi.getTxRecord(address, apiKey, page, offset)

    /**
     * Unlike getTxRecord, apiKey comes last here, so argument order differs between the two record
     * calls.
     */
    fun getTokenTxRecord(contractAddress: String, address: String, page: Int, offset: Int, apiKey: String): Flowable<TxRecordReponseBean> =
            ethscanApi.getTokenTxRecord(contractAddress, address, page, offset, apiKey)

    fun getEventLogs(address: String, fromBlock: String, topic0: String, apiKey: String): Flowable<EventLogBean> =
            ethscanApi.getEventLogs(address, fromBlock, topic0, apiKey)
}
