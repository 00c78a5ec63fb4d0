/*
 * Loads the current day's live list of market items and shows it in a swipe-to-refresh ListView,
 * with ad slots mixed in and an optional header row for a single news item. A day-specific URL is
 * requested through VolleyConnection. On success, GetBolsaAlMinutoTask parses the response and
 * fetches the header item in the background, stores both in fields, then calls populateInterfaz to
 * build the adapter and header. The two fields bolsaAlMinutoItems and cronica are shared by the
 * task and the UI code. They are saved in the instance state, so a recreated fragment redraws
 * without a new request. The host activity must implement OnAlMinutoFragmentListener, or onAttach
 * throws.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.CMSSingleDetailActivity;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.bolsaminuto.BolsaAlMinutoItem;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.BolsaMinutoParser;
import com.ue.projects.expansion.parser.NoticiasParser;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.dfplibrary.dfpparse.utils.UEDFPHelper;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlMinutoFragment extends UEBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private static final String ANALITICA_FROM_ALMINUTO = "bolsa-al-minuto";
	private static final String ARG_VIEW_ITEM = "viewitem";
	private static final String KEY_ITEMS = "keyitems";
	private static final String KEY_CRONICA = "key_cronica";
	private ListView mListView;
	private View mErrorView;
	/**
	 * Null means nothing has loaded yet, and onCreateView uses that to choose between fetching and
	 * redrawing. It is replaced only by a successful parse with a non-null list.
	 */
	private ArrayList<BolsaAlMinutoItem> bolsaAlMinutoItems = null;
	/**
	 * Kept from an earlier load when a later load returns no header item.
	 */
	private NoticiaItem cronica = null;
	private TextView globalFecha;
	/**
	 * Non-null while a parse is pending; refreshDataChildren reads its status to decide whether a
	 * new load may start.
	 */
	private GetBolsaAlMinutoTask mTask;
	private BolsaAlMinutoArrayAdapter mAdapter;
	private SwipeRefreshLayout refreshContainer;
	private MenuItem menuItem;
	private OnAlMinutoFragmentListener mListener;

	/**
	 * The menu item goes into the arguments so the framework can restore it when it recreates the
	 * fragment.
	 */
	public static AlMinutoFragment newInstance(MenuItem menuItem) {
		AlMinutoFragment fragment = new AlMinutoFragment();
		Bundle arg = new Bundle();
		arg.putParcelable(ARG_VIEW_ITEM, menuItem);
		fragment.setArguments(arg);
		return fragment;
	}

	public AlMinutoFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			bolsaAlMinutoItems = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
			cronica = savedInstanceState.getParcelable(KEY_CRONICA);
		}

		// onAttach runs before onCreate and may already have read the menu item, so it is read
		// here only if still missing.
		if(getArguments() != null && menuItem == null){
			menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_al_minuto, container, false);
		mListView = (ListView) rootView.findViewById(R.id.alminuto_list);
		mErrorView = rootView.findViewById(R.id.ue_cms_item_error_view);
		// ListView positions count header rows, so the header count is subtracted before the
		// wrapped adapter is asked. For example, with the header present, tapping the first data
		// row gives position 1, and 1 minus 1 header gives adapter position 0.
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			Adapter adapter =  parent.getAdapter();
			if(adapter instanceof HeaderViewListAdapter){
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)adapter;
				position -= headerViewListAdapter.getHeadersCount();
				adapter = headerViewListAdapter.getWrappedAdapter();
			}
			if(adapter instanceof BolsaAlMinutoArrayAdapter){
				BolsaAlMinutoArrayAdapter bolsaAlMinutoArrayAdapter = (BolsaAlMinutoArrayAdapter)adapter;
				if(!bolsaAlMinutoArrayAdapter.isSection(position)) {
					BolsaAlMinutoItem bolsaAlMinutoItem = bolsaAlMinutoArrayAdapter.getItem(position);
					onBolsaAlMinutoItemClicked(bolsaAlMinutoItem);
				}
			}
		});

		View listEmptyView = rootView.findViewById(R.id.alminuto_empty_state);
		mListView.setEmptyView(listEmptyView);
		globalFecha = (TextView)rootView.findViewById(R.id.alminuto_main_hora);

		refreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.alminuto_refresh_container);
		refreshContainer.setOnRefreshListener(this);
		refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
		refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);

		// A restored list is redrawn at once with no network request; only a missing list starts a
		// load.
		if (bolsaAlMinutoItems == null){
			launchGetBolsaAlMinutoTask();
		} else {
			populateInterfaz();
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only non-null values are saved; a missing key restores as null, which makes onCreateView
		// load again.
		if(bolsaAlMinutoItems != null){
			outState.putParcelableArrayList(KEY_ITEMS, bolsaAlMinutoItems);
		}
		if(cronica != null){
			outState.putParcelable(KEY_CRONICA, cronica);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface causes a ClassCastException with a
			// message naming the host.
			mListener = (OnAlMinutoFragmentListener) activity;
			if(getArguments() != null){
				if(menuItem == null)
					menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
				// The host is notified only when arguments exist, and may receive a null menu item
				// if none was stored.
				mListener.onAlMinutoFragmentAttached(menuItem);
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		// Cancelling makes onPostExecute return at its isCancelled check, so no views are touched
		// after detach.
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	public void onRefresh() {
		refreshDataChildren();
	}

	@Override
	public void refreshDataChildren() {
		// A new load starts only when no task exists or the last one has finished, so repeated
		// swipes do not stack parses.
		if(mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED)
			launchGetBolsaAlMinutoTask();
	}

	protected void onBolsaAlMinutoItemClicked(BolsaAlMinutoItem bolsaAlMinutoItem){
		try {
			String url = bolsaAlMinutoItem.getUrl();
			// Links that Utils recognises open in CMSSingleDetailActivity; every other link opens
			// in a Chrome custom tab. Any exception, such as a null URL, is printed and ignored.
			if(Utils.isUrlFromExpansion(url)){
				Intent intent = new Intent(getContext(), CMSSingleDetailActivity.class);
				intent.putExtra("arg_url_cms_item", url);
				intent.putExtra("arg_from", "taboola");
				ActivityCompat.startActivity(getContext(), intent, null);
			} else {
				Utils.openOnChromeCustomTab(getActivity(), url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void launchGetBolsaAlMinutoTask(){
		// Without a context the fragment is detached and nothing is requested.
		if(getContext() == null) return;

		Calendar c = Calendar.getInstance();

		// Calendar.MONTH counts from zero, so 1 is added. For example, 5 March gives the arguments
		// (year, 3, 5).
		final String urlAlMinuto = BolsaMinutoParser.getUrlBolsaAlMinuto(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlAlMinuto, true,
				new VolleyConnectionListener() {
					@Override
					public void onSuccess(String response) {
						// Each response gets a new task, because the parse runs off the main
						// thread and its result comes back in onPostExecute.
						mTask = new GetBolsaAlMinutoTask();
						mTask.executeOnExecutor(response);
					}

					@Override
					public void onError(VolleyError error) {
						// The error view is shown and the spinner stopped, but any list already
						// shown stays in place.
						mErrorView.setVisibility(View.VISIBLE);
						if (refreshContainer != null) refreshContainer.setRefreshing(false);

					}
				});
	}

	private void populateInterfaz(){
		// This runs from asynchronous callbacks, so it stops if the fragment is no longer
		// attached.
		if(!isAdded()) return;

		if(bolsaAlMinutoItems != null){
			mErrorView.setVisibility(View.GONE);

			// Ad positions and ad items are looked up by the menu item's id and ad model, so
			// menuItem must not be null here.
			Integer[] positions = AdHelper.getInstance().getAdsPositionsByModel(menuItem.getId(),
					menuItem.getAdModel());
			List<UEAdItem> dfpItems = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(),
					menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());
			mAdapter = new BolsaAlMinutoArrayAdapter(getActivity(), R.layout.ultima_hora_item,
					bolsaAlMinutoItems, dfpItems, BolsaAlMinutoItem.class, UEAdItem.class,
					menuItem.getId(), positions);
			// The header is added only once. Later refreshes keep the first title, while the click
			// handler reads the current cronica field.
			if(mListView.getHeaderViewsCount() == 0 && cronica != null) {
				View viewCronica = View.inflate(getActivity(), R.layout.noticias_cdb_alminuto_item, null);
				TextView tvTitle = (TextView) viewCronica.findViewById(R.id.noticias_item_title);
				TextView tvSection = (TextView) viewCronica.findViewById(R.id.noticias_item_section);

				if(cronica.getSectionId() != null) {
					tvSection.setText(cronica.getSectionId());
					tvSection.setVisibility(View.VISIBLE);
				}
				else tvSection.setVisibility(View.GONE);

				tvTitle.setText(cronica.getTitulo());
				mListView.addHeaderView(viewCronica);
				viewCronica.setOnClickListener(v -> {
					Intent intent = new Intent(getActivity(), CMSSingleDetailActivity.class);
					intent.putExtra("arg_cms_item", cronica);
					intent.putExtra("arg_from", ANALITICA_FROM_ALMINUTO);

					Bundle options = ActivityOptionsCompat
							.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight())
							.toBundle();

					if (getActivity() == null) return;
					// A request code of -1 means no result is delivered back.
					ActivityCompat.startActivityForResult(getActivity(), intent, -1, options);
				});
			}
			mListView.setAdapter(mAdapter);
		}

		if (refreshContainer != null) {
			// The spinner is hidden after 500 ms rather than at once.
			refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
		}
		// The date label, analytics and full-screen ad request run on every populate, including
		// redraws after restore.
		globalFecha.setText(Utils.getDateFormat(getContext()));
		globalFecha.setVisibility(View.VISIBLE);
		analiticaStart();
		AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(),
				menuItem.getAdModel(), menuItem.getUrlWeb());
	}

	/**
	 * Sends a GFK impression when an analytics interface and a menu item exist, and a page view
	 * when Utils returns tags. It then starts Compass tracking with the menu's web URL, or a fixed
	 * default URL when that is empty.
	 */
	void analiticaStart(){
		if (getActivity() == null) return;
		//GFK
		UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
		if(analyticInterface != null && menuItem != null) analyticInterface.trackGfkImpression(menuItem.getActionType());

		String [] tags = Utils.getAnaliticaTags(menuItem);
		if(tags != null){
			Analitica.sendAnalyticPageView(getActivity(), tags, menuItem.getId(),
					null, null, null, "clasificados", null,
					null, null, null, null, null, true);
		}

		//Tracking for Compass
		String url = !TextUtils.isEmpty(menuItem.getUrlWeb()) ? menuItem.getUrlWeb() : "http://www.portal.example";
		CompassTracker.Companion.trackNewPage(getActivity(), url);
	}

	@Override
	public void onPause() {
		// Pauses the banner views in the ad slots while the fragment is not visible; onResume
		// resumes them.
		if(mAdapter != null)
			mAdapter.pauseHuecos();
		super.onPause();
		// Compass tracking started in analiticaStart is stopped here.
		CompassTracker.Companion.stopTracking(getContext());
	}

	@Override
	public void onResume() {
		if(mAdapter != null)
			mAdapter.resumeHuecos();
		super.onResume();
	}

	/**
	 * Takes the raw response string and returns the pair (header item, parsed list), or null when
	 * parsing throws.
	 */
	private class GetBolsaAlMinutoTask extends CoroutinesTask<String, Void, Pair<NoticiaItem, ArrayList<BolsaAlMinutoItem>>> {
		private static final String TAG = "TaskGetBolsaAlMinuto";

		public GetBolsaAlMinutoTask(){
			super(TAG);
		}

		@Override
		public void onPreExecute() {
			if(refreshContainer != null)
				refreshContainer.post(() -> refreshContainer.setRefreshing(true));
		}

		@Override
		public Pair<NoticiaItem, ArrayList<BolsaAlMinutoItem>> doInBackground(String... response) {
			try {
				// The header item is fetched only when the list parsed. Any exception gives a null
				// result, which leaves the previous state as it was.
				final ArrayList<BolsaAlMinutoItem> l = BolsaMinutoParser.getBolsaAlMinuto(response[0]);
				NoticiaItem cronica = null;
				if (l != null) cronica = getCronica();
				return new Pair<>(cronica, l);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Pair<NoticiaItem, ArrayList<BolsaAlMinutoItem>> result) {
			// A cancelled task returns before clearing mTask; onDetach has already cleared it.
			if(isCancelled()) return;

			mTask = null;
			// A null result or a null list changes nothing, and a null header item keeps the
			// earlier cronica.
			if(result != null && result.second != null){
				bolsaAlMinutoItems = result.second;
				if(result.first != null){
					cronica = result.first;
				}
				populateInterfaz();
			}

			if(refreshContainer != null) {
				refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
			}
		}

		private NoticiaItem getCronica(){
			// Called from doInBackground, so getActivity may be null if the fragment detached
			// during the parse.
			return NoticiasParser.getCronica(getActivity());
		}
	}

	/**
	 * Adapter that places item rows and ad slots at the given positions; `section` holds the menu
	 * id passed by populateInterfaz.
	 */
	private static class BolsaAlMinutoArrayAdapter extends SectionablePublicidadAdapter<BolsaAlMinutoItem, UEAdItem> {
		String section;

		private BolsaAlMinutoArrayAdapter(Context context, int textViewResourceId,
										 List<BolsaAlMinutoItem> objects, List<UEAdItem> huecos,
										 Class<BolsaAlMinutoItem> classOfT, Class<UEAdItem> classOfH,
										 String section, Integer... positions){
			super(context, textViewResourceId, objects, huecos, classOfT, classOfH, positions);
			this.section = section;
		}

		@Override
		public View getItemView(int position, int objPosition, BolsaAlMinutoItem objToShow,
								View convertView, ViewGroup parent) {
			//Inflate the layout
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.ultima_hora_item, null);
			}

			TextView tvTitle = (TextView) convertView.findViewById(R.id.ue_ultima_hora_item_title);
			TextView tvEntradilla = (TextView) convertView.findViewById(R.id.ue_ultima_hora_item_entradilla);
			TextView tvTime = (TextView) convertView.findViewById(R.id.ue_ultima_hora_item_time);

			// Urgent items get an icon before the title.
			if(objToShow.isUrgente()) tvTitle.setText(createIndentedText(objToShow.getTitulo()));
			else tvTitle.setText(objToShow.getTitulo());
			tvEntradilla.setText(HtmlCompat.fromHtml(objToShow.getTexto(), HtmlCompat.FROM_HTML_MODE_LEGACY));
			tvTime.setText(objToShow.getHora());

			// The snippet row is hidden when the text is blank, so getTexto must not return null.
			if(objToShow.getTexto().trim().isEmpty()) tvEntradilla.setVisibility(View.GONE);
			else tvEntradilla.setVisibility(View.VISIBLE);

			return convertView;
		}

        @Override
        public boolean hasToPreload(UEAdItem hueco) {
            return hueco.isPreload();
        }

		@Override
		public View getHuecoView(int position, final UEAdItem ueAdItem, final ViewGroup parent) {
			// Each ad slot inflates a new view rather than reusing convertView.
			View convertView = View.inflate(getContext(), R.layout.dfp_roba_al_minuto_list_item, null);
			final UEBannerView bannerView = (UEBannerView) convertView.findViewById(R.id.bannerview);

			UEDFPHelper.getInstance().showAds(bannerView, ueAdItem, Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
				@Override
				public void onBannerViewAdLoaded() {
					// Refreshing the data set lets the list re-measure the row now that the banner
					// has content; on failure the slot is hidden through hideHueco.
					bannerView.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}

				@Override
				public void onBannerViewAdFailedToLoad(int errorCode) {
					bannerView.setVisibility(View.GONE);
					hideHueco(ueAdItem, parent);
				}
			});

			AdHelper.getInstance().setMaxSizeView(ueAdItem, convertView);
			return convertView;
		}

		@Override
		public void pauseHueco(View convertView) {
				((UEBannerView)convertView.findViewById(R.id.bannerview)).pause();
		}

		@Override
		public void resumeHueco(View convertView) {
				((UEBannerView)convertView.findViewById(R.id.bannerview)).resume();
		}

		/**
		 * Two spaces are put before the text, and the icon span covers only index 0. For example,
		 * "Cierre" becomes "  Cierre", the icon is drawn in place of the first space, and the
		 * second space separates it from the word.
		 */
		private SpannableStringBuilder createIndentedText(String text) {
			String htmlText = "  " + text;
			SpannableStringBuilder ssb = new SpannableStringBuilder(htmlText);
			ImageSpan is = new ImageSpan(getContext(), R.drawable.ic_urgente, ImageSpan.ALIGN_BASELINE);
			ssb.setSpan(is, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			return ssb;
		}

        @Override
		public boolean isEnabled(int position) {
			BolsaAlMinutoItem objToShow = getItem(position);
			// Rows are clickable only when they are not ad slots and their URL is not blank.
			// getUrl must not be null.
			return objToShow != null && !isHueco(position) && !objToShow.getUrl().trim().isEmpty();
		}

		@Override
		public boolean isTheSameSection(BolsaAlMinutoItem prevItem, BolsaAlMinutoItem item) {
			// Every item counts as the same section, so no section rows are created, which is why
			// getSectionView can return null.
			return true;
		}

		@Override
		public View getSectionView(int section, BolsaAlMinutoItem objToShow, View convertView, ViewGroup parent) {
			return null;
		}
    }

	/**
	 * Lets the host learn which menu item the fragment shows, once it attaches.
	 */
	public interface OnAlMinutoFragmentListener {
		void onAlMinutoFragmentAttached(MenuItem viewItem);
	}

}
