/*
 * Shows raw materials as a single-choice list grouped under sector header rows and passes the
 * tapped item, with its row view, to onBolsaItemSelected. The list comes from a
 * MateriaPrimaDetailActivity host when there is one. Otherwise launchMercadosTask downloads the
 * page through VolleyConnection and hands the response to GetMateriasListServiceTask, which parses
 * it off the main thread. onPostExecute then stores the result in the shared mMateriasPrimasList
 * field and calls populateInterfaz, which builds the adapter and checks the row whose instrument
 * code was given to newInstance.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.MateriaPrimaDetailActivity;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriaPrima;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriasPrimasList;
import com.ue.projects.expansion.parser.MateriasPrimasParser;
import com.ue.projects.framework.uecollections.adapters.SectionableArrayAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.List;

public class BolsaMateriasPrimasMenuFragment extends BolsaMateriasPrimasFragment {

    /**
     * Bundle key for the instrument code of the row to preselect once the list is shown.
     */
    private static final String ARG_ID_SELECTED = "idSelected";

    private GetMateriasListServiceTask mGetMateriasTask;
    private String mMateriaIdSeleccionada;

    public static BolsaMateriasPrimasMenuFragment newInstance(MenuItem menuItem, String codInstrumentoSeleccionado) {
        BolsaMateriasPrimasMenuFragment fragment = new BolsaMateriasPrimasMenuFragment();
        // With a null menuItem no arguments are set at all, so the preselected code is lost too
        // and onCreate skips both the code and the host's list.
        if (menuItem != null) {
            Bundle mArgs = new Bundle();
            mArgs.putParcelable("viewitem", menuItem);
            mArgs.putString(ARG_ID_SELECTED, codInstrumentoSeleccionado);
            fragment.setArguments(mArgs);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check on the selected id makes arguments, and the host's list, be read only the
        // first time onCreate runs on this instance.
        if (getArguments() != null && mMateriaIdSeleccionada == null) {
            mMateriaIdSeleccionada = getArguments().getString(ARG_ID_SELECTED);
            if (getActivity() instanceof MateriaPrimaDetailActivity) {
                // A list taken from the host lets onCreateView populate at once with no network
                // request.
                mMateriasPrimasList = ((MateriaPrimaDetailActivity) getActivity()).getMateriasPrimaList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bolsa_materias_primas_menu, container, false);
        setHasOptionsMenu(true);
        mMateriasListView = rootView.findViewById(R.id.materias_list);
        // Single choice mode is what lets selectItem's setItemChecked highlight exactly one row.
        mMateriasListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        mMateriasListView.setOnItemClickListener((parent, view, position, id) -> {
            ListAdapter adapter = mMateriasListView.getAdapter();
            // A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so
            // the real adapter is unwrapped before the type check.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof MateriasListArrayAdapter) {
                MateriasListArrayAdapter materiasListArrayAdapter = (MateriasListArrayAdapter) adapter;
                // Section header rows are not items to open, so taps on them are ignored.
                if (!materiasListArrayAdapter.isSection(position)) {
                    onBolsaItemSelected(materiasListArrayAdapter.getItem(position), view);
                }
            }
        });

        refreshContainer = rootView.findViewById(R.id.materias_refresh_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColor(R.color.expansion_brown);
        // The pull gesture is off until a download fails. The spinner is only shown and hidden by
        // GetMateriasListServiceTask.
        refreshContainer.setEnabled(false);

        // A list already obtained from the host, or kept from an earlier view, is shown directly;
        // only a null list triggers a download.
        if (mMateriasPrimasList == null) {
            launchMercadosTask();
        }
        else {
            populateInterfaz();
        }

        return rootView;
    }

    @Override
    protected void populateInterfaz() {
        // populateInterfaz can also be reached from onPostExecute after the fragment has been
        // detached, when there is no activity to build the adapter with.
        if (!isAdded()) {
            return;
        }
        FragmentActivity context = getActivity();
        if (context != null) {
            mMateriasListView.setAdapter(new MateriasListArrayAdapter(context, R.layout.favoritos_item, mMateriasPrimasList.getMateriasPrimas()));
        }
        // Reselection runs every time the adapter is rebuilt, so the chosen row stays checked
        // after a reload.
        if (mMateriaIdSeleccionada != null) {
            selectItem(mMateriaIdSeleccionada);
        }
    }

    private void selectItem(String idCodigoInstrumento) {
        MateriasListArrayAdapter adapter = (MateriasListArrayAdapter) mMateriasListView.getAdapter();
        if (adapter != null) {
            int i = 0;
            boolean encontrado = false;
            // Linear scan that stops at the first row whose instrument code matches.
            while (i < adapter.getCount() && !encontrado) {
                MateriaPrima item = adapter.getItem(i);
                if (item != null && item.getCodigoInstrumento().equals(idCodigoInstrumento)) {
                    mMateriasListView.setItemChecked(i, true);
                    // Scrolls to the row above the match so one row of context stays visible, e.g.
                    // a match at position 5 makes position 4 the first visible row.
                    mMateriasListView.setSelection(i - 1);
                    encontrado = true;
                }
                i++;
            }
        }
    }

    protected void launchMercadosTask() {
        // Cancelling the old parse task makes its onPostExecute return early, so a late result
        // cannot overwrite a newer list; the Volley request itself is not cancelled.
        if (mGetMateriasTask != null) {
            mGetMateriasTask.cancel(true);
        }
        // A detached fragment has no context, so no request is made.
        if (getContext() == null) {
            return;
        }
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest("https://www.news-portal.example/venta_contenidos/todasMaterias.html", false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String result) {
                // Parsing is moved into a task so the response string is not parsed on the thread
                // that delivered it.
                mGetMateriasTask = new GetMateriasListServiceTask();
                mGetMateriasTask.executeOnExecutor(result);
            }

            @Override
            public void onError(VolleyError error) {
                // Lets the user pull to request the list again.
                if (refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                    refreshContainer.setEnabled(true);
                }
            }
        });
    }

    /**
     * Input is the raw response string, there is no progress type, and the output is the parsed
     * list or null.
     */
    private class GetMateriasListServiceTask extends CoroutinesTask<String, Void, MateriasPrimasList> {

        private static final String TAG = "TaskGetMateriaPrimaList";

        public GetMateriasListServiceTask() {
            super(TAG);
        }

        @Override
        public void onPreExecute() {
            if (refreshContainer != null) {
                // Posting defers showing the spinner until the layout's message queue runs, so it
                // also works when called before the view is laid out.
                refreshContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshContainer.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        public MateriasPrimasList doInBackground(String... args) {
            // Stays null for missing arguments, a null response or any parser exception;
            // onPostExecute then leaves the adapter untouched.
            MateriasPrimasList response = null;
            try {
                if (args != null) {
                    String webResponse = args[0];
                    if (webResponse != null) {
                        response = MateriasPrimasParser.getMateriasPrimasList(webResponse);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        public void onPostExecute(MateriasPrimasList result) {
            // A superseded task discards its result entirely, including hiding the spinner.
            if (isCancelled()) {
                return;
            }
            mGetMateriasTask = null;
            // A null result also clears any earlier list, so a later onCreateView will download
            // again.
            mMateriasPrimasList = result;
            if (mMateriasPrimasList != null) {
                populateInterfaz();
            }
            if(refreshContainer != null) {
                // The spinner is hidden 500 ms after parsing rather than at once.
                refreshContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshContainer.setRefreshing(false);
                    }
                }, 500);
            }
        }
    }

    private static class MateriasListArrayAdapter extends SectionableArrayAdapter<MateriaPrima> {

        private MateriasListArrayAdapter(Context context, int resource, List<MateriaPrima> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean isTheSameSection(MateriaPrima previousObject, MateriaPrima newObject) {
            // False for the first item, which has no previous object, and whenever the sector
            // names differ; e.g. sectors X then X give true, X then Y give false.
            return previousObject != null && previousObject.getNombreSector().equals(newObject.getNombreSector());
        }

        @Override
        public View getItemView(int positionInList, int positionInArray, MateriaPrima object, View convertView, ViewGroup parent) {
            View layout = convertView;
            if (layout == null) {
                // A recycled view is reused as is; new rows are inflated with no parent, so the
                // root's layout attributes from XML are not applied.
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.materias_primas_menu_item, null);
            }
            ((TextView) layout.findViewById(R.id.materias_menu_item_title)).setText(object.getNombre());
            return layout;
        }

        @Override
        public View getSectionView(int positionInList, MateriaPrima object, View convertView, ViewGroup parent) {
            View layout = convertView;
            if (layout == null) {
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.materias_primas_menu_item_header, null);
            }
            ((TextView) layout.findViewById(R.id.materias_menu_item_title)).setText(object.getNombreSector());
            return layout;
        }
    }
}
