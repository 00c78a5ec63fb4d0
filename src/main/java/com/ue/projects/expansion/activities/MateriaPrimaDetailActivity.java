/*
 * Shows the detail of one commodity, optionally with a drawer listing commodities, and swaps the
 * detail in place when another one is picked. newInstance keeps the list in a static field, which
 * getMateriasPrimaList returns, and passes the item and the section MenuItem as extras. The screen
 * opens with a scale-up animation from the origin view. onCreate reads both extras from the
 * intent, picks up a restored detail fragment, loads the item through loadMateriaPrimaItem and
 * adds the drawer fragment when the layout has its container. Clicks reported through
 * onBolsaMateriaPrimaClicked reload the same detail fragment rather than opening a new screen.
 */
package com.ue.projects.expansion.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriaPrima;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriasPrimasList;
import com.ue.projects.expansion.fragments.BolsaMateriaPrimaDetailFragment;
import com.ue.projects.expansion.fragments.BolsaMateriasPrimasFragment;
import com.ue.projects.expansion.fragments.BolsaMateriasPrimasMenuFragment;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

public class MateriaPrimaDetailActivity extends BaseActivity implements  BolsaMateriasPrimasFragment.OnBolsaMateriasPrimasInteractionListener{

    private static final String TAG_CONTENT_FRAGMENT ="contentfragmenttag";
    private static final String TAG_LIST_FRAGMENT ="listfragmenttag";

    public static final String ARG_MATERIA_ITEM ="materia_item";
    public static final String ARG_SECTION_SELECTED ="selectionSelected";
    MenuItem menuItem = null;
    private MateriaPrima mMateriaItem;
    /**
     * Static and shared by all instances; holds the last non-null list passed to newInstance.
     */
    private static MateriasPrimasList mMateriaList;
    private BolsaMateriaPrimaDetailFragment bolsaMateriaPrimaDetailFragment;

    /**
     * origin must be non-null, because its width and height set the scale-up animation bounds.
     */
    public static void newInstance(Activity activity, MateriasPrimasList items, MateriaPrima item, MenuItem menuItem, View origin){
        if (items != null){
            mMateriaList = items;
        }

        Intent intent = new Intent(activity, MateriaPrimaDetailActivity.class);
        intent.putExtra(ARG_MATERIA_ITEM, item);
        intent.putExtra(ARG_SECTION_SELECTED, menuItem);

        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeScaleUpAnimation(origin, 0, 0, origin.getWidth(), origin.getHeight()).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the intent is read, so after recreation the title and mMateriaItem come from the
        // launching intent again, even if another commodity had been picked.
        if (getIntent() != null){
            Intent intent = getIntent();
            mMateriaItem = intent.getParcelableExtra(ARG_MATERIA_ITEM);
            menuItem  = intent.getParcelableExtra(ARG_SECTION_SELECTED);
            if (mMateriaItem != null){
                if (getSupportActionBar() != null){
                    getSupportActionBar().setTitle(mMateriaItem.getNombre());
                }

                // A restored fragment is found first so loadMateriaPrimaItem does not add a second
                // one; if none is tagged, the cast yields null and a new one is created.
                bolsaMateriaPrimaDetailFragment = (BolsaMateriaPrimaDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
                loadMateriaPrimaItem(mMateriaItem, false);

                if (findViewById(R.id.navigation_materias_primas_detail_drawer)!= null){
                    BolsaMateriasPrimasMenuFragment bolsaMateriasPrimasMenuFragment = (BolsaMateriasPrimasMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_LIST_FRAGMENT);
                    if (bolsaMateriasPrimasMenuFragment == null) {
                        // Created only once, with the section MenuItem and the current instrument
                        // code.
                        bolsaMateriasPrimasMenuFragment = BolsaMateriasPrimasMenuFragment.newInstance(menuItem, mMateriaItem.getCodigoInstrumento());
                        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_materias_primas_detail_drawer, bolsaMateriasPrimasMenuFragment, TAG_LIST_FRAGMENT ).commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_materia_prima_detail;
    }

    /**
     * Returns the shared static list; it is null if no list was ever passed to newInstance.
     */
    public MateriasPrimasList getMateriasPrimaList() {
        return mMateriaList;
    }

    @Override
    public void onBolsaMateriasPrimasAttached(MenuItem menuItem) {

    }

    @Override
    public void onBolsaMateriaPrimaClicked(MateriaPrima item, View origin, MenuItem menuItem, MateriasPrimasList list) {
        // Clicks on the commodity already shown are ignored; this relies on the detail fragment
        // already existing.
        if (!bolsaMateriaPrimaDetailFragment.isTheSameItem(item.getCodigoInstrumento())) {
            loadMateriaPrimaItem(item, true);
        }
    }

    /**
     * With newClicked false, an existing fragment is left untouched; with true, it receives the
     * new item through loadData. A fragment is created only when none exists, and the menu is
     * invalidated whenever the fragment is created or reloaded.
     */
    private void loadMateriaPrimaItem(MateriaPrima item,boolean newClicked){
        if (item != null) {
            mMateriaItem = item;

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(item.getNombre());
            }

            //cargar en un fragment

            if (bolsaMateriaPrimaDetailFragment == null || newClicked) {
                if (bolsaMateriaPrimaDetailFragment == null) {
                    bolsaMateriaPrimaDetailFragment = BolsaMateriaPrimaDetailFragment.newInstance(mMateriaItem, menuItem);
                    getSupportFragmentManager().beginTransaction().replace(R.id.materia_detail_activity_content, bolsaMateriaPrimaDetailFragment, TAG_CONTENT_FRAGMENT).commit();

                } else {
                    bolsaMateriaPrimaDetailFragment.loadData(item);
                }
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Empty, so a refresh request leaves this screen unchanged.
     */
    @Override
    public void refreshData() {
    }
}
