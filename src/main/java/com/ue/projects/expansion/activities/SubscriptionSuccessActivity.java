package com.ue.projects.expansion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueregistro.UERegistroManager;

/**
 * Shown to a store premium user: after a purchase (extra FIRST_TIME true) as the welcome, and from
 * time to time afterwards (AdHelper) to invite a user who is not logged in to log in, so that the
 * subscription also works on the web. Login opens the registration screen; continue closes.
 */
public class SubscriptionSuccessActivity extends BaseActivity {

    private static final int REQUEST_LOGIN = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean firstTime = getIntent() != null && getIntent().getBooleanExtra(FIRST_TIME, false);
        TextView title = findViewById(R.id.subscription_success_title);
        title.setText(firstTime ? R.string.ue_subscription_success_title : R.string.ue_subscription_login_title);

        findViewById(R.id.subscription_success_continue).setOnClickListener(v -> finish());
        bindLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            bindLogin();
        }
    }

    /** The login invitation shows only while the user is not logged in. */
    private void bindLogin() {
        boolean logged = UERegistroManager.getInstance().isUsuarioLogado(this);
        TextView message = findViewById(R.id.subscription_success_message);
        message.setText(logged ? R.string.ue_subscription_success_message : R.string.ue_subscription_login_message);
        View login = findViewById(R.id.subscription_success_login);
        login.setVisibility(logged ? View.GONE : View.VISIBLE);
        login.setOnClickListener(v -> {
            Intent intent = new Intent(this, EXRegistroActivity.class);
            Utils.addParamsRegisterIntent(getApplicationContext(), intent);
            startActivityForResult(intent, REQUEST_LOGIN);
        });
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_subscription_success;
    }
}
