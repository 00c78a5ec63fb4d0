/*
 * Lists market indices grouped under market-name headers and forwards a tapped index to
 * onBolsaItemSelected. The list is either shown directly from mMercadosList or downloaded with
 * Volley from a fixed URL. The response is parsed in a GetMercadosListServiceTask whose
 * onPostExecute stores the result and calls populateInterfaz. mIndiceId holds the code of the
 * checked index: it is seeded from the arguments and updated on each tap, so a rebuilt adapter
 * re-checks the same row. Pull-to-refresh stays disabled until a download fails.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.parser.MercadosParser;
import com.ue.projects.framework.uecollections.adapters.SectionableArrayAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que muestra un listado de item seccionables.
 */
public class BolsaIndicesMenuFragment extends BolsaIndicesFragment {

  /**
   * Bundle key for the instrument code to check initially.
   */
  private static String ARG_ID_SELECTED = "idSelected";
  /**
   * Code of the currently checked index; selectItem matches it against
   * MercadosItem.getCodigoInstrumento after every adapter rebuild.
   */
  private String mIndiceId = null;

  /**
   * Parsing task for the latest response; set on each successful download and cleared in
   * onPostExecute.
   */
  private GetMercadosListServiceTask mTask;

  /**
   * Factory para crear una nueva instancia.
   *
   * @param fragment   item del menu
   * @param mercadosList   listado de los mercados
   * @param codInstrumentoSeleccionado   codigo del instrumento seleccionado
   */
  public static BolsaIndicesMenuFragment newInstance(MenuItem fragment,
                                                     ArrayList<MercadosItem> mercadosList,
                                                     String codInstrumentoSeleccionado){
    BolsaIndicesMenuFragment fragment1 = new BolsaIndicesMenuFragment();
    Bundle args = new Bundle();
    args.putParcelable("viewitem", fragment);
    args.putParcelableArrayList("listParcelable", mercadosList);
    args.putString(ARG_ID_SELECTED, codInstrumentoSeleccionado);

    fragment1.setArguments(args);
    return fragment1;
  }

  /**
   * Constructor Mandatorio
   */
  public BolsaIndicesMenuFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the argument only while no code is held, so a code chosen by a tap is not overwritten
    // if onCreate runs again on this instance.
    if (getArguments() != null && mIndiceId == null ) {
      mIndiceId = getArguments().getString(ARG_ID_SELECTED);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bolsa_index_menu, container, false);

    mBolsaListView = (ListView) view.findViewById(R.id.mercados_list);
    mBolsaListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    mBolsaListView.setOnItemClickListener((parent, view1, position, id) -> {
      // The tap position is used directly as an adapter index, which holds only while the list has
      // no header views and the adapter is not wrapped.
      boolean condition = parent.getAdapter() instanceof MercadosListArrayAdapter;
      if (condition) {
        MercadosListArrayAdapter adapter = (MercadosListArrayAdapter) parent.getAdapter();
        if (!adapter.isSection(position)) {
          MercadosItem item = adapter.getItem(position);

          onBolsaItemSelected(item, view1);
          if(item != null) {
            // Remembers the tapped code so populateInterfaz re-checks this row after a refresh.
            mIndiceId = item.getCodigoInstrumento();
          }
          mBolsaListView.setItemChecked(position, true);
        }
      }
    });

    refreshContainer = (SwipeRefreshLayout) view.findViewById(R.id.mercados_refresh_container);
    refreshContainer.setOnRefreshListener(this);
    refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
    refreshContainer.setProgressBackgroundColor(R.color.expansion_brown);
    // Pull-to-refresh is off until a download fails. The spinner only shows the fetch this
    // fragment starts itself.
    refreshContainer.setEnabled(false);


    // With no list held yet the data is downloaded; otherwise the held list is shown at once and
    // the stored code is re-checked.
    if(mMercadosList == null){
      launchMercadosTask();
    }else {
      mBolsaListView.setAdapter(new MercadosListArrayAdapter(
              getActivity(), R.layout.indices_menu_item, mMercadosList));
      selectItem(mIndiceId);
    }

