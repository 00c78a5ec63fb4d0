/*
 * Shows the detail of one market index, with an optional side drawer listing other indices, a
 * share action and a favourite toggle. Callers start it through newInstance, which stores the
 * index list in a static field for the drawer and passes the selected item and an analytics origin
 * as extras. onCreate restores those from saved state or the intent and sets up the drawer
 * fragment when the layout has its container. It then hands the item to loadMercadoItem, which
 * sets the title, builds the favourite record and creates or repaints the detail fragment.
 * Favourite changes made here or in screens opened from here reach the caller as a RESULT_OK
 * result with a RequestCodFav extra.
 */
package com.ue.projects.expansion.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.database.misvalores.Database;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.fragments.BolsaIndiceDetailFragment;
import com.ue.projects.expansion.fragments.BolsaIndicesFragment;
import com.ue.projects.expansion.fragments.BolsaIndicesMenuFragment;
import com.ue.projects.expansion.inappreviews.InAppReviewManager;
import com.ue.projects.expansion.utils.AppCodes;
import com.ue.projects.expansion.utils.ExtensionKt;

import java.util.ArrayList;

public class IndiceDetailActivity extends BaseActivity implements
        BolsaIndiceDetailFragment.OnBolsaIndiceDetailInteractionListener, BolsaIndicesFragment.OnBolsaIndexInteractionListener {


	/**
	 * These keys serve both as intent extra keys and as saved-state keys.
	 */
	public static final String ARG_INDICE_ITEM ="indice_item";
	public static final String ARG_PROCEDENCIA ="procedencia";

	static final String TAG_INDICES_FRAGMENT ="indicesfragmenttag";
	static final String TAG_INDICES_MENU_FRAGMENT ="indicesMenufragmenttag";

	private MercadosItem mMercadoItem;
	/**
	 * Static, so every instance shares it and it outlives this screen; it holds the last non-null
	 * list given to newInstance and feeds the drawer fragment in onCreate.
	 */
	private static ArrayList<MercadosItem> mMercadoList;
	private String mAnaliticaProcedencia;
	private BolsaIndiceDetailFragment bolsaIndiceDetailFragment;
	private BolsaIndicesMenuFragment bolsaIndicesMenuFragment;
	private MenuItem shareMenuItem;

	/**
	 * Favourite record for the index on display, rebuilt by each loadMercadoItem; while it is
	 * null, onCreateOptionsMenu hides the action_bar item.
	 */
	private MisValoresItem fav_item=null;
	/**
	 * Set once a favourite is toggled here or a child screen returns RESULT_OK; from then on
	 * onActivityResult keeps reporting RESULT_OK even if a later child is cancelled.
	 */
	private boolean mFavChanged = false;

	/**
	 * A null list leaves the previous static list in place. With an origin view the screen scales
	 * up from that view's bounds; with none, no options bundle is passed.
	 */
	public static void newInstance(Activity activity, ArrayList<MercadosItem> listItems, MercadosItem item, String analyticFrom, View origin, int requestCode){
		if (listItems != null){
			mMercadoList = listItems;
		}
		Intent intent = new Intent(activity, IndiceDetailActivity.class);
		intent.putExtra(ARG_INDICE_ITEM, item);
		intent.putExtra(ARG_PROCEDENCIA, analyticFrom);

		ActivityCompat.startActivityForResult(activity, intent, requestCode, origin!=null?ActivityOptionsCompat.makeScaleUpAnimation(origin, 0, 0, origin.getWidth(), origin.getHeight()).toBundle():null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Saved state wins over the intent, so an index picked in the drawer (stored by
		// loadMercadoItem and saved in onSaveInstanceState) survives recreation instead of
		// reverting to the launched one.
		if (savedInstanceState!= null){
			mMercadoItem = savedInstanceState.getParcelable(ARG_INDICE_ITEM);
			mAnaliticaProcedencia = savedInstanceState.getString(ARG_PROCEDENCIA);
		} else if (intent != null) {
			mMercadoItem = intent.getParcelableExtra(ARG_INDICE_ITEM);
			mAnaliticaProcedencia = intent.getStringExtra(ARG_PROCEDENCIA);
		}

		if (mMercadoItem != null) {
			// The drawer container exists only in some layouts; there the menu fragment is created
			// once with the shared list and the current instrument code.
			if (findViewById(R.id.navigation_indice_detail_drawer)!= null){
				bolsaIndicesMenuFragment = (BolsaIndicesMenuFragment)getSupportFragmentManager().findFragmentByTag(TAG_INDICES_MENU_FRAGMENT);
				if (bolsaIndicesMenuFragment == null ) {
					bolsaIndicesMenuFragment = BolsaIndicesMenuFragment.newInstance(null, mMercadoList, mMercadoItem.getCodigoInstrumento());
					getSupportFragmentManager().beginTransaction().replace(R.id.navigation_indice_detail_drawer, bolsaIndicesMenuFragment, TAG_INDICES_MENU_FRAGMENT ).commitAllowingStateLoss();
				}
			}

			// Picks up a detail fragment restored by the fragment manager, so loadMercadoItem
			// neither adds a second one nor repaints it; the instanceof check also covers the case
			// where no fragment exists.
			Fragment bdf = getSupportFragmentManager().findFragmentByTag(TAG_INDICES_FRAGMENT);
			if ( bdf instanceof  BolsaIndiceDetailFragment) {
				bolsaIndiceDetailFragment = (BolsaIndiceDetailFragment) bdf;
			}
			loadMercadoItem(mMercadoItem, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mMercadoItem!= null) {
			outState.putParcelable(ARG_INDICE_ITEM, mMercadoItem);
		}
		if (mAnaliticaProcedencia != null){
			outState.putString(ARG_PROCEDENCIA, mAnaliticaProcedencia);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_indice_detail, menu);
		//recuperar el item desde la BBDD
		if (fav_item==null) {
			// With no favourite record, the action_bar item is hidden. Otherwise the star shows
			// the checked icon and the remove title only when the database already holds the
			// record.
			menu.findItem(R.id.action_bar).setVisible(false);
		} else
		if (Database.checkFavorito(this, fav_item)){
			menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_start_checked);
			menu.findItem(R.id.action_fav).setTitle(R.string.action_bar_rem_fav);
		}

		shareMenuItem = menu.findItem(R.id.action_share);
		// Sharing needs the item's url_ficha, so the share item stays hidden until
		// onBolsaIndiceLoaded swaps in a loaded item.
		if(TextUtils.isEmpty(mMercadoItem.getUrl_ficha()))
			shareMenuItem.setVisible(false);

		return true;
	}


	/**
	 * Builds a plain-text chooser whose subject and body use the index's short name. The price
	 * line is added only when neither the change nor the quote is NaN; for example, name "IBEX
	 * 35", change 1.2, quote 9000.5 and time "17:35" give "IBEX 35: 1.2%, 9000.5 (17:35)". The
	 * body ends with a fixed site prefix plus url_ficha. Returns null when there is no item or
	 * nothing can handle the chooser.
	 */
	private Intent getDefaultIntent() {
		if(mMercadoItem != null) {
			Intent intent = ShareCompat.IntentBuilder.from(this)
					.setType("text/plain")
					.setSubject(getResources().getString(R.string.action_share_app_name) + " " + getResources().getString(R.string.action_share_cotizacion) + " " + mMercadoItem.getNombreCorto())
					.setText(getResources().getString(R.string.action_share_cotizacion) + " " + mMercadoItem.getNombreCorto() +
                            (Double.isNaN(mMercadoItem.getCambioPorcentual()) || Double.isNaN(mMercadoItem.getCotizacion()) ? "" : "\n" +
                            mMercadoItem.getNombreCorto() + ": " + mMercadoItem.getCambioPorcentual() + "%, " + mMercadoItem.getCotizacion() + " (" + mMercadoItem.getHora() + ")") +
                            "\n\nhttp://www.expansion.com" + mMercadoItem.getUrl_ficha())
					.createChooserIntent();
			if (intent.resolveActivity(getPackageManager()) != null) {
				return intent;
			}
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_share) {
				Intent intent = getDefaultIntent();
				if(intent != null)
					startActivity(intent);
				return true;
		} else if (itemId == R.id.action_fav) {
				//introducirlo en la bbdd o en favoritos
				int id =0;
				// A true result means the record is now a favourite: the star is checked and an
				// in-app review is requested. Removing a favourite shows the unchecked star and
				// asks for no review.
				if ( Database.toggle_fav(this, fav_item)) {
					item.setIcon(R.drawable.ic_start_checked);
					item.setTitle(R.string.action_bar_rem_fav);
					InAppReviewManager.Companion.getInstance().reviewApp(IndiceDetailActivity.this);
					id=R.string.misvalores_toast_add_item;
				} else {
					item.setIcon(R.drawable.ic_start_unchecked);
					item.setTitle(R.string.action_bar_add_fav);
					id=R.string.misvalores_toast_rem_item;
				}



				//mostrar mensaje de producto introducido. hay que usar un snackBar
				View container = (View)findViewById(R.id.support_layout_favoritos_container);
				// Hides the favourites help banner shown by onSupportFavShowNeed, because the
				// snackbar is anchored to that same container.
				if (container.getVisibility()==View.VISIBLE){
					container.setVisibility(View.GONE);
				}

				Snackbar snackbar = Snackbar.make(container, id, Snackbar.LENGTH_SHORT);
				ExtensionKt.customEXStyle(snackbar, stickyIsShowed());
				snackbar.show();


				// Reuses the launch intent as result data, so the caller gets its own extras back
				// plus RequestCodFav.
				Intent result = getIntent();
				if (result == null) {
					result = new Intent();
				}
				// RESULT_OK tells the caller that favourites may have changed.
				result.putExtra("RequestCodFav", RESULT_OK);
				setResult(RESULT_OK, result);
				mFavChanged = true;

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBolsaIndiceValorClicked(Valor item, View v) {
		ValorDetailActivity.newInstance(this, bolsaIndiceDetailFragment.getIndice() , item, mAnaliticaProcedencia ,v , AppCodes.REQUEST_CODE_FAVORITOS, "");
	}

	@Override
	public void onBolsaValorClicked(Valor valor, String enlace, View origin) {
		ValorDetailActivity.newInstance(this, null, valor, mAnaliticaProcedencia ,origin, AppCodes.REQUEST_CODE_FAVORITOS, enlace);
	}


	@Override
	public void onSupportFavShowNeed() {
		LinearLayout view = (LinearLayout)findViewById(R.id.support_layout_favoritos_container);
		TextView tv = (TextView)findViewById(R.id.support_text_favoritos);

		String text1 = getResources().getString(R.string.support_favoritos_text_1);
		String text2 = getResources().getString(R.string.support_favoritos_text_2);
		// Setting the text as SPANNABLE makes getText return a Spannable that can be coloured and
		// bolded in place.
		tv.setText(text1 + " " + text2, TextView.BufferType.SPANNABLE);
		Spannable s = (Spannable)tv.getText();
		int start = text1.length();
		int end = start +  text2.length();
		s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.expansion_brown)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setVisibility(View.VISIBLE);

		// Tapping the banner hides it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		// Stores showHelp_FAV as false once the banner has been shown.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefs.edit().putBoolean("showHelp_FAV", false).apply();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relays a child screen's result code to this screen's caller, also under RequestCodFav,
		// a cancelled one as RESULT_OK after an earlier favourite change, which is then kept.
		// This lets a favourite change made deeper in the stack reach the original caller.
		Intent result = data;
		if (result == null) {
			result = new Intent();
		}
		int code = (mFavChanged && resultCode == RESULT_CANCELED) ? RESULT_OK : resultCode;
		// A RESULT_OK from any child, whatever its request code, marks favourites as changed for
		// the rest of this screen's life.
		if (code == RESULT_OK) {
			mFavChanged = true;
		}
		result.putExtra("RequestCodFav", code);
		setResult(code, result);
		// The super call receives the amended intent, which carries RequestCodFav, rather than the
		// original data.
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public void onBolsaIndiceLoaded(MercadosItem item) {
		if ( shareMenuItem != null ){
			// Only an item with an empty url_ficha is replaced by the loaded one, and the share
			// item is then shown. This needs the menu to have been created, since shareMenuItem is
			// set in onCreateOptionsMenu.
			if (mMercadoItem != null && item != null && TextUtils.isEmpty(mMercadoItem.getUrl_ficha())) {
				mMercadoItem = item;
				shareMenuItem.setVisible(true);
			}
		}
	}



	@Override
	public void onBolsaIndexAttached(com.ue.projects.framework.uemenu.datatypes.MenuItem menuItem) {

	}

	@Override
	public void onBolsaIndexClicked(MercadosItem item, View v) {
		// Clicking the index already on display does nothing; this relies on the detail fragment
		// already existing.
		if (!bolsaIndiceDetailFragment.isTheSameItem(item.getCodigoInstrumento())) {
			loadMercadoItem(item, true);
		}
	}

	/**
	 * newClicked is false on the initial load, which creates the detail fragment only if none
	 * exists, and true for a drawer click, which repaints the existing fragment with the new code.
	 * Every load resets the title and fav_item for the new index.
	 */
	private void loadMercadoItem(MercadosItem item, boolean newClicked){
		if (item != null) {
			mMercadoItem = item;

			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(mMercadoItem.getNombreCorto());
			}


			fav_item = new MisValoresItem(mMercadoItem.getCodigoInstrumento(), mMercadoItem.getNombreCorto(), mMercadoItem.getHora(), MisValoresItem.TYPE_ELEMENT_INDICE);

			//cargar en un fragment
			if (bolsaIndiceDetailFragment == null || newClicked) {
				if (bolsaIndiceDetailFragment == null) {
					bolsaIndiceDetailFragment = BolsaIndiceDetailFragment.newInstance(mMercadoItem.getCodigoInstrumento(), mAnaliticaProcedencia);
					getSupportFragmentManager().beginTransaction().replace(R.id.indice_detail_activity_content, bolsaIndiceDetailFragment, TAG_INDICES_FRAGMENT).commit();
				} else {
					bolsaIndiceDetailFragment.repintar(mMercadoItem.getCodigoInstrumento());
				}
				// Re-runs onCreateOptionsMenu so the star and share items match the new fav_item
				// and item.
				supportInvalidateOptionsMenu();
			}
		}
	}


	@Override
	public void refreshData() {

	}

	@Override
	protected int getMainLayout() {
		return R.layout.activity_indice_detail;
	}

}
