/*
 * A lazily created, process-wide holder whose three mutable properties other code reads to reach
 * analytics, image loading and text requests. The default implementations adapt Picasso and
 * VolleyConnection to the framework's listener interfaces. Every image URL first goes through the
 * master's domain replacement. Reassigning a property affects only the calls made after it.
 */
package com.ue.projects.framework.uecoreeditorial

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import com.android.volley.VolleyError
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.ue.projects.framework.ueconnectivity.VolleyConnection
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uecoreeditorial.interfaces.AsyncLoadInterface
import com.ue.projects.framework.uecoreeditorial.interfaces.ConnectionsDataInterface
import com.ue.projects.framework.uecoreeditorial.interfaces.ConnectionsInterface
import com.ue.projects.framework.uecoreeditorial.interfaces.ImageLoaderInterface
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface

/**
 * Holds the services the framework uses and the app may replace at start: analytics (none until
 * the app sets one), image loading (Picasso) and text requests (Volley).
 */
class UECoreManager private constructor() {

    var analyticInterface: UEAnalyticInterface? = null

    var imageLoaderInterface: ImageLoaderInterface = PicassoImageLoader()

    var connectionsDataInterface: ConnectionsDataInterface = VolleyConnectionsData()

    private class PicassoImageLoader : ImageLoaderInterface {
        override fun loadImage(context: Context, url: String?, imageView: ImageView, width: Int) {
            // A null or empty URL returns quietly, leaving whatever the view already shows.
            if (TextUtils.isEmpty(url)) return
            val request = Picasso.get().load(UEMaster.fixURLWithReplacementDomains(url))
            // A positive width resizes to that width, and a height of 0 lets Picasso keep the
            // aspect ratio: for example, 300 on a 1200x800 image gives 300x200. Width 0 or less
            // loads the natural size.
            if (width > 0) request.resize(width, 0)
            request.into(imageView)
        }

        override fun loadImage(context: Context, url: String?, imageView: ImageView, listener: AsyncLoadInterface?) {
            // Unlike the sized overload, an empty URL is reported to the listener, so a caller
            // waiting for the result still gets one.
            if (TextUtils.isEmpty(url)) {
                listener?.onError()
                return
            }
            Picasso.get().load(UEMaster.fixURLWithReplacementDomains(url)).into(imageView, object : Callback {
                override fun onSuccess() {
                    listener?.onSuccess()
                }

                override fun onError(e: Exception?) {
                    listener?.onError()
                }
            })
        }
    }

    private class VolleyConnectionsData : ConnectionsDataInterface {
        override fun getStringRequest(url: String, cache: Boolean, listener: ConnectionsInterface) {
            // Passes the Application instance, which is null until UECoreApplication.onCreate has
            // run, and getInstance throws if the queue was never built.
            VolleyConnection.getInstance(UECoreApplication.getInstance())
                .createGetRequest(url, cache, object : VolleyConnectionListener {
                    override fun onSuccess(response: String) {
                        listener.onSuccess(response)
                    }

                    override fun onError(error: VolleyError) {
                        // Volley errors such as timeouts may carry no message, so toString gives
                        // the listener a non-null string.
                        listener.onError(error.message ?: error.toString())
                    }
                })
        }
    }

    companion object {
        /**
         * by lazy synchronizes by default, so concurrent first calls still create a single
         * manager.
         */
        private val sInstance: UECoreManager by lazy { UECoreManager() }

        fun getInstance(): UECoreManager = sInstance
    }
}
