package com.ue.projects.expansion.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubePlayer;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.asyncs.menu.ParserMenuTask;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriaPrima;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriasPrimasList;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.datatypes.menu.MenuConfiguration;
import com.ue.projects.expansion.fragments.AjustesFragment;
import com.ue.projects.expansion.fragments.AlMinutoFragment;
import com.ue.projects.expansion.fragments.BolsaDivisasFragment;
import com.ue.projects.expansion.fragments.BolsaEuriborFragment;
import com.ue.projects.expansion.fragments.BolsaIndicesFragment;
import com.ue.projects.expansion.fragments.BolsaMateriasPrimasFragment;
import com.ue.projects.expansion.fragments.BolsaRentaFijaFragment;
import com.ue.projects.expansion.fragments.ConversorFragment;
import com.ue.projects.expansion.fragments.EXTabsFragment;
import com.ue.projects.expansion.fragments.ExpYoutubeFragment;
import com.ue.projects.expansion.fragments.MenuFragment;
import com.ue.projects.expansion.fragments.MisValoresFragment;
import com.ue.projects.expansion.fragments.NoticiaDetailFragment;
import com.ue.projects.expansion.fragments.PortadaListFragment;
import com.ue.projects.expansion.fragments.PortadillaListFragment;
import com.ue.projects.expansion.fragments.TodayCoverFragment;
import com.ue.projects.expansion.fragments.lasthour.UltimaHoraFragment;
import com.ue.projects.expansion.fragments.mysection.FragmentMySection;
import com.ue.projects.expansion.fragments.savednews.SavedNewsFragment;
import com.ue.projects.expansion.fragments.tasks.GetMenuTask;
import com.ue.projects.expansion.fragments.web.EmbeddedWebView;
import com.ue.projects.expansion.holders.portadillas.SavedNewsViewHolder;
import com.ue.projects.expansion.utils.AppCodes;
import com.ue.projects.expansion.utils.DidomiUtils;
import com.ue.projects.expansion.utils.MobileServicesUtils;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.expansion.utils.ZoomTouchListener;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecoreeditorial.activities.UEFaqActivity;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSListFragment;
import com.ue.projects.framework.uemenu.UEMenuManager;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.fragments.TabsFragment;
import com.ue.projects.framework.ueversioncontrol.datatypes.UEAccessRule;


/**
 * The launcher: the drawer with the lateral menu, the nav bar, and the content of the selected menu entry
 * (tag "tag_content"). The headless GetMenuTask loads the master and the three menus; once they are parsed
 * the front page (entry "portada") is shown. On a first run onboarding comes first, then the consent notice.
 */
