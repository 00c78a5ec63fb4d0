/*
 * Shows a spinner dialog while a ShareImageTask works on the bitmap passed in the arguments; when
 * the task returns a Uri, the dialog opens that file for viewing through the app's FileProvider
 * and then dismisses itself. The task starts in onCreateDialog, and mTask is kept so it can be
 * canceled when the dialog is rebuilt, when its view is destroyed or when the user cancels.
 * Without arguments or a bitmap, no task runs and only the spinner is returned.
 */
package com.ue.projects.expansion.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.asyncs.favoritos.ShareImageTask;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;

import java.io.File;

public class ShareAlbumFragmentDialog extends DialogFragment implements DialogInterface.OnCancelListener {

    private static final String KEY_IMAGEN = "key_imagen";
    private static final String KEY_CMS_ITEM = "key_cms_item";

    private ShareImageTask mTask;
    private CMSItem mCMSItem;

    /**
     * The bitmap and the item both travel as Parcelables inside the arguments Bundle.
     */
    public static ShareAlbumFragmentDialog newInstance(Bitmap imagen, CMSItem cmsItem) {
        ShareAlbumFragmentDialog shareNoticiaFragmentDialog = new ShareAlbumFragmentDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_IMAGEN, imagen);
        args.putParcelable(KEY_CMS_ITEM, cmsItem);
        shareNoticiaFragmentDialog.setArguments(args);
        return shareNoticiaFragmentDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bitmap imageToShare;
        Bundle args = getArguments();
        if (args != null) {
            imageToShare = args.getParcelable(KEY_IMAGEN);
            mCMSItem = args.getParcelable(KEY_CMS_ITEM);
        } else {
            imageToShare = null;
        }

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog and leads to onCancel, but touches outside it do not.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(R.string.action_share_title_loading));

        // A task left from an earlier dialog on this instance is canceled before a new one starts.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        if (getContext() != null && imageToShare != null) {
            mTask = new ShareImageTask(new ShareImageTask.OnShareImageTask() {
                @Override
                public void preExecute() {
                    // getDialog is null until the dialog exists, so the show is skipped in that
                    // case.
                    if (getDialog() != null) {
                        getDialog().show();
                    }
                }

                @Override
                public void postExecute(Uri uriImage) {

                    if (getContext() != null) {
                        // The returned Uri's path is treated as a local file path, which is then
                        // exposed through a content URI whose authority is the package name plus
                        // ".provider".
                        File imageFile = new File(uriImage.getPath());

                        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            sendIntent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", imageFile), "image/jpg");
                            // Read permission lets the viewing app open the content URI.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(sendIntent);
                        } catch (NullPointerException e) {
                            Log.d("ShareAlbumDialog", "onPostExecute: error getting package name");
                        }
                    }

                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
            }, imageToShare);
            mTask.executeOnExecutor(getContext());
        }
        return progressDialog;
    }


    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        // With a retained instance, clearing the dismiss message keeps the dialog's dismiss
        // message from being sent when the view is torn down on a configuration change.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A user cancel stops the task so postExecute does not open a viewer afterwards.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        dialog.dismiss();
        super.onCancel(dialog);
    }
}
