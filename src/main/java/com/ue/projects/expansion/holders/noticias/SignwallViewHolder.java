/*
 * Shows the signwall cell with three actions: log in, create an account, and a premium link.
 * onBindViewHolderSignwallCell stores the registration callback and wires the click listeners. The
 * login and sign-up listeners hand off to that callback when it is set and otherwise start the
 * registration activity directly. The premium link always opens the purchase screen. Every click
 * first blocks repeated taps and sends an analytics action.
 */
package com.ue.projects.expansion.holders.noticias;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.EXRegistroActivity;
import com.ue.projects.expansion.activities.PurchaseActivity;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.interfaces.RegistroNewsInterface;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;
import com.ue.projects.framework.ueregistro.UERegistroManager;

public class SignwallViewHolder extends UEViewHolder {

    /**
     * Container holding the three action views; if the layout lacks it, bind does nothing.
     */
    private View mSignWallView;
    private RegistroNewsInterface mRegistroNewsInterface;

    private SignwallViewHolder(@NonNull View itemView) {
        super(itemView);
        mSignWallView = itemView.findViewById(R.id.signwall_container);
    }

    public static SignwallViewHolder onCreateViewHolderCell(@NonNull ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.signwall_item_cell, parent, false);
        return new SignwallViewHolder(v);
    }

    @Override
    public boolean hasToPreload() {
        return false;
    }

    /**
     * There is no per-bind state to clear, because the next bind replaces the listeners.
     */
    @Override
    public void recycleHolder() {

    }

    public void onBindViewHolderSignwallCell(RegistroNewsInterface registroInterface) {
        // The listeners read this field at click time, so a later bind with a different or null
        // interface changes what an already wired click does.
        mRegistroNewsInterface = registroInterface;

        if (mSignWallView != null) {

            mSignWallView.setVisibility(View.VISIBLE);

            // The three action ids must exist inside the signwall container, because a null from
            // findViewById here would throw.
            mSignWallView.findViewById(R.id.signwall_login).setOnClickListener(clickedView -> {
                Utils.preventMultiClick(clickedView);

                trackAction("Signwall:inicio sesion");

                if (mRegistroNewsInterface != null) {
                    mRegistroNewsInterface.goToLogin(false, "signwall");
                } else {
                    // Fallback path: the showlogin event is tracked only for users not already
                    // logged in. getContext() must be an Activity for the cast below that starts
                    // the activity for a result.
                    if (getContext() != null && !UERegistroManager.getInstance().isUsuarioLogado(getContext())) {
                        StatsTracker.trackEventActionOrigen("showlogin", "login", "signwall");
                    }
                    Intent activity = new Intent(getContext(), EXRegistroActivity.class);
                    com.ue.projects.expansion.utils.Utils.addParamsRegisterIntent(getContext(), activity);
                    ((Activity) getContext()).startActivityForResult(activity, 36157);
                }

            });
            mSignWallView.findViewById(R.id.crearCuentaButton).setOnClickListener(clickedView -> {
                Utils.preventMultiClick(clickedView);

                trackAction("Signwall:registrate");

                if (mRegistroNewsInterface != null) {
                    mRegistroNewsInterface.goToLogin(true, "signwall");
                } else {
                    if (getContext() != null && !UERegistroManager.getInstance().isUsuarioLogado(getContext())) {
                        StatsTracker.trackEventActionOrigen("showlogin", "login", "signwall");
                    }
                    Intent activity = new Intent(getContext(), EXRegistroActivity.class);
                    com.ue.projects.expansion.utils.Utils.addParamsRegisterIntent(getContext(), activity);
                    // Differs from the login path only by this extra and by passing true to
                    // goToLogin.
                    activity.putExtra("GO_CREAR_CUENTA", true);
                    ((Activity) getContext()).startActivityForResult(activity, 36157);
                }

            });
            mSignWallView.findViewById(R.id.premium_paywall__lb__info_link).setOnClickListener(clickedView -> {
                Utils.preventMultiClick(clickedView);

                trackAction("Signwall:click premium");

                // Opened with startActivity, not for a result, and without consulting the
                // registration callback.
                Intent activity = new Intent(getContext(), PurchaseActivity.class);
                getContext().startActivity(activity);
            });

        }

    }

    private void trackAction(String action) {
        Analitica.sendAnalyticAction(getContext(), action);
    }
}
