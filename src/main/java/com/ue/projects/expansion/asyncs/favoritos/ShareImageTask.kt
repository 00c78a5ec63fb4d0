/*
 * Saves a bitmap into the expansion_share_image cache location on a background task and gives the
 * resulting Uri to the listener for sharing. preExecute fires before the work starts.
 */
package com.ue.projects.expansion.asyncs.favoritos

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.ue.projects.expansion.asyncs.CoroutinesTask
import com.ue.projects.expansion.utils.Utils

internal class ShareImageTask(private val mListener: OnShareImageTask, private val mBitmap: Bitmap) : CoroutinesTask<Context, Void, Uri>("TaskShareImage") {

    interface OnShareImageTask {

        fun preExecute()

        fun postExecute(uri: Uri)
    }

    companion object {

        private const val TAG = "TaskShareImage"

        private const val CACHE_SHARE_IMAGE = "expansion_share_image"
    }

    override fun onPreExecute() {
        mListener.preExecute()
    }

    override fun doInBackground(vararg params: Context?): Uri? {
        return Utils.saveImagenToCache(params[0], CACHE_SHARE_IMAGE, mBitmap)
    }

    override fun onPostExecute(uri: Uri?) {
        // A null Uri or a cancelled task produces no postExecute call. The listener must therefore
        // not rely on postExecute to undo whatever preExecute started.
        if (uri != null && !isCancelled) {
            mListener.postExecute(uri)
        }
    }
}
