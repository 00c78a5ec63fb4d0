/*
 * Shows a small, cancelable loading dialog while a background task writes a bitmap from the
 * fragment arguments to a cache file, then sends that file through an ACTION_SEND intent and
 * dismisses itself. The bitmap goes in through newInstance, is read back in onCreateDialog, and is
 * handed to ShareImageAsyncTask. Only one task is tracked in mTask. Cancelling the dialog or
 * destroying its view cancels the task and clears the reference, so a late result cannot start the
 * share.
 */
package com.ue.projects.expansion.fragments.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.ue.projects.expansion.R
import com.ue.projects.expansion.asyncs.CoroutinesTask
import com.ue.projects.expansion.utils.Utils

import java.io.File

class ShareTodayCoverFragmentDialog : DialogFragment(), DialogInterface.OnCancelListener {

    /**
     * The running save-and-share task, or null when none is active; onCreateDialog, onCancel and
     * onDestroyView all cancel it and reset it.
     */
    private var mTask: ShareImageAsyncTask? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var params: WindowManager.LayoutParams? = null
        // onCreateDialog can run more than once for the same fragment, so any earlier task is
        // cancelled before a new one starts.
        mTask?.cancel(true)
        mTask = null
        // If no bitmap was passed, no task starts and the dialog stays up until the user cancels
        // it.
        val resource = arguments?.getParcelable<Bitmap>(KEY_IMAGEN)
        if (null != resource) {
            mTask = ShareImageAsyncTask().also {
                it.executeOnExecutor(resource)
            }
        }

        val dialog = dialogBuilder().create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_round_12_white)
        dialog.show()
        if (null != dialog.window) {
            params = WindowManager.LayoutParams()
            // When the window has no attributes, the fresh params are copied onto themselves, so
            // only the WRAP_CONTENT sizes below take effect.
            params.copyFrom(dialog.window?.attributes ?: params)
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            dialog.window?.attributes = params
        }
        return dialog
    }

    /**
     * Builds the dialog body in code: an indeterminate spinner followed by the loading text,
     * centred in a horizontal row.
     */
    private fun dialogBuilder(): AlertDialog.Builder {

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setPadding(20, 10, 20, 10)
        linearLayout.gravity = Gravity.CENTER

        val linearLayoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayoutParam.gravity = Gravity.CENTER
        linearLayout.layoutParams = linearLayoutParam

        //PROGRESS BAR
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = linearLayoutParam

        //TEXT VIEW
        val tvParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        tvParams.gravity = Gravity.CENTER
        val tvTitulo = TextView(context)
        tvTitulo.text = getString(R.string.action_share_title_loading)
        tvTitulo.setTextColor(ContextCompat.getColor(requireContext(), R.color.ue_negro))
        tvTitulo.textSize = 14f
        tvTitulo.layoutParams = tvParams

        linearLayout.addView(progressBar)
        linearLayout.addView(tvTitulo)

        val builder = AlertDialog.Builder(context, R.style.AlertDialogStyle)
        builder.setCancelable(true)
        builder.setView(linearLayout)

        return builder
    }

    /**
     * Cancelling here keeps onPostExecute from starting the share after the view is gone; clearing
     * the dismiss message stops the dialog from posting it when it is torn down.
     */
    override fun onDestroyView() {
        mTask?.cancel(true)
        mTask = null

        dialog?.setDismissMessage(null)

        super.onDestroyView()
    }

    /**
     * Back press or an outside tap ends the task before dismissing, so no share starts afterward.
     */
    override fun onCancel(dialog: DialogInterface) {
        mTask?.cancel(true)
        mTask = null
        dialog.dismiss()
        super.onCancel(dialog)
    }

    /**
     * An inner class, so it reads the fragment's activity, context and dialog at the moment each
     * callback runs.
     */
    private inner class ShareImageAsyncTask : CoroutinesTask<Bitmap, Void, Uri>("ShareImageTask") {

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: Bitmap?): Uri? {
            // With no activity attached, the save is skipped and onPostExecute gets null, so it
            // only dismisses the dialog.
            return if (activity != null) {
                Utils.saveImagenToCache(context, FILE_NAME, params[0])
            } else null

        }

        override fun onPostExecute(result: Uri?) {
            // The share starts only when a file was saved, the task was not cancelled and the
            // fragment still has a context.
            if (null != result && !isCancelled && context != null) {
                val file = File(result.path ?: "")

                val intent = Intent(Intent.ACTION_SEND).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra(Intent.EXTRA_SUBJECT,
                            "${getString(R.string.action_share_app_name)} ${getString(R.string.mph_share_title)}")
                    putExtra(Intent.EXTRA_TEXT,
                            "${getString(R.string.app_name)} - ${getString(R.string.mph_share_other_cover_sheet)}")
                }
                try {
                    // The authority is the package name plus ".provider"; the file is exposed
                    // through a content URI with read permission granted to the receiving app.
                    val shareUrl =
                            FileProvider.getUriForFile(
                                    requireContext(),
                                    "${context?.packageName}.provider",
                                    file)
                    intent.type = DATA_TYPE
                    intent.putExtra(Intent.EXTRA_STREAM, shareUrl)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                } catch (e: NullPointerException) {
                    Log.d("Share portada error", "onPostExecute: error getting package name")
                }
            }
            // Runs whatever the result, so the loading dialog always closes once the task
            // finishes.
            if (dialog != null) dialog?.dismiss()

        }

    }

    companion object {
        private const val FILE_NAME = "portada_share_image"
        const val KEY_IMAGEN = "key_imagen"
        /**
         * The MIME type set on the share intent.
         */
        const val DATA_TYPE = "image/jpg"

        /**
         * The bitmap, which may be null, is stored under KEY_IMAGEN, where onCreateDialog reads it
         * back.
         */
        @JvmStatic
        fun newInstance(imagen: Bitmap?) =
                ShareTodayCoverFragmentDialog().apply {
                    arguments = Bundle().apply {
                        putParcelable(KEY_IMAGEN, imagen)
                    }
                }
    }
}
