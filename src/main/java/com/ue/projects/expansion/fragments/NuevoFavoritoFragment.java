/*
 * Search screen for adding a value to the favorites. The hosting activity forwards each search
 * keystroke to onKeyUpInSearch, which requests a list for the typed code. A background task parses
 * the response, and the ListView shows each item's short name. Tapping a row adds the item to the
 * local favorites database if it isn't there yet, sets an OK result with an extra on the activity,
 * shows a toast and goes back. Stale responses and tasks are dropped by comparing them with the
 * current search code and the current task field.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.NuevoMisValoresActivity;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.database.misvalores.Database;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresList;
import com.ue.projects.expansion.parser.NuevoFavoritoParser;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;

import java.util.List;

public class NuevoFavoritoFragment extends UEBaseFragment implements NuevoMisValoresActivity.OnNuevoFavoritoActivityInteractionListener {

    /**
     * Bundle key under which the current search code is saved.
     */
    private static final String KEY_QUERY = "queryString";

    //Objetos
    private GetPossiblesFavoritesListTask mGetPossiblesFavoritesListTask;
    /**
     * Last non-null parsed list. The click handler looks up tapped positions in it.
     */
    private MisValoresList mMyValuesList;

    //Componentes graficos
    private ListView mFavoritesListView;

    //Otras variables
    private String searchCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the search code is restored. The list stays null until a new response is parsed.
        if (savedInstanceState != null) {
            searchCode = savedInstanceState.getString(KEY_QUERY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nuevofavorito, container, false);

        mFavoritesListView =  view.findViewById(R.id.nuevofavorito_list);

        mFavoritesListView.setOnItemClickListener((parent, view1, position, id) -> {
            // toggle_fav runs only when checkFavorito reports the item is not yet a favorite.
            // Otherwise only a toast is shown.
            if (Database.checkFavorito(getActivity(), mMyValuesList.get(position)) == false) {
                Database.toggle_fav(getActivity(), mMyValuesList.get(position));

                // The result data is the activity's own intent, or a new one if there is none,
                // with "RequestCodFav" set to RESULT_OK.
                Intent personajeSeleccionado = getActivity().getIntent();
                if (personajeSeleccionado == null)
                    personajeSeleccionado = new Intent();

                // Generamos la respuesta
                personajeSeleccionado.putExtra("RequestCodFav", Activity.RESULT_OK);
                getActivity().setResult(Activity.RESULT_OK,personajeSeleccionado);

                Toast.makeText(getActivity(), getResources().getString(R.string.nuevofavorito_toast_nuevo_valor_add), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(),getResources().getString(R.string.nuevofavorito_toast_valor_ya_favorito), Toast.LENGTH_SHORT).show();
            }
            // Runs after either toast, so every tap closes the screen.
            getActivity().onBackPressed();
        });

        // When the view is rebuilt while a list is held, the rows are shown again without a new
        // request.
        if(mMyValuesList != null){
            mFavoritesListView.setAdapter(new NuevoFavoritoListArrayAdapter(getActivity(), R.layout.nuevofavorito_item,mMyValuesList.getMisValores()));
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The code is saved only once a list has been received. Before that, nothing is put in the
        // bundle.
        if (mMyValuesList != null) {
            outState.putString(KEY_QUERY, searchCode);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * lanza el getPosiblesFavoritosList
     */
    private void launchGetPosiblesFavoritosListTask(String _cod_busqueda) {
        if(getContext() == null){
            return;
        }
        // An empty code starts no request and leaves the current rows in place.
        if (!_cod_busqueda.equals("")) {
            searchCode = _cod_busqueda;
            String url2 = NuevoFavoritoParser.getURLMisValoresList(searchCode);
            // Captures the code this request was for, while searchCode moves on with later
            // keystrokes. If "SA" is sent and then "SAN", a late response for "SA" is dropped
            // because "SA" no longer equals "SAN".
            final String requestedCode = searchCode;
            if(url2 != null) {
                VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url2, false, new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(String result) {
                        if (!requestedCode.equals(searchCode)) {
                            return;
                        }
                        // The task is stored before it runs so that onPostExecute can check it is
                        // still the latest one. The response text is passed as its single
                        // parameter.
                        mGetPossiblesFavoritesListTask = new GetPossiblesFavoritesListTask();
                        mGetPossiblesFavoritesListTask.executeOnExecutor(new String[]{result});
                    }

                    // Failed requests are ignored, and the list keeps its previous rows.
                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                });
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onKeyUpInSearch(String cod_busqueda) {
        launchGetPosiblesFavoritosListTask(cod_busqueda);
    }

    /**
     * Does nothing; the rows change only through new searches.
     */
    @Override
    public void refreshData() {}



    /**
     * Static nested class, so it holds no reference to the fragment. It reuses convertView when
     * given one and sets only the short name.
     */
    private static class NuevoFavoritoListArrayAdapter extends ArrayAdapter<MisValoresItem>{

        private final LayoutInflater inflater;

        private NuevoFavoritoListArrayAdapter(Context context, int resource, List<MisValoresItem> items){
            super(context,resource,items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if(convertView == null){
                view = inflater.inflate(R.layout.nuevofavorito_item,null);
            } else{
                view = convertView;
            }
            TextView textView = view.findViewById(R.id.nuevofavorito_item_name);
            textView.setText(getItem(position).getNombreCorto());

            return view;
        }
    }

    /**
     * Obtiene la lista de favoritos posibles a partir de la respuesta recibida
     */
    private class GetPossiblesFavoritesListTask extends CoroutinesTask<String, Void, MisValoresList> {
        private final static String TAG = "TaskParserFavPossible";

        public GetPossiblesFavoritesListTask() {
            super(TAG);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public MisValoresList doInBackground(String... params) {
            // The value held in url is the response text passed by onSuccess, not an address.
            if(params != null && params[0] != null) {
                String url = params[0];
                return NuevoFavoritoParser.getList(url);
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(MisValoresList misValoresList) {
            // A cancelled task, or one replaced by a newer search, leaves the list and adapter
            // untouched.
            if (isCancelled() || this != mGetPossiblesFavoritesListTask) {
                return;
            }

            // Clears the field so that a finished task is no longer treated as pending.
            mGetPossiblesFavoritesListTask = null;
            // The stored list is replaced only by a non-null list, and the adapter is swapped
            // only for a non-null list while the fragment is attached.
            if (misValoresList != null) {
                mMyValuesList = misValoresList;
            }
            if(misValoresList != null && NuevoFavoritoFragment.this.isAdded() && getActivity() != null){
                NuevoFavoritoFragment.this.mFavoritesListView.setAdapter(new NuevoFavoritoListArrayAdapter(getActivity(),R.layout.nuevofavorito_item,mMyValuesList.getMisValores()));
            }

        }
    }

}
