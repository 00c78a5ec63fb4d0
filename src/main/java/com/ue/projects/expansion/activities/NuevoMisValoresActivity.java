package com.ue.projects.expansion.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.NuevoFavoritoFragment;

/**
 * Adds a stock to My Values: a search box over NuevoFavoritoFragment, which lists the matches of
 * the typed text; tapping one stores it and closes the screen with RESULT_OK.
 */
public class NuevoMisValoresActivity extends BaseActivity {

    private static final String TAG_CONTENT_FRAGMENT = "contentfragmenttag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        if (getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nuevo_mis_valores_content, new NuevoFavoritoFragment(), TAG_CONTENT_FRAGMENT)
                    .commitAllowingStateLoss();
        }

        // Each change of the text searches again (empty text keeps the last results).
        EditText search = findViewById(R.id.nuevo_mis_valores_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
                if (fragment instanceof OnNuevoFavoritoActivityInteractionListener) {
                    ((OnNuevoFavoritoActivityInteractionListener) fragment).onKeyUpInSearch(s.toString().trim());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshData() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
        if (fragment instanceof OnNuevoFavoritoActivityInteractionListener) {
            ((OnNuevoFavoritoActivityInteractionListener) fragment).refreshData();
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_nuevo_mis_valores;
    }

    /**
     * Implemented by the content fragment: receives the search text.
     */
    public interface OnNuevoFavoritoActivityInteractionListener {
        void onKeyUpInSearch(String codBusqueda);

        void refreshData();
    }
}
