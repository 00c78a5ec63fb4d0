/*
 * Sends text and JSON requests through one shared Volley queue per process. Each public create
 * method builds a StringRequest or JsonObjectRequest, passes Volley's success and error callbacks
 * on to the caller's listener, and hands the request to add. Add sets caching and a 15 s timeout,
 * with or without retries, and then queues it. The first getInstance call needs a non-null
 * context, and later calls may pass null.
 */
package com.ue.projects.framework.ueconnectivity

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyJSONObjectConnectionListener
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * The app's Volley queue. Every URL goes through [Connections.customizeUrl] (the master's host
 * rewrites); answers are delivered on the main thread.
 *
 * `cache`: let Volley keep and reuse the answer following its HTTP cache headers.
 */
class VolleyConnection private constructor(context: Context) {

    /**
     * Built once in init from the application context when there is one, so the singleton does not
     * keep an activity alive.
     */
    private val requestQueue: RequestQueue

    init {
        // Called only for its side effect: it makes a CookieManager the process' default
        // CookieHandler before this queue sends its first request.
        UECookiesManager.get()
        requestQueue = Volley.newRequestQueue(context.applicationContext ?: context)
    }

    /** GET as text. */
    fun createGetRequest(url: String?, cache: Boolean, listener: VolleyConnectionListener?) {
        createGetRequest(url, cache, true, null, listener)
    }

    /** GET as text; `retry` false sends the request only once. */
    fun createGetRequest(url: String?, cache: Boolean, retry: Boolean, listener: VolleyConnectionListener?) {
        createGetRequest(url, cache, retry, null, listener)
    }

    /** GET as text with extra headers. */
    fun createGetRequest(url: String?, cache: Boolean, headers: Map<String, String>?, listener: VolleyConnectionListener?) {
        createGetRequest(url, cache, true, headers, listener)
    }

    /**
     * All three public GET overloads end here. A null url becomes an empty string before
     * customizeUrl, and a null listener silently drops the answer.
     */
    private fun createGetRequest(url: String?, cache: Boolean, retry: Boolean, headers: Map<String, String>?,
                                 listener: VolleyConnectionListener?) {
        val request = object : StringRequest(Method.GET, Connections.customizeUrl(url ?: ""),
            { response -> listener?.onSuccess(response) },
            { error -> listener?.onError(error) }) {
            // Given headers replace Volley's default map entirely instead of adding to it. A new
            // HashMap is built on every call to match the mutable return type.
            override fun getHeaders(): MutableMap<String, String> =
                if (headers != null) HashMap(headers) else super.getHeaders()

            // Volley decodes with the header's charset or ISO-8859-1; the content servers send UTF-8.
            override fun parseNetworkResponse(response: com.android.volley.NetworkResponse): com.android.volley.Response<String> {
                // For example, Content-Type "text/html; charset=ISO-8859-1" keeps ISO-8859-1,
                // while a header with no charset parameter falls back to UTF-8.
                val charsetName = com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers, "UTF-8")
                val text = String(response.data, Charset.forName(charsetName))
                // The cache entry still comes from the response headers, so setShouldCache alone
                // decides whether Volley stores it.
                return com.android.volley.Response.success(text, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response))
            }
        }
        add(request, cache, retry)
    }

    /** GET as a JSON object, with optional extra headers. */
    fun createJSONObjectGetRequest(url: String?, cache: Boolean, headers: Map<String, String>?,
                                   listener: VolleyJSONObjectConnectionListener?) {
        // A null body makes this a plain GET. An answer that is not a JSON object reaches onError
        // as a parse error.
        val request = object : JsonObjectRequest(Method.GET, Connections.customizeUrl(url ?: ""), null,
            { response -> listener?.onSuccess(response) },
            { error -> listener?.onError(error) }) {
            override fun getHeaders(): MutableMap<String, String> =
                if (headers != null) HashMap(headers) else super.getHeaders()
        }
        add(request, cache, true)
    }

    /** POST `parameters` as a JSON body; the answer is read as a JSON object. */
    fun createPostRequestWithParameters(url: String?, cache: Boolean, parameters: JSONObject?,
                                        listener: VolleyJSONObjectConnectionListener?) {
        // No header override here, so only Volley's default headers go out, and null parameters
        // send no body.
        val request = JsonObjectRequest(Request.Method.POST, Connections.customizeUrl(url ?: ""), parameters,
            { response -> listener?.onSuccess(response) },
            { error -> listener?.onError(error) })
        add(request, cache, true)
    }

    private fun add(request: Request<*>, cache: Boolean, retry: Boolean) {
        request.setShouldCache(cache)
        // With retry true, Volley may try again DEFAULT_MAX_RETRIES times, each time growing the
        // 15000 ms timeout by the backoff multiplier. With retry false, there is a single 15000 ms
        // attempt.
        request.retryPolicy = DefaultRetryPolicy(
            TIMEOUT_MS, if (retry) DefaultRetryPolicy.DEFAULT_MAX_RETRIES else 0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        requestQueue.add(request)
    }

    companion object {
        private const val TIMEOUT_MS = 15000

        @Volatile
        private var instance: VolleyConnection? = null

        /**
         * The volatile read returns a built instance without locking. Only the first creation
         * synchronizes, and it throws if the context is null at that point.
         */
        fun getInstance(context: Context?): VolleyConnection {
            instance?.let { return it }
            return synchronized(this) {
                instance ?: VolleyConnection(
                    context ?: throw IllegalStateException("VolleyConnection needs a context the first time")
                ).also { instance = it }
            }
        }
    }
}
