/*
 * Shows the detail screen for one market value, with an optional side drawer that lists the values
 * of its index. newInstance stores the index in the static field and puts the value, the parent id
 * and the analytics source into the Intent. onCreate reads them back, fills the drawer and hands
 * the value to loadValorItem. loadValorItem builds the favourite item, adds or repaints the detail
 * fragment and records the value in a recently viewed list kept in SharedPreferences. Drawer
 * clicks go back through loadValorItem. The favourite and share menu actions, like that list,
 * report back to the caller through extras on the launching Intent passed to setResult.
 */
package com.ue.projects.expansion.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.database.misvalores.Database;
import com.ue.projects.expansion.datatypes.mercados.Indice;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.fragments.BolsaIndiceDetailFragment;
import com.ue.projects.expansion.fragments.BolsaIndiceDetailMenuFragment;
import com.ue.projects.expansion.fragments.BolsaValorDetailFragment;
import com.ue.projects.expansion.inappreviews.InAppReviewManager;
import com.ue.projects.expansion.utils.ExtensionKt;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class ValorDetailActivity extends BaseActivity
        implements
        BolsaIndiceDetailFragment.OnBolsaIndiceDetailInteractionListener,
        BolsaValorDetailFragment.OnBolsaValorDetailInteractionListener {

    /**
     * Intent extra keys. ARG_PROCEDENCIA is also the key for the analytics source in the saved
     * instance state.
     */
    public static final String ARG_VALOR_ITEM = "valor_item";
    public static final String ARG_ID_PARENT = "id_parent";
    public static final String ARG_PROCEDENCIA = "procedencia";
    /**
     * Static so newInstance can hand the Indice over without putting it in the Intent. It keeps
     * the last non-null index passed, also for later launches that pass null with no (or an
     * empty) parent id.
     */
    private static Indice mIndice;
    /**
     * The value on screen. Drawer clicks replace it through loadValorItem, and onBolsaValorLoaded
     * can replace it with a freshly loaded copy.
     */
    private Valor mValorItem;
    private String mAnaliticaProcedencia;
    /**
     * Built in loadValorItem from the value and its parent code, and null until a value has been
     * loaded.
     */
    private MisValoresItem fav_item = null;
    /**
     * Fragment tags let a recreated activity find the fragments the FragmentManager restored,
     * instead of adding second copies.
     */
    static final String TAG_VALOR_FRAGMENT = "valorfragmenttag";
    static final String TAG_VALOR_MENU_FRAGMENT = "valorMenufragmenttag";

    /**
     * Set either by the tag lookup in onCreate or when loadValorItem creates it.
     * onBolsaIndiceValorClicked calls it directly, so it must be set before any drawer click
     * arrives.
     */
    private BolsaValorDetailFragment bolsaValorDetailFragment = null;
    /**
     * Kept after the menu is built so onBolsaValorLoaded can show the share action later.
     */
    private MenuItem shareMenuItem;

    /**
     * A null item with no (or an empty) idParent leaves the previous index in place. sourceView
     * must be non-null, since its width and height set the scale-up animation from its top-left
     * corner.
     */
    public static void newInstance(Activity context, Indice item, Valor valorItem, String mAnaliticaProcedencia, View sourceView, int requestCode, String idParent) {
        // A given index always wins. With no index, a non-empty idParent clears the stored one so
        // the drawer is built from the id. Otherwise the earlier index stays.
        if (item != null) {
            mIndice = item;
        } else if (!TextUtils.isEmpty(idParent)) {
            mIndice = null;
        }
        Intent intentOut = new Intent(context, ValorDetailActivity.class);
        intentOut.putExtra(ARG_VALOR_ITEM, valorItem);
        intentOut.putExtra(ARG_ID_PARENT, idParent);
        intentOut.putExtra(ARG_PROCEDENCIA, mAnaliticaProcedencia);

        // The new screen scales up from the source view's top-left corner, over that view's full
        // width and height.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(sourceView, 0, 0, sourceView.getWidth(), sourceView.getHeight());
        ActivityCompat.startActivityForResult(context, intentOut, requestCode, optionsCompat.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BolsaIndiceDetailMenuFragment ueIndiceMenuFragment;
        Fragment bolsaValorFragment;

        // Saved state takes priority for the source; the Intent is read only on a fresh start.
        if (savedInstanceState != null) {
            mAnaliticaProcedencia = savedInstanceState.getString(ARG_PROCEDENCIA);
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (savedInstanceState == null) {
                mAnaliticaProcedencia = intent.getStringExtra(ARG_PROCEDENCIA);
            }
            mValorItem = intent.getParcelableExtra(ARG_VALOR_ITEM);
            if (mValorItem != null) {
                // The drawer container exists only if the inflated layout has it; without it no
                // menu fragment is made.
                if (findViewById(R.id.navigation_valor_detail_drawer) != null) {

                    // Only when no menu fragment was restored under the tag is a new one built.
                    ueIndiceMenuFragment = (BolsaIndiceDetailMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_VALOR_MENU_FRAGMENT);
                    if (ueIndiceMenuFragment == null) {
                        // Same priority as loadValorItem uses: the stored index first, then the
                        // parent id from the Intent.
                        if (mIndice != null) {
                            ueIndiceMenuFragment = BolsaIndiceDetailMenuFragment.newInstance(null, mIndice, mValorItem.getCodigoInstrumento());
                        } else if (intent.getStringExtra(ARG_ID_PARENT) != null) {
                            ueIndiceMenuFragment = BolsaIndiceDetailMenuFragment.newInstance(null, intent.getStringExtra(ARG_ID_PARENT), mValorItem.getCodigoInstrumento());
                        }

                        if (ueIndiceMenuFragment != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.navigation_valor_detail_drawer, ueIndiceMenuFragment, TAG_VALOR_MENU_FRAGMENT).commitAllowingStateLoss();
                            // Execute the pending transactions
                            getSupportFragmentManager().executePendingTransactions();
                        } else {
                            // With neither an index nor a parent id there is nothing to list, so
                            // the drawer container is hidden.
                            findViewById(R.id.navigation_valor_detail_drawer).setVisibility(View.GONE);
                        }
                    }
                }

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mValorItem.getNombreCorto());
                }

                // After a recreation the detail fragment comes back from the FragmentManager.
                // Picking it up here makes loadValorItem skip creating another one.
                bolsaValorFragment = getSupportFragmentManager().findFragmentByTag(TAG_VALOR_FRAGMENT);

                if (bolsaValorFragment instanceof BolsaValorDetailFragment) {
                    bolsaValorDetailFragment = ((BolsaValorDetailFragment) bolsaValorFragment);
                }

                // false means no repaint. On a restored activity the fragment already exists, so
                // nothing is replaced and the history is not updated again.
                loadValorItem(mValorItem, false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The source is stored only when it is non-null; onCreate then reads null back from a
        // bundle without it.
        if (mAnaliticaProcedencia != null) {
            outState.putString(ARG_PROCEDENCIA, mAnaliticaProcedencia);
        }
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAnaliticaProcedencia != null) {
            outState.putString(ARG_PROCEDENCIA, mAnaliticaProcedencia);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_valor_detail;
    }

    /**
     * mIsCliking is true for drawer clicks. It forces a repaint and a history update even when the
     * detail fragment already exists.
     */
    private void loadValorItem(Valor valor, boolean mIsCliking) {
        if (valor != null) {
            mValorItem = valor;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(valor.getNombreCorto());
            }
            // The favourite item's parent code is filled in below, before the fragment work
            // starts.
            fav_item = new MisValoresItem(mValorItem.getCodigoInstrumento(), mValorItem.getNombreCorto(), mValorItem.getHora(), MisValoresItem.TYPE_ELEMENT_VALOR);

            Intent intent = getIntent();
            String codigoInstrumentoParent;
            // Parent code order: the stored index's code, then the Intent's parent id, then "".
            if (mIndice != null) {
                codigoInstrumentoParent = mIndice.getCodigoInstrumento();
            } else if (intent.getStringExtra(ARG_ID_PARENT) != null) {
                codigoInstrumentoParent = intent.getStringExtra(ARG_ID_PARENT);
            } else {
                codigoInstrumentoParent = "";
            }
            fav_item.setmCodigoInstrumentoParent(codigoInstrumentoParent);

            // Fresh start creates the fragment; a drawer click repaints the existing one; a
            // restored fragment with no click skips both, the menu refresh and the history update.
            if (bolsaValorDetailFragment == null || mIsCliking) {
                if (bolsaValorDetailFragment == null) {
                    bolsaValorDetailFragment = BolsaValorDetailFragment.newInstance(mValorItem.getCodigoInstrumento(), mAnaliticaProcedencia);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.valor_detail_activity_content, bolsaValorDetailFragment, TAG_VALOR_FRAGMENT).commitAllowingStateLoss();
                } else {
                    bolsaValorDetailFragment.repintar(mValorItem.getCodigoInstrumento());
                }
                // Rebuilds the options menu so the favourite icon and share visibility match the
                // new value.
                supportInvalidateOptionsMenu();
                updateUltimosValores(intent, mValorItem.getCodigoInstrumento(), codigoInstrumentoParent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_valor_detail, menu);
        // The action_bar item stays hidden while no favourite item exists.
        if (fav_item == null) {
            menu.findItem(R.id.action_bar).setVisible(false);
        }

        if (Database.checkFavorito(this, fav_item)) {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_start_checked);
            menu.findItem(R.id.action_fav).setTitle(R.string.action_bar_rem_fav);
        }

        shareMenuItem = menu.findItem(R.id.action_share);
        // Share is hidden when the value has no url_ficha; onBolsaValorLoaded can show it once a
        // loaded value arrives.
        if (TextUtils.isEmpty(mValorItem.getUrl_ficha())) {
            shareMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Returns a chooser for plain-text sharing of the current value. It returns null when there is
     * no value or when no activity can handle the chooser.
     */
    private Intent getDefaultIntent() {
        String mime_type = "text/plain";
        Intent result = null;
        if (mValorItem != null) {
            // The line with percentage change, last price and time is left out when either number
            // is NaN. The link at the end is the site root followed by url_ficha.
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this)
                    .setType(mime_type)
                    .setSubject(getResources().getString(R.string.action_share_app_name) + " " + getResources().getString(R.string.action_share_cotizacion) + " " + mValorItem.getNombreCorto())
                    .setText(getResources().getString(R.string.action_share_cotizacion) + " " + mValorItem.getNombreCorto() + ((Double.isNaN(mValorItem.getCambioPorcentual()) || Double.isNaN(mValorItem.getUltimaCotizacion())) ? "" : "\n" + mValorItem.getNombreCorto() + ": " + mValorItem.getCambioPorcentual() + "%, " + mValorItem.getUltimaCotizacion() + " (" + mValorItem.getHora() + ")") + "\n" + "\n" + "http://www.markets-news.example" + mValorItem.getUrl_ficha());
            result = builder.createChooserIntent();
            if (result.resolveActivity(getPackageManager()) == null) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_fav) {
            int toastMessage;
            // A true result means the value is now a favourite (checked icon, "added" message).
            // False means it was removed.
            if (Database.toggle_fav(this, fav_item)) {
                item.setIcon(R.drawable.ic_start_checked);
                item.setTitle(R.string.action_bar_rem_fav);
                toastMessage = R.string.misvalores_toast_add_item;
            } else {
                item.setIcon(R.drawable.ic_start_unchecked);
                item.setTitle(R.string.action_bar_add_fav);
                // The review request is made only when a favourite is removed.
                InAppReviewManager.Companion.getInstance().reviewApp(this);
                toastMessage = R.string.misvalores_toast_rem_item;
            }
            Snackbar snackBar = Snackbar.make(findViewById(R.id.toolbar), toastMessage, Snackbar.LENGTH_SHORT);
            ExtensionKt.customEXStyle(snackBar, stickyIsShowed());
            snackBar.show();

            //Actualizamos el fragment "added"
            Intent intentOut = getIntent();
            // Reusing the launching Intent keeps any RequestCodVal extra written by
            // updateUltimosValores next to RequestCodFav.
            if (intentOut == null) {
                intentOut = new Intent();
            }
            // The result is RESULT_OK both for adding and for removing a favourite.
            intentOut.putExtra("RequestCodFav", RESULT_OK);
            setResult(RESULT_OK, intentOut);
            return true;

        } else if (id == R.id.action_share) {
            Intent shareIntent = getDefaultIntent();
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSupportFavShowNeed() {

    }


    // Guarda los tres últimos valores consultados (y sus padres), el más reciente primero
    private void updateUltimosValores(Intent data, String codigoInstrumento_Valor, @Nullable String codigoInstrumentoParent) {
        // Keeps two pipe-separated lists in preferences whose entries match by position: value
        // codes and parent codes. Example: "A|B|C" with parents "X|Y|Z"; viewing B with parent W
        // gives "B|A|C" and "W|X|Z". Viewing a new D with no parent gives "D|A|B" and " |X|Y". The
        // parent list must be at least as long as the value list, since both are read with the
        // same index.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        StringBuilder ultimos_valores = new StringBuilder(pref.getString("ultimos_valores", ""));
        StringBuilder parcial_ultimos_valores = new StringBuilder(pref.getString("p_ultimos_valores", ""));

        List<String> items = Arrays.asList(ultimos_valores.toString().split("\\|"));
        List<String> parcialItems = Arrays.asList(parcial_ultimos_valores.toString().split("\\|"));

        // Becomes 1 whenever an entry is added or any other entry exists. It stays 0 only when the
        // list holds nothing but this code.
        int demandRefresh = 0;

        StringBuilder nuevos_valores = new StringBuilder(codigoInstrumento_Valor);
        StringBuilder nuevo_parcial_ultimos_valores;
        if (!TextUtils.isEmpty(codigoInstrumentoParent)) {
            nuevo_parcial_ultimos_valores = new StringBuilder(codigoInstrumentoParent);
        } else {
            // A single space, not "", so an entry with no parent still has a slot and keeps the
            // two lists aligned.
            nuevo_parcial_ultimos_valores = new StringBuilder(" ");
        }

        // An existing code is moved to the front and every other entry is kept, so the list length
        // does not change.
        if (items.contains(codigoInstrumento_Valor)) {
            // Si esta dentro lo eliminamos (por indice) y lo ponemos al principio

            for (int i = 0; i < items.size(); i++) {
                if (!codigoInstrumento_Valor.equals(items.get(i))) {
                    nuevos_valores.append("|").append(items.get(i));
                    nuevo_parcial_ultimos_valores.append("|").append(parcialItems.get(i));
                    demandRefresh = 1;
                }
            }

        } else {
            demandRefresh = 1;
            // Si no esta lo metemos cortando el array si ya tiene 3 elementos
            for (int i = 0; i < items.size() && i < 2; i++) {
                nuevos_valores.append("|").append(items.get(i));
                nuevo_parcial_ultimos_valores.append("|").append(parcialItems.get(i));
            }
        }

        // Actualizamos la lista de últimos valores
        pref.edit().putString("ultimos_valores", nuevos_valores.toString()).apply();
        //Y la del ultimo Padre
        pref.edit().putString("p_ultimos_valores", nuevo_parcial_ultimos_valores.toString()).apply();

        // RequestCodVal tells the caller whether the list changed. The activity result itself is
        // RESULT_OK either way.
        data.putExtra("RequestCodVal", demandRefresh == 0 ? RESULT_CANCELED : RESULT_OK);
        setResult(RESULT_OK, data);
    }


    @Override
    public void onBolsaIndiceValorClicked(Valor item, View v) {
        // A click on the value already shown does not reload it.
        if (!bolsaValorDetailFragment.isTheSameItem(item.getCodigoInstrumento())) {
            loadValorItem(item, true);
        }
    }

    @Override
    public void onBolsaIndiceLoaded(MercadosItem mercado) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onBolsaValorLoaded(Valor valor) {
        if (shareMenuItem != null) {
            // The loaded value is taken over, and share shown, only when the current value lacked
            // a url_ficha.
            if (mValorItem != null && valor != null && TextUtils.isEmpty(mValorItem.getUrl_ficha())) {
                mValorItem = valor;
                shareMenuItem.setVisible(true);
            }
        }
    }
}