    return view;
  }

  @Override
  protected void launchMercadosTask(){
    // Volley needs a Context, so a detached fragment starts no request.
    if( getContext() == null){
      return;
    }

    final boolean proxy = false;
    String method = "http://app2.markets-data.example/bolsa/datos/indices_destacados.html";


     VolleyConnection.Companion.getInstance(getContext())
            .createGetRequest(method, proxy, new VolleyConnectionListener() {
      @Override
      public void onSuccess(String response) {
        // Parsing runs in a new task so the Volley callback returns without doing it;
        // onPostExecute then updates the list.
        mTask = new GetMercadosListServiceTask();
        mTask.executeOnExecutor(response);
      }
      // On failure no task is created; the user can pull to request the list again.
      @Override
      public void onError(VolleyError error) {
        // Stops any spinner and enables pull-to-refresh, which is then the only way to retry the
        // download.
        if (refreshContainer != null) {
          refreshContainer.setRefreshing(false);
          refreshContainer.setEnabled(true);
        }
      }
    });

  }

  /**
   * Same linear search as the detail menu: the first matching code is checked and scrolled to with
   * one row above it, and with no match nothing is checked.
   */
  private void selectItem(String idCodigoInstrumento){

    MercadosListArrayAdapter mAdapter = (MercadosListArrayAdapter) mBolsaListView.getAdapter();
    if(mAdapter != null) {
      boolean encontrado = false;
      for(int i=0; i < mAdapter.getCount() && !encontrado; i++){
        MercadosItem item = mAdapter.getItem(i);
        if(item != null && item.getCodigoInstrumento().equals(idCodigoInstrumento)){
          mBolsaListView.setItemChecked(i, true);
          mBolsaListView.setSelection(i - 1);

          encontrado = true;
        }
      }
    }
  }

  @Override
  protected void populateInterfaz(){
    if(isAdded()) {

      // Set the adapter
      mBolsaListView.setAdapter(new MercadosListArrayAdapter(getActivity(),
              R.layout.indices_menu_item, mMercadosList));


      // A null code skips the search, which would otherwise compare every code with null.
      if(mIndiceId != null) {
        selectItem(mIndiceId);
      }
    }
  }

  /**
   * A header is inserted wherever a market name differs from the previous item's, and the first
   * item (previousItem null) always starts one. For example, markets A, A, B give two headers, but
   * A, B, A give three, so items of one market must be adjacent.
   */
  private static class MercadosListArrayAdapter extends SectionableArrayAdapter<MercadosItem> {

    private MercadosListArrayAdapter(Context context, int resource, List<MercadosItem> objects) {
      super(context, resource, objects);
    }

    @Override
    public boolean isTheSameSection(MercadosItem previousItem, MercadosItem item) {
      return previousItem != null && previousItem.getNombreMercado().equals(item.getNombreMercado());
    }

    @Override
    public boolean isEnabled(int position) {
      return !isSection(position);
    }

    @Override
    public View getItemView(int positionInList, int positionInArray, MercadosItem item, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(R.layout.indices_menu_item, null);
      }
      ((TextView) convertView.findViewById(R.id.indices_item_title)).setText(item.getNombreCorto());
      return convertView;
    }

    @Override
    public View getSectionView(int positionInList, MercadosItem item, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(R.layout.indices_menu_item_header, null);
      }
      ((TextView) convertView.findViewById(R.id.indices_item_title)).setText(item.getNombreMercado());
      return convertView;
    }
  }



  protected class GetMercadosListServiceTask extends CoroutinesTask<String, Void, ArrayList<MercadosItem>> {

    /**
     * Name passed to the CoroutinesTask superclass.
     */
    private static final String TAG = "TaskParseListMercados";

    public GetMercadosListServiceTask() {
      super(TAG);
    }

    @Override
    public void onPreExecute() {

      if( refreshContainer != null) {
        // Posting queues the call on the view's message queue, so the spinner starts only after
        // work already queued on the UI thread has run.
        refreshContainer.post(() -> refreshContainer.setRefreshing(true));
      }

    }

    @Override
    public ArrayList<MercadosItem> doInBackground(String... params) {
      ArrayList<MercadosItem> mercadosList = null;
      if ( params != null ) {
        try {
          String responseJson = params[0];
          if (responseJson != null)
            mercadosList = MercadosParser.getMercadosList(responseJson);

        } catch (Exception e) {
          e.printStackTrace();

        }
      }
      return mercadosList;
    }

    @Override
    public void onPostExecute(ArrayList<MercadosItem> mercadosItemsList) {
      // A cancelled task changes nothing, not even mTask.
      if (isCancelled()) {
        return;
      }

      // A null result still replaces mMercadosList, but the current adapter stays on screen
      // because populateInterfaz is skipped.
      mTask = null;
      mMercadosList = mercadosItemsList;
      if(mMercadosList != null) {
        populateInterfaz();
      }

      if( refreshContainer != null) {
        // The spinner is stopped 500 ms later, so it stays visible for at least that long even
        // when parsing is quick.
        refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
      }
    }

  }
}