public class MainContainerActivity extends BaseActivity implements ParserMenuTask.OnGetMenuTaskListener,
        TabsFragment.OnTabsFragmentListener, UECMSListFragment.OnUECMSIndexInteractionListener,
        PortadaListFragment.OnPortadaIndexInteractionListener, AjustesFragment.OnAjustesFragmentListener,
        AlMinutoFragment.OnAlMinutoFragmentListener, MisValoresFragment.OnMisValoresFragmentListener,
        ConversorFragment.OnConversorFragmentListener, BolsaIndicesFragment.OnBolsaIndexInteractionListener,
        BolsaDivisasFragment.OnBolsaDivisasInteractionListener, BolsaEuriborFragment.OnBolsaEuriborInteractionListener,
        BolsaRentaFijaFragment.OnBolsaRentaFijaInteractionListener,
        BolsaMateriasPrimasFragment.OnBolsaMateriasPrimasInteractionListener,
        UltimaHoraFragment.OnUltimaHoraIndexInteractionListener, TodayCoverFragment.OnTodayCoverListener,
        SavedNewsViewHolder.OnSavedNewsListener, ExpYoutubeFragment.OnYoutubeListener {

    public static final int REQUEST_ONBOARDING = 25643;
    private static final int REQUEST_MY_SECTION = 955;
    private static final int RESULT_MY_SECTION_CHANGED = 876;
    public static final int RESULT_SECTION_TAB = 3147;
    private static final String KEY_SELECTED_ITEM = "selected_item";

    /** Link of the front page's market chronicle, kept by the front page for the chronicle screen. */
    public static String mUrlCronicaPortada;

    private DrawerLayout mDrawerLayout;
    private MenuItem mSelectedItem;
    private boolean mYoutubeFullscreen;

    @Override
    public int getMainLayout() {
        return R.layout.activity_main_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = findViewById(R.id.ex_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        if (savedInstanceState == null) {
            MenuFragment menuFragment = new MenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_drawer, menuFragment)
                    .add(new GetMenuTask(), GetMenuTask.TAG)
                    .commitNow();
            setMenuFragment(menuFragment);
            // In-app update: a flexible update offered by the store (its result comes back as request 1245).
            if (MobileServicesUtils.Companion.nativeUpdateEnabled()) MobileServicesUtils.Companion.checkAvailableUpdate(this, false);
            if (Utils.isOnBoardingNeeded(this) != Utils.OnBoardingState.NONE) {
                startActivityForResult(new Intent(this, OnBoardingActivity.class), REQUEST_ONBOARDING);
            } else {
                showConsent();
            }
        } else {
            setMenuFragment((MenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
            // Re-created (theme change...): the retained GetMenuTask doesn't report again; nav bar and title come back here.
            mSelectedItem = savedInstanceState.getParcelable(KEY_SELECTED_ITEM);
            fillNavBar();
            if (mSelectedItem != null) {
                setHomeSelected(MenuConfiguration.ACTION_PORTADA.equals(mSelectedItem.getActionType()));
                onSectionAttached(mSelectedItem);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SELECTED_ITEM, mSelectedItem);
    }

    @Nullable
    public MenuFragment getMenuFragment() {
        return getMMenuFragment();
    }

    private void showConsent() {
        DidomiUtils.Companion.showDidomiConsentRequired(this, null, true, false, "inicio");
        tryCheckNotificationPermission();
    }

    @Override
    public void refreshData() {
        Fragment current = getCurrentFragment();
        if (mSelectedItem != null && current != null) showMenuItem(mSelectedItem);
    }

    // region menus
    @Override
    public void onMenuTaskPreExecute() {
    }

    @Override
    public void onMenuTaskPostExecute(@Nullable com.ue.projects.framework.uemenu.datatypes.MenuConfiguration result) {
        if (getMMenuFragment() != null) getMMenuFragment().setMenuConfiguration(result);
        fillNavBar();
        if (mSelectedItem == null) {
            MenuItem home = UEMenuManager.Companion.getInstance().getMenuItemById(MenuConfiguration.ACTION_PORTADA);
            if (home != null) onMenuItemSelected(home);
        }
    }

    @Override
    public void onVersionControlMatch(@Nullable UEAccessRule rule) {
        if (rule == null || !rule.isBloqued()) return;
        new AlertDialog.Builder(this)
                .setTitle(rule.getTitle())
                .setMessage(rule.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (!TextUtils.isEmpty(rule.getUrl())) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rule.getUrl())));
                    finish();
                })
                .show();
    }

    /** One button per entry of the nav-bar menu. */
    private void fillNavBar() {
        LinearLayout navBar = findViewById(R.id.navbar_view);
        navBar.removeAllViews();
        com.ue.projects.framework.uemenu.datatypes.MenuConfiguration navMenu = UEMenuManager.Companion.getInstance().getMenuNavBar();
        if (navMenu == null) return;
        for (MenuItem item : navMenu.getItems()) {
            TextView button = (TextView) getLayoutInflater().inflate(R.layout.main_navbar_item, navBar, false);
            button.setText(item.getName());
            // The menu page's entry shows the header's search (BaseActivity: navigation id 10).
            button.setOnClickListener(v -> {
                if (UEMenuManager.ACTION_MENU_NAV_BAR.equals(item.getActionType())) onNavigationMenuSelected(10); else onMenuItemSelected(item);
            });
            navBar.addView(button);
        }
        navBar.setVisibility(navBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        if (mDrawerLayout != null) mDrawerLayout.closeDrawers();
        if (item == null) return;
        String action = item.getActionType() == null ? "" : item.getActionType();
        switch (action) {
            case MenuConfiguration.ACTION_WEB:
            case MenuConfiguration.ACTION_NAVEGADOR:
                Utils.openOnChromeCustomTab(this, item.getUrl());
                return;
            case MenuConfiguration.ACTION_APP_LINK:
                Utils.openOnWeb(this, null, item.getUrl());
                return;
            case MenuConfiguration.ACTION_CONOCE_NUESTRAS_APPS:
                startActivity(new Intent(this, ConoceNuestrasAppsActivity.class).putExtra(ConoceNuestrasAppsActivity.ARG_SECTION_SELECTED, item));
                return;
            case MenuConfiguration.ACTION_TYPE_APPEARANCE:
                startActivity(new Intent(this, ConfiguracionAparienciaActivity.class));
                return;
            case MenuConfiguration.ACTION_NOTIFICATIONS:
            case "alertas":
                startActivity(new Intent(this, ConfiguracionNotificacionesActivity.class));
                return;
            case MenuConfiguration.ACTION_TYPE_PRIVACY:
                DidomiUtils.Companion.showPreferences(this);
                return;
            case MenuConfiguration.ACTION_TYPE_FAQS:
                startActivity(new Intent(this, UEFaqActivity.class).putExtra(UEFaqActivity.EXTRA_URL, item.getUrl()));
                return;
            case MenuConfiguration.ACTION_TYPE_CONTACT_US:
                Utils.requestContact(this, false);
                return;
            case MenuConfiguration.ACTION_TYPE_MY_ACCOUNT:
            case MenuConfiguration.ACTION_LOGIN:
                if (getMMenuFragment() != null) getMMenuFragment().abrirRegistro();
                return;
            case MenuConfiguration.ACTION_PREMIUM:
            case MenuConfiguration.ACTION_SUSCRIBETE:
                startActivity(new Intent(this, PurchaseActivity.class).putExtra("purchaseFrom", "menu"));
                return;
            default:
                if (createFragment(item) == null) return;
                mSelectedItem = item;
                setHomeSelected(MenuConfiguration.ACTION_PORTADA.equals(action));
                showMenuItem(item);
        }
    }

    private void showMenuItem(MenuItem item) {
        Fragment fragment = createFragment(item);
        if (fragment == null) return;
        cleanBackStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TAG_CONTENT).commitAllowingStateLoss();
        onSectionAttached(item);
    }

    /** The screen of a menu entry, by its action type; null for entries that open no screen here. */
    @Nullable
    private Fragment createFragment(MenuItem item) {
        String action = item.getActionType() == null ? "" : item.getActionType();
        switch (action) {
            case MenuConfiguration.ACTION_PORTADA:
                return PortadaListFragment.newInstance(item, true);
            case MenuConfiguration.ACTION_NOTICIAS:
            case MenuConfiguration.ACTION_SUBMENU:
            case MenuConfiguration.ACTION_NOTICIA_CRONICA_PORTADA:
                return PortadillaListFragment.newInstance(item, true);
            case MenuConfiguration.ACTION_NOTICIA:
                return NoticiaDetailFragment.newInstance(null, item.getUrlJSON(), null, null, true, item.getId(), "menu");
            case MenuConfiguration.ACTION_TABS:
            case MenuConfiguration.ACTION_TABS_ANDROID:
                return EXTabsFragment.newInstance(item);
            case MenuConfiguration.ACTION_ULTIMA_HORA:
                return UltimaHoraFragment.newInstance(item, null, "menu");
            case MenuConfiguration.ACTION_AL_MINUTO:
                return AlMinutoFragment.newInstance(item);
            case MenuConfiguration.ACTION_INDICES:
                return BolsaIndicesFragment.newInstance(item, null, "menu");
            case MenuConfiguration.ACTION_DIVISAS:
                return BolsaDivisasFragment.newInstance(item);
            case MenuConfiguration.ACTION_RENTA_FIJA:
                return BolsaRentaFijaFragment.Companion.newInstance(item);
            case MenuConfiguration.ACTION_EURIBOR:
                return BolsaEuriborFragment.newInstance(item);
            case MenuConfiguration.ACTION_MATERIAS_PRIMAS:
                return BolsaMateriasPrimasFragment.newInstance(item);
            case MenuConfiguration.ACTION_CONVERSOR:
                return ConversorFragment.newInstance(item);
            case MenuConfiguration.ACTION_MIS_VALORES:
                return MisValoresFragment.newInstance(item);
            case "guardados":
                return SavedNewsFragment.Companion.newInstance(item);
            case "mi_mundo":
                return FragmentMySection.Companion.newInstance(item);
            case MenuConfiguration.ACTION_TODAY_COVER:
                return TodayCoverFragment.Companion.newInstance(item);
            case MenuConfiguration.ACTION_EMBEDDED_WEBVIEW:
                return EmbeddedWebView.newInstance(item, true);
            case MenuConfiguration.ACTION_AJUSTES:
                return AjustesFragment.newInstance(item);
            default:
                return null;
        }
    }

    @Override
    public Fragment getTabFragment(MenuItem item) {
        Fragment fragment = createFragment(item);
        return fragment != null ? fragment : PortadillaListFragment.newInstance(item, true);
    }

    /** Sets the action bar for the entry a screen shows. */
    public void onSectionAttached(MenuItem item) {
        // A screen shown as a tab (of a tabs entry, or of My Section's "Data" tab, element type 1111) leaves the entry's bar.
        if (item == null || item.getElementType() == 1111 || (item.isInTab() && item != mSelectedItem)) return;
        restoreActionBar(item.getId(), item.getName() == null ? "" : item.getName(),
                MenuConfiguration.ACTION_PORTADA.equals(item.getActionType()), item);
    }

    /** Shows the tab {@code tab} of the menu entry {@code section}; false when the menu has no such entry. */
    public boolean goToSectionTabFromUrl(String section, String tab) {
        MenuItem parent = UEMenuManager.Companion.getInstance().getMenuItemById(section);
        if (parent == null) return false;
        if (tab != null) parent.getExtras().putString(EXTabsFragment.ARG_ID_TAB_SELECCIONADA, tab);
        onMenuItemSelected(parent);
        return true;
    }

    public void navigateToMenu(String idParent, String idNav, boolean fromLink) {
        MenuItem item = UEMenuManager.Companion.getInstance().getMenuItemById(idNav);
        if (item == null) item = UEMenuManager.Companion.getInstance().getMenuItemById(idParent);
        if (item != null) onMenuItemSelected(item);
    }
    // endregion

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(findViewById(R.id.navigation_drawer))) {
            mDrawerLayout.closeDrawers();
        } else if (mSelectedItem != null && !isHomeSelected()) {
            MenuItem home = UEMenuManager.Companion.getInstance().getMenuItemById(MenuConfiguration.ACTION_PORTADA);
            if (home != null) onMenuItemSelected(home); else super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ONBOARDING && resultCode != RESULT_FIRST_USER) {
            showConsent();
        } else if (resultCode == RESULT_MY_SECTION_CHANGED || requestCode == REQUEST_MY_SECTION) {
            refreshData();
        } else if (resultCode == RESULT_SECTION_TAB && data != null) {
            goToSectionTabFromUrl(data.getStringExtra("idParent"), data.getStringExtra("idTab"));
        } else if (data != null && (data.hasExtra("RequestCodFav") || data.hasExtra("RequestCodVal"))) {
            refreshData();
        }
    }

    // region screens' listeners
    @Override
    public void onCMSItemSelected(MenuItem section, CMSList cmsList, int position, View view) {
        CMSDetailActivity.open(this, section, cmsList, position);
    }

    @Override
    public void onPortadaCajetinClickMercado(View anchor) {
        MenuItem indices = UEMenuManager.Companion.getInstance().getMenuItemById(MenuConfiguration.ACTION_INDICES);
        if (indices != null) onMenuItemSelected(indices);
    }

    @Override
    public void onPortadaCajetinClickIbex(MercadosItem cajetinItem, View anchor) {
        // The box's feed names its index by cod_indice only; the detail and its drawer go by the instrument code
        cajetinItem.setCodigoInstrumento(cajetinItem.getCodigoIndice());
        IndiceDetailActivity.newInstance(this, null, cajetinItem, "portada", anchor, AppCodes.REQUEST_CODE_FAVORITOS);
    }

    @Override
    public void onAjustesFragmentAttached(MenuItem itemMenu) {
        onSectionAttached(itemMenu);
    }

    @Override
    public void onAlMinutoFragmentAttached(MenuItem viewItem) {
        onSectionAttached(viewItem);
    }

    @Override
    public void onMisValoresFragmentAttached(MenuItem item) {
        onSectionAttached(item);
    }

    @Override
    public void onConversorFragmentAttached(MenuItem menuItem) {
        onSectionAttached(menuItem);
    }

    @Override
    public void onBolsaIndexAttached(MenuItem item) {
        onSectionAttached(item);
    }

    @Override
    public void onBolsaIndexClicked(MercadosItem item, View view) {
        IndiceDetailActivity.newInstance(this, null, item, "indices", view, AppCodes.REQUEST_CODE_FAVORITOS);
    }

    @Override
    public void onBolsaValorClicked(Valor item, String codigoIndice, View view) {
        ValorDetailActivity.newInstance(this, null, item, "indices", view, AppCodes.REQUEST_CODE_FAVORITOS, codigoIndice);
    }

    @Override
    public void onBolsaDivisasAttached(MenuItem menuItem) {
        onSectionAttached(menuItem);
    }

    @Override
    public void onBolsaEuriborAttached(MenuItem item) {
        onSectionAttached(item);
    }

    @Override
    public void onBolsaRentaFijaAttached(@Nullable MenuItem menuItem) {
        onSectionAttached(menuItem);
    }

    @Override
    public void onBolsaMateriaPrimaClicked(MateriaPrima item, View clickView, MenuItem currentViewItem, MateriasPrimasList listaPadre) {
        MateriaPrimaDetailActivity.newInstance(this, listaPadre, item, currentViewItem, clickView);
    }

    @Override
    public void onBolsaMateriasPrimasAttached(MenuItem currentViewItem) {
        onSectionAttached(currentViewItem);
    }

    @Override
    public void onUltimaHoraFragmentAttached(MenuItem item) {
        onSectionAttached(item);
    }

    @Override
    public void onUltimaHoraIndexAttached(CMSItem itemUH, CMSList list, int position, String rubIdGoogle, View mView) {
        CMSDetailActivity.open(this, mSelectedItem, list, position);
    }

    @Override
    public void onTodayCoverImageClick(View view) {
        // The cover full-screen, pinch to zoom and drag; back closes it.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_today_cover);
        ImageView image = dialog.findViewById(R.id.today_cover_full_image);
        image.setImageDrawable(((ImageView) view).getDrawable());
        image.setOnTouchListener(new ZoomTouchListener());
        dialog.show();
    }

    @Override
    public void onTodayCoverAttached(@Nullable MenuItem menuItem) {
        onSectionAttached(menuItem);
    }

    @Override
    public void onSavedNewsClicked(@Nullable CMSItem cmsList, @Nullable String itemUrl, @Nullable View viewItem) {
        startActivityForResult(new Intent(this, CMSSingleDetailActivity.class)
                .putExtra("arg_url_cms_item", itemUrl)
                .putExtra("arg_from", "guardados"), 0);
    }

    @Override
    public boolean isYoutubeFullscreen() {
        return mYoutubeFullscreen;
    }

    @Override
    public void setYoutubeFullscreen(@Nullable YouTubePlayer player, boolean fullScreen) {
        mYoutubeFullscreen = fullScreen;
        toggleStatusBar(!fullScreen, fullScreen);
    }

    @Override
    public boolean closeYoutubeFullscreen() {
        if (!mYoutubeFullscreen) return false;
        setYoutubeFullscreen(null, false);
        return true;
    }

    @Override
    public void releaseYoutubePlayer() {
        mYoutubeFullscreen = false;
    }
    // endregion
}
