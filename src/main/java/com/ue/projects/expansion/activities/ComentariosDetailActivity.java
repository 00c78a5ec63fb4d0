package com.ue.projects.expansion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.ComentariosDetailFragment;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Comments of an article (NoticiaDetailFragment): hosts ComentariosDetailFragment. Extras:
 * "toolbar_subtitle_key" article title, "comments_id_key" comments id, "published" first
 * publication date "dd/MM/yyyy", "ttlComments" days the comments stay open after it.
 */
public class ComentariosDetailActivity extends BaseActivity implements ComentariosDetailFragment.OnComentariosInteractionListener {

    private static final String TAG_CONTENT_FRAGMENT = "contentfragmenttag";
    private static final int REQUEST_LOGIN = 1000;

    private View mScrollTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        Intent intent = getIntent();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.ue_comentarios_title);
            actionBar.setSubtitle(intent != null ? intent.getStringExtra("toolbar_subtitle_key") : null);
        }

        mScrollTop = findViewById(R.id.comentarios_detail_scroll_top);
        mScrollTop.setOnClickListener(v -> {
            ComentariosDetailFragment fragment = getComentariosFragment();
            if (fragment != null) fragment.scrollToTop();
        });

        if (getComentariosFragment() == null && intent != null) {
            showList(ComentariosDetailFragment.DETAIL_TIPE_COMMENTS_LIST);
        }
    }

    /** Shows the article's comments as the list of {@code detailType} (the fragment's DETAIL_TIPE_*). */
    private void showList(int detailType) {
        ComentariosDetailFragment fragment = ComentariosDetailFragment.newInstance(
                getIntent().getStringExtra("comments_id_key"),
                areCommentsOpen(getIntent()),
                detailType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.comentarios_detail_activity_content, fragment, TAG_CONTENT_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /** The lists offered: the newest comments and the most valued ones. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comentarios, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Comments are open until ttlComments days after the first publication (no ttl: open). */
    private boolean areCommentsOpen(Intent intent) {
        Object ttl = intent.getExtras() != null ? intent.getExtras().get("ttlComments") : null;
        int days;
        if (ttl instanceof Number) {
            days = ((Number) ttl).intValue();
        } else if (ttl instanceof String && TextUtils.isDigitsOnly((String) ttl) && !((String) ttl).isEmpty()) {
            days = Integer.parseInt((String) ttl);
        } else {
            return true;
        }
        String published = intent.getStringExtra("published");
        if (days <= 0 || TextUtils.isEmpty(published)) {
            return days > 0;
        }
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(published);
            Calendar limit = Calendar.getInstance();
            limit.setTime(date);
            limit.add(Calendar.DAY_OF_YEAR, days);
            return Calendar.getInstance().before(limit);
        } catch (ParseException e) {
            return true;
        }
    }

    private ComentariosDetailFragment getComentariosFragment() {
        return (ComentariosDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
    }

    /** Opens the login / registration screen (reporting a comment needs a logged user). */
    public void abrirRegistro() {
        Intent intent = new Intent(this, EXRegistroActivity.class);
        Utils.addParamsRegisterIntent(getApplicationContext(), intent);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void onNumComentariosFetchListener(String numComentarios) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.ue_comentarios_title_count, numComentarios));
        }
    }

    @Override
    public void setScrollTopButtonVisibility(boolean isVisible) {
        if (mScrollTop != null) {
            mScrollTop.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /** Answering a comment needs a logged user: without one, the login screen opens. */
    @Override
    public void setTextToComment(String idComment) {
        if (!UERegistroManager.getInstance().isUsuarioLogado(this)) {
            abrirRegistro();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_comments_recent || item.getItemId() == R.id.action_comments_best) {
            showList(item.getItemId() == R.id.action_comments_best
                    ? ComentariosDetailFragment.DETAIL_TIPE_MOST_VALUE_COMMENTS : ComentariosDetailFragment.DETAIL_TIPE_COMMENTS_LIST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshData() {
        ComentariosDetailFragment fragment = getComentariosFragment();
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_comentarios_detail;
    }
}
