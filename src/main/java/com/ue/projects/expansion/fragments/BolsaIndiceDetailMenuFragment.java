/*
 * Shows the valores of one Indice as a single-section list, headed by the index's short name, and
 * reports taps on value rows to mListener. The Indice either arrives as a parcelable argument or,
 * when only its id is given, is fetched through launchMercadosTask, after which populateInterfaz
 * builds the adapter. Each adapter rebuild checks and scrolls to the row whose instrument code
 * matches the code passed as ARG_ITEM_SELECTED. refreshData starts a new fetch only when no task
 * is running.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.mercados.Indice;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.framework.uecollections.adapters.SectionableArrayAdapter;

import java.util.List;

public class BolsaIndiceDetailMenuFragment extends BolsaIndiceDetailFragment {

    public static final String ARG_LIST_PARCELABLE = "listParcelable";
    public static final String ARG_ITEM_SELECTED = "itemSelected";
    public static final String ARG_ID_PARENT = "id_parent";

    /**
     * Instrument code to check in the list; read once in onCreate and applied every time
     * populateInterfaz rebuilds the adapter.
     */
    String codInstrmentoSeleccionado;

    /**
     * Factory para crear una nueva instancia.
     *
     * @param viewItem   id del item del menu
     * @param indice     indice con sus valores
     * @param codInstruSelected   codigo del instrumento seleccionado
     */
    public static BolsaIndiceDetailMenuFragment newInstance(String viewItem, Indice indice, String codInstruSelected){
        BolsaIndiceDetailMenuFragment fragment = new BolsaIndiceDetailMenuFragment();
        Bundle args = new Bundle();
        args.putString("viewitem", viewItem);
        args.putParcelable(ARG_LIST_PARCELABLE, indice);
        args.putString(ARG_ITEM_SELECTED, codInstruSelected);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the index id, so getParcelable in onCreate finds no Indice and onCreateView
     * takes the fetch path.
     */
    public static BolsaIndiceDetailMenuFragment newInstance(String viewItem, String indice, String codInstruSelected){
        BolsaIndiceDetailMenuFragment fragment = new BolsaIndiceDetailMenuFragment();
        Bundle args = new Bundle();
        args.putString("viewitem", viewItem);
        args.putString(ARG_ID_PARENT, indice);
        args.putString(ARG_ITEM_SELECTED, codInstruSelected);
        fragment.setArguments(args);
        return fragment;
    }
    public BolsaIndiceDetailMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIndice = getArguments().getParcelable(ARG_LIST_PARCELABLE);
            codInstrmentoSeleccionado = getArguments().getString(ARG_ITEM_SELECTED);
            mIndiceId = getArguments().getString(ARG_ID_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bolsa_indice_menu, container, false);

        mIndicesListView = (ListView) view.findViewById(R.id.indice_detail_list);

        // Fetches only when no Indice was passed and the id is neither null nor a single space;
        // otherwise populateInterfaz runs, which does nothing while mIndice is null.
        if(mIndice == null && mIndiceId != null && !mIndiceId.equals(" ") ) {
            launchMercadosTask();
        }else{
            populateInterfaz();
        }


        return view;
    }

    /**
     * Scans the adapter in order and stops at the first Valor whose code equals the argument; null
     * items are skipped, and no match leaves the list unchecked.
     */
    private void selectItem(String idCodigoInstrumento){

        IndicesMenuArrayAdapter mAdapter = (IndicesMenuArrayAdapter) mIndicesListView.getAdapter();
        if(mAdapter != null) {
            boolean encontrado = false;
            for(int i=0; i < mAdapter.getCount() && !encontrado; i++){
                Valor item = mAdapter.getItem(i);
                if(item != null && item.getCodigoInstrumento().equals(idCodigoInstrumento)){
                    mIndicesListView.setItemChecked(i, true);
                    // Scrolls so the matching row has one row above it; for example, a match at
                    // index 4 positions index 3 at the top.
                    mIndicesListView.setSelection(i - 1);

                    encontrado = true;
                }
            }
        }

    }

    @Override
    public void refreshData(){

        // Skips the fetch while an earlier task is pending or running, so taps on refresh never
        // start overlapping tasks.
        if(mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED){
            launchMercadosTask();
        }
    }


    @Override
    protected void populateInterfaz(){
        // Guards against a finished fetch arriving after the fragment is detached, and against a
        // fetch that left mIndice null.
        if(isAdded() && getActivity() != null && mIndice != null) {
            mIndicesListView.setAdapter(new IndicesMenuArrayAdapter(getActivity(),
                    R.layout.valores_menu_item, mIndice.getValores(),  mIndice.getNombreCorto() ));

            mIndicesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            selectItem(codInstrmentoSeleccionado);

            mIndicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position counts header views, while the adapter does not; with one
                    // header, position 3 maps to adapter index 2.
                    int index = position - mIndicesListView.getHeaderViewsCount();

                    Adapter adaptador = parent.getAdapter();

                    // When headers are present the ListView wraps the adapter, so it is unwrapped
                    // before the instanceof check below.
                    if (adaptador instanceof HeaderViewListAdapter) {
                        adaptador = ((HeaderViewListAdapter) adaptador).getWrappedAdapter();
                    }
                    if (mListener != null && index >= 0 && index < adaptador.getCount() &&
                            adaptador instanceof IndicesMenuArrayAdapter) {

                        IndicesMenuArrayAdapter adapter = (IndicesMenuArrayAdapter) adaptador;
                        // Section header rows produce no callback; isEnabled also marks them
                        // disabled.
                        if (!adapter.isSection(index)) {
                            mListener.onBolsaIndiceValorClicked(adapter.getItem(index), view);
                        }
                    }
                }
            });
        }
    }

    /**
     * isTheSameSection answers true for every pair, so no later value starts a new section, and
     * every header row shows the single nameSection title.
     */
    protected static class IndicesMenuArrayAdapter extends SectionableArrayAdapter<Valor> {

        String nameSection;
        private IndicesMenuArrayAdapter(Context context, int resource, List<Valor> objects, String nameSection) {
            super(context, resource, objects);
            this.nameSection= nameSection;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isSection(position);
        }

        @Override
        public View getItemView(int positionInList, int positionInArray, Valor item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Inflates without a parent, so any layout params on the row's root view are
                // dropped, unlike the header view below.
                convertView = inflater.inflate(R.layout.valores_menu_item, null);
            }
            ((TextView) convertView.findViewById(R.id.valor_item_nombre)).setText(item.getNombreCorto());
            return convertView;
        }

        @Override
        public View getSectionView(int positionInList, Valor item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.valores_menu_item_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.indice_menu_header_nombre)).setText(nameSection);
            return convertView;
        }

        @Override
        public boolean isTheSameSection(Valor previousItem, Valor item) {
            return true;
        }
    }
}
