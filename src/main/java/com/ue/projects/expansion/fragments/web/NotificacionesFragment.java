/*
 * Shows a settings screen with one switch that reflects and changes the subscription that
 * PrivateServer reports and updates. On a fresh start GetSubscriptionTask reads the current state
 * under a progress dialog; on recreation the saved switch value is used instead. Toggling the
 * switch, or tapping its row, runs PutSubsctiptionTask with the new value and reverts the switch
 * if the server gives no answer. Both tasks detach the switch listener and disable the controls
 * while they run, so their own setChecked calls trigger no request. refreshDataChildren retries
 * the read when the controls were left disabled.
 */
package com.ue.projects.expansion.fragments.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.fragments.BaseFragment;
import com.ue.projects.expansion.notifications.PrivateServer;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

public class NotificacionesFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_VIEW_ITEM = "viewitem";
    private OnNotificacionesFragmentListener mListener;
    private MenuItem menuItem;
    private View mSubscriptionItem;
    private SwitchCompat mSubscriptionSwitch;
    private ProgressDialog dialog;
    /**
     * Built once by requestSubscription and shown by GetSubscriptionTask; onDestroyView closes it
     * with the view.
     */
    private ProgressDialog dialogSubscription;
    /**
     * Non-null from the start of an update until its onPostExecute; refreshDataChildren will not
     * start a read while it is set.
     */
    private PutSubsctiptionTask mPutSubscriptionTask;
    // Listener
    private CompoundButton.OnCheckedChangeListener switchListener;

    public NotificacionesFragment() {
        // Required empty public constructor
    }

    /**
     * The menu item travels in the arguments bundle, so it is available again after the system
     * recreates the fragment.
     */
    public static NotificacionesFragment newInstance(MenuItem menuItem) {
        NotificacionesFragment fragment = new NotificacionesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, menuItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notificaciones, container, false);

        mSubscriptionItem = rootView.findViewById(R.id.ajustes_notificaciones);
        mSubscriptionSwitch = rootView.findViewById(R.id.ajustes_notificaciones_switch);
        // Every change through this listener sends the new state to the server, so code that sets
        // the switch itself first removes the listener.
        switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                requestAddSubscription(b);
            }
        };
        // On recreation the saved value is restored before the listener is attached, so restoring
        // sends no update and no read is made.
        if (savedInstanceState != null) {
            mSubscriptionSwitch.setChecked(savedInstanceState.getBoolean("mSubscriptionSwitch", false));
            mSubscriptionSwitch.setOnCheckedChangeListener(switchListener);
            mSubscriptionItem.setOnClickListener(this);
        } else {
            // Offline on first creation the controls are disabled and left without listeners until
            // refreshDataChildren starts a read.
            if (isActiveConetion()) {
                requestSubscription();
            } else {
                mSubscriptionItem.setEnabled(false);
                mSubscriptionSwitch.setEnabled(false);
            }
        }

        if (getLifecycleActivity() != null) {
            try {
                getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        analiticaStart();
    }

    @Override
    public void onDestroyView() {
        if (dialogSubscription != null) {
            dialogSubscription.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreateView to skip the server read after recreation.
        outState.putBoolean("mSubscriptionSwitch", mSubscriptionSwitch.isChecked());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (OnNotificacionesFragmentListener) context;
            if (getArguments() != null) {

                // onAttach runs before onCreate, so on first attach menuItem is still null and is
                // read from the arguments here.
                if (menuItem == null) {
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                }
                mListener.onNotificacionesFragmentAttached(menuItem);
            }
        } catch (ClassCastException e) {
            // The host activity must implement the listener; otherwise attaching fails with this
            // message.
            throw new ClassCastException(context.toString() + " must implement OnNotificacionesFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void requestAddSubscription(boolean isChecked) {
        mPutSubscriptionTask = new PutSubsctiptionTask();
        mPutSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isChecked);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ajustes_notificaciones:
                // Tapping the row flips the switch, and the switch listener then sends the update;
                // while a task runs the row has no click listener, so taps do nothing.
                if (mSubscriptionSwitch != null) {
                    mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());
                }
                break;
        }
    }

    @Override
    public void refreshDataChildren() {
        // The switch is disabled after an offline start, after a failed fetch, and while either
        // task runs. In those cases this starts a new fetch, unless an update task is running.
        if (!mSubscriptionSwitch.isEnabled() && mPutSubscriptionTask == null) {
            requestSubscription();
        }
    }

    private void requestSubscription() {
        // The progress dialog is reused by later reads; each call starts a new
        // GetSubscriptionTask, which is not kept in a field.
        if (dialogSubscription == null) {
            dialogSubscription = new ProgressDialog(getLifecycleActivity());
            dialogSubscription.setIndeterminate(true);
            dialogSubscription.setMessage(getResources().getString(R.string.ajustes_cargando_notificaciones));
            dialogSubscription.setCancelable(true);
        }
        new GetSubscriptionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void analiticaStart() {

        if (getLifecycleActivity() != null) {

            Analitica.sendAnalyticPageView(getLifecycleActivity(),
                    new String[]{"notificaciones"},
                    null,
                    null,
                    null,
                    null,
                    "especial",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false
            );
        }
    }

    private void showError() {
        dialog.dismiss();
        Toast.makeText(getLifecycleActivity(), getResources().getString(R.string.ajustes_contacta_error), Toast.LENGTH_SHORT).show();

    }

    public interface OnNotificacionesFragmentListener {
        void onNotificacionesFragmentAttached(final MenuItem menuItem);
    }

    /**
     * Sends the chosen state; the controls stay disabled and without listeners for its whole run,
     * so a second update cannot start on top of it.
     */
    private class PutSubsctiptionTask extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            mSubscriptionItem.setEnabled(false);
            mSubscriptionSwitch.setEnabled(false);
            mSubscriptionSwitch.setOnCheckedChangeListener(null);
            mSubscriptionItem.setOnClickListener(null);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... booleans) {
            // A detached fragment or missing argument yields null, which onPostExecute treats as a
            // failure.
            if (getLifecycleActivity() != null && booleans.length > 0) {
                return PrivateServer.addNoticiasSuscription(getLifecycleActivity().getApplicationContext(), booleans[0].booleanValue());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            mPutSubscriptionTask = null;
            // An empty or null answer means the update failed, so the switch flips back; for
            // example, turning it on then shows it off again. The listener is still detached, so
            // this revert sends nothing.
            if (TextUtils.isEmpty(output)) {
                mSubscriptionSwitch.setChecked(!mSubscriptionSwitch.isChecked());
                if (getContext() != null) {
                    // The toast tells a missing connection apart from any other failure.
                    if (!isActiveConetion()) {
                        Toast.makeText(getContext(), getContext().getText(R.string.ajustes_conexion_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), getContext().getText(R.string.ajustes_unknow_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Listeners and enabled state come back after success and failure alike.
            mSubscriptionSwitch.setOnCheckedChangeListener(switchListener);
            mSubscriptionItem.setOnClickListener(NotificacionesFragment.this);
            mSubscriptionItem.setEnabled(true);
            mSubscriptionSwitch.setEnabled(true);
        }
    }

    /**
     * Reads whether the subscription is currently added; null means the read could not be made.
     */
    private class GetSubscriptionTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            mSubscriptionSwitch.setOnCheckedChangeListener(null);
            mSubscriptionItem.setOnClickListener(null);
            mSubscriptionItem.setEnabled(false);
            mSubscriptionSwitch.setEnabled(false);
            dialogSubscription.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Activity lifecycleActivity = getLifecycleActivity();
            if (lifecycleActivity != null) {

                try {
                    return PrivateServer.isNoticiasSuscriptionAdded(lifecycleActivity.getApplicationContext());
                } catch (NullPointerException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean subscribed) {
            if (isCancelled()) {
                dialogSubscription.dismiss();
                return;
            }
            if (subscribed != null) {

                // The value is set before the listener is attached, so showing the server state
                // does not send it back as an update.
                mSubscriptionSwitch.setChecked(subscribed.booleanValue());

                mSubscriptionSwitch.setOnCheckedChangeListener(switchListener);
                mSubscriptionSwitch.setEnabled(true);
                mSubscriptionItem.setEnabled(true);
                mSubscriptionItem.setOnClickListener(NotificacionesFragment.this);
            } else {
                // After a failed read the controls stay disabled, which lets refreshDataChildren
                // start another read.
                mSubscriptionSwitch.setOnCheckedChangeListener(null);
                mSubscriptionItem.setOnClickListener(null);
            }

            // The dialog is closed here only while the fragment is added; otherwise this is left
            // to onDestroyView, which dismisses it with the view.
            if (isAdded()) {
                dialogSubscription.dismiss();
            }
        }
    }


}
