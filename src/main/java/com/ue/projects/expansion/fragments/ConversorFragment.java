/*
 * Converts an amount between two currencies chosen in a pair of spinners. The rate list is fetched
 * with a Volley GET request, parsed by GetDivisasTask and handed back through
 * onGetIndicePostExecute, which fills both spinners through populateDivisas. Three things
 * recompute the right field through updateText: typing in the left field, swapping sides, or
 * picking another currency once something has been typed. Spinner positions survive recreation
 * through the saved state and the mLeftDiv/mRightDiv fields. Page tracking starts in onCreateView,
 * stops in onPause and restarts in onResume.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.GetDivisasTask;
import com.ue.projects.expansion.datatypes.divisas.Divisa;
import com.ue.projects.expansion.datatypes.divisas.DivisasList;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.utils.UEDigitsKeyListener;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConversorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConversorFragment extends UEBaseFragment implements GetDivisasTask.onGetDivisasListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener{
    /**
     * Bundle key under which newInstance stores the menu item that onAttach reads back.
     */
    private static final String ARG_VIEW_ITEM = "viewitem";
    private static final String KEY_LEFT_DIV = "leftDiv";
    private static final String KEY_RIGHT_DIV = "rightDiv";

    /**
     * Tag passed to GetDivisasTask when the downloaded page is parsed.
     */
    private static final String TASK_PARSER_DIVISAS = "TaskConvertDivisas";

    /**
     * Read from the arguments in onAttach, so analytics, ads and tracking, which all run later,
     * can use it.
     */
    private MenuItem menuItem;

    private ImageView leftFlag;
    private ImageView rightFlag;
    private Spinner leftSpinner;
    private EditText leftText;
    private EditText rightText;
    private Spinner rightSpinner;
    private TextView leftSymbol;
    private TextView rightSymbol;
    private TextView faq1,faq2,faq3;
    private TextView conversorFecha;
    /**
     * Parsed currency list. It stays null until the first parse finishes. If it is kept while the
     * view is recreated, it is reused instead of being fetched again.
     */
    private DivisasList mDivisas;
    /**
     * Set only in onFocusChange, so onPause hides the keyboard only after the left field has had a
     * focus change.
     */
    private InputMethodManager imm;
    /**
     * Becomes true on the first edit of the left field. From then on, spinner changes also
     * recompute the result, and the date label is not set again.
     */
    private boolean cambioAplicado = false;
    /**
     * Pending spinner positions. populateDivisas applies them whenever the list arrives, and they
     * are saved in their place while no adapter exists yet.
     */
    private int mLeftDiv = 1;
    private int mRightDiv = 0;
    /**
     * Set in onPause so that onResume restarts page tracking only after a real pause, not on the
     * first resume that follows analiticaStart.
     */
    private boolean trackingPaused = false;

    private OnConversorFragmentListener mListener;

    public ConversorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ConversorFragment.
     */
    public static ConversorFragment newInstance(MenuItem menuItem) {
        // The arguments carry the menu item, so a fragment the system recreates through the empty
        // constructor still gets it in onAttach.
        ConversorFragment fragment = new ConversorFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, menuItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conversor, container, false);

        conversorFecha = view.findViewById(R.id.conversor_fecha);

        leftSpinner = view.findViewById(R.id.left_spinner);
        rightSpinner = view.findViewById(R.id.right_spinner);

        leftSpinner.setOnItemSelectedListener(this);
        rightSpinner.setOnItemSelectedListener(this);
        // Swaps the two selections and refreshes both symbols before recomputing. The flags follow
        // through onItemSelected when the spinners report the new positions.
        view.findViewById(R.id.switch_button).setOnClickListener(v -> {
            int indexRight = rightSpinner.getSelectedItemPosition();
            int indexLeft = leftSpinner.getSelectedItemPosition();

            leftSpinner.setSelection(indexRight);
            rightSpinner.setSelection(indexLeft);

            updateSymbol(leftSymbol, leftSpinner);
            updateSymbol(rightSymbol, rightSpinner);

            // Recomputes with the swapped pair, so the amount typed on the left is now converted
            // in the opposite direction.
            updateText(leftText, rightText, leftSpinner, rightSpinner);
            });

        leftFlag = view.findViewById(R.id.left_flag);
        rightFlag = view.findViewById(R.id.right_flag);

        // Runs before the text fields are looked up, because setupUI only walks the view tree and
        // needs no fields.
        setupUI(view);

        leftText = view.findViewById(R.id.left_text);
        rightText = view.findViewById(R.id.right_text);

        leftText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke recomputes the result, and the first one also shows the date
                // label.
                updateText(leftText, rightText, leftSpinner, rightSpinner);
                showCambioAplicado();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        leftText.setOnFocusChangeListener(this);

        leftText.setKeyListener(new UEDigitsKeyListener(true));

        leftSymbol = view.findViewById(R.id.left_symbol);
        rightSymbol = view.findViewById(R.id.right_symbol);

        // A list kept from before the view was recreated is shown straight away. Otherwise a
        // download starts, and the spinners are filled when parsing finishes.
        if (mDivisas == null) {
            launchMercadosTask();
        } else {
            populateDivisas();
        }

        // Positions come from onSaveInstanceState. They are kept so that populateDivisas applies
        // them when the list arrives after this point.
        if (savedInstanceState != null) {
            mLeftDiv = savedInstanceState.getInt(KEY_LEFT_DIV, mLeftDiv);
            mRightDiv = savedInstanceState.getInt(KEY_RIGHT_DIV, mRightDiv);
            // getInt without a default selects position 0 here when a key is missing, while the
            // fields above keep their previous values.
            leftSpinner.setSelection(savedInstanceState.getInt(KEY_LEFT_DIV));
            rightSpinner.setSelection(savedInstanceState.getInt(KEY_RIGHT_DIV));
        }

        faq1 = view.findViewById(R.id.r_faq_type_change);
        faq2 = view.findViewById(R.id.r_faq_difference);
        faq3 = view.findViewById(R.id.r_faq_more_change);

        // The FAQ strings hold HTML markup, which legacy mode renders into styled text.
        faq1.setText(HtmlCompat.fromHtml(getString(R.string.r_type_change), HtmlCompat.FROM_HTML_MODE_LEGACY));
        faq2.setText(HtmlCompat.fromHtml(getString(R.string.r_divisa), HtmlCompat.FROM_HTML_MODE_LEGACY));
        faq3.setText(HtmlCompat.fromHtml(getString(R.string.r_more_change), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Tracking and the full-screen ad request both read menuItem, which onAttach has set
        // before onCreateView runs.
        analiticaStart();
        AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());

        return view;
    }

    /**
     * Gives every view in the tree that is not an EditText a touch listener that hides the soft
     * keyboard, so tapping anywhere outside an input closes it. The listener returns false, so the
     * touch still reaches the view's normal handling and buttons and spinners keep working.
     * Recursion descends into each ViewGroup child, which covers nested layouts.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Sends this screen's impressions, and only while the fragment has an activity. A GfK
     * impression goes out when the core manager exposes an analytics interface, and a page view
     * when the menu item yields tags. A Compass page is also sent.
     */
    void analiticaStart() {
        if (getActivity() != null) {
            String[] analiticaTags = Utils.getAnaliticaTags(menuItem);
            UEAnalyticInterface ueAnalyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if (ueAnalyticInterface != null && menuItem != null) {
                ueAnalyticInterface.trackGfkImpression(menuItem.getActionType());
            }
            if (analiticaTags != null) {
                Analitica.sendAnalyticPageView(getActivity(), analiticaTags, menuItem.getId(), null, null, null, "especial",
                        null, null, null, null, null, null, true);
            }
            // Falls back to a fixed site address when the menu item has no web URL, so Compass
            // always gets a page.
            String url = !TextUtils.isEmpty(menuItem.getUrlWeb()) ? menuItem.getUrlWeb() : "http://www.news-site.example";
            if (!TextUtils.isEmpty(url)){
                CompassTracker.Companion.trackNewPage(getActivity(), url);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live selection once an adapter exists. Before the list has arrived it saves
        // the pending positions, so a second recreation before the download finishes still keeps
        // them.
        if (leftSpinner != null) {
            outState.putInt(KEY_LEFT_DIV, leftSpinner.getAdapter() != null ? leftSpinner.getSelectedItemPosition() : mLeftDiv);
        }
        if (rightSpinner != null) {
            outState.putInt(KEY_RIGHT_DIV, rightSpinner.getAdapter() != null ? rightSpinner.getSelectedItemPosition() : mRightDiv);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnConversorFragmentListener; if it does not, the failed
        // cast is rethrown with a message. The menu item is read from the arguments only while
        // menuItem is still null, and the host is told about it on every attach that has
        // arguments.
        super.onAttach(context);
        try {
            mListener = (OnConversorFragmentListener) context;
            if (getArguments() != null){
                if (menuItem == null){
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                }
                mListener.onConversorFragmentAttached(menuItem);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so a detached fragment holds no activity.
        mListener = null;
    }

    @Override
    public void refreshDataChildren() {

    }

    @Override
    public void onPause() {
        // Hides the keyboard if a focus change has cached the input manager, stops Compass
        // tracking and marks the pause for onResume.
        super.onPause();
        if (imm != null) {
            imm.hideSoftInputFromWindow(leftText.getWindowToken(), 0);
        }

        CompassTracker.Companion.stopTracking(getContext());
        trackingPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts tracking with the same URL choice as analiticaStart, and only after onPause has
        // run.
        if (trackingPaused && getActivity() != null && menuItem != null) {
            trackingPaused = false;
            String url = !TextUtils.isEmpty(menuItem.getUrlWeb()) ? menuItem.getUrlWeb() : "http://www.news-site.example";
            CompassTracker.Companion.trackNewPage(getActivity(), url);
        }
    }

    /**
     * Downloads the rate page and hands the body to GetDivisasTask, which reports back through
     * onGetIndicePostExecute. Nothing happens without a context. On a request error nothing is
     * done, so the spinners keep no adapter and updateText and updateSymbol return on a null
     * selection.
     */
    private void launchMercadosTask() {
        if (getContext() == null) return;

        VolleyConnection.Companion.getInstance(getContext()).createGetRequest("http://app2.news-site.example/bolsa/datos/cambio_divisas.html", false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String body) {
                new GetDivisasTask(TASK_PARSER_DIVISAS, ConversorFragment.this, false).executeOnExecutor(body);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private void populateDivisas() {
        // The parse result can arrive after the fragment has left its activity, so this returns
        // early in that case.
        if (!isAdded() || getActivity() == null) return;

        // One adapter over the whole list serves both spinners.
        DivisasArrayAdapter spinnerAdapter = new DivisasArrayAdapter(getActivity(), R.layout.conversor_spinner_dropdown_item, mDivisas);
        leftSpinner.setAdapter(spinnerAdapter);
        rightSpinner.setAdapter(spinnerAdapter);
        // Both spinners share one adapter. The left one defaults to index 1 and the right one to
        // index 0, so they start on different currencies, unless positions were restored.
        leftSpinner.setSelection(mLeftDiv);
        rightSpinner.setSelection(mRightDiv);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Called for the left field. The keyboard is always hidden first and shown again only when
        // the field gains focus, so losing focus leaves it closed. The input manager is kept for
        // onPause.
        if (getActivity() == null) return;

        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (hasFocus){
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Before the first typed change nothing is recomputed, so loading the list or restoring
        // positions leaves the right field as it is; after that, either spinner recomputes it. The
        // view id decides which flag and symbol follow the new selection.
        if (cambioAplicado){
            updateText(leftText, rightText, leftSpinner, rightSpinner);
        }
        if (parent.getId() == R.id.left_spinner) {
            updateFlag(leftFlag, (Spinner)parent);
            updateSymbol(leftSymbol, (Spinner)parent);
        } else if (parent.getId() == R.id.right_spinner) {
            updateFlag(rightFlag, (Spinner)parent);
            updateSymbol(rightSymbol, (Spinner)parent);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        }

    private void updateText(EditText leftText, EditText rightText, Spinner leftSpinner, Spinner rightSpinner) {
        // Returns without any change if either spinner has no selection, as before the list
        // arrives. An empty left field counts as 0.
        Divisa leftDiv = (Divisa) leftSpinner.getSelectedItem();
        if (leftDiv == null) return;
        Double leftEuros = leftDiv.getEuros();

        Divisa rightDiv = (Divisa) rightSpinner.getSelectedItem();
        if (rightDiv == null) return;
        Double rightEuros = rightDiv.getEuros();

        String strLeftText = leftText.getText().toString();
        if (strLeftText.isEmpty()){
            strLeftText = "0";
        }
        double leftValue = Utils.fromStringToDouble(strLeftText);
        // Converts through euros (each rate is units per euro). Example: leftEuros 2.0, amount 10,
        // rightEuros 0.5 gives 10 / 2.0 * 0.5 = 2.5.
        Double rightValue = leftValue / leftEuros * rightEuros;
        // Formats with French conventions and two decimals, using a comma as the decimal mark, so
        // 2.5 becomes "2,50". A zero amount shows a plain "0" instead of "0,00".
        String strRightVal = leftValue != 0 ? String.format(Locale.FRANCE, "%,.2f", rightValue) : "0";
        rightText.setText(strRightVal);
    }

    private void updateSymbol(TextView symbolTextView, Spinner spinner) {
        // Shows the selected currency's symbol, or an empty text when it has none. With no
        // selection the label keeps its previous text.
        Divisa selectedDiv = (Divisa) spinner.getSelectedItem();
        if (selectedDiv == null) return;

        String symbol = selectedDiv.getSimbolo();
        if (symbol == null || symbol.equals("")) {
            symbol = "";
        }
        symbolTextView.setText(symbol);
    }

    private void updateFlag(ImageView flagImage, Spinner spinner) {
            // Builds the flag image path from the selected currency code plus ".png" under a fixed
            // image folder, and Picasso loads it asynchronously into the view.
            String imageUrl = "https://cdn.news-site.example/images/divisas/" + ((Divisa)spinner.getSelectedItem()).getCodigoDivisa() + ".png";
            Picasso.get().load(imageUrl).into(flagImage);
    }

    private void showCambioAplicado() {
        // Runs only once. It shows the date label with today's weekday name and day/month/year in
        // the device locale, and sets cambioAplicado, which also turns on recalculation in
        // onItemSelected.
        if (!cambioAplicado) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.getDefault());
            conversorFecha.setVisibility(View.VISIBLE);
            conversorFecha.setText(getString(R.string.change_aplicate, simpleDateFormat.format(new Date())));
            cambioAplicado = true;
        }

    }

    @Override
    public void onGetIndicePreExecute() {

    }

    @Override
    public void onGetIndicePostExecute(DivisasList divisas) {
        // Stores the parsed list; a null result leaves the spinners unchanged.
        mDivisas = divisas;
        if (mDivisas != null) {
            populateDivisas();
        }
    }

    /**
     * The host activity must implement this; it receives the menu item on attach.
     */
    public interface OnConversorFragmentListener {
        void onConversorFragmentAttached (MenuItem menuItem);
    }

    /**
     * Spinner adapter over the currency list. The full list from getAllDivisas backs the count,
     * while each row's text comes from the list's own getDivisa lookup. The closed spinner uses
     * the item layout and the open list uses the dropdown layout.
     */
    private static class DivisasArrayAdapter extends ArrayAdapter<Divisa> {

        private final DivisasList mDivisasList;

        private DivisasArrayAdapter(@NonNull Context context, int resource, @NonNull DivisasList divisasList) {
            super(context, resource, divisasList.getAllDivisas());
            mDivisasList = divisasList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflateViewIfNeeded(position, convertView, parent, R.layout.conversor_spinner_item);
            TextView text = view.findViewById(R.id.nombre_divisa);
            Divisa divisa = mDivisasList.getDivisa(position, true);
            text.setText(divisa.getDescripcion());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = inflateViewIfNeeded(position, convertView, parent, R.layout.conversor_spinner_dropdown_item);
            TextView text = view.findViewById(R.id.nombre_divisa);
            Divisa divisa = mDivisasList.getDivisa(position, true);
            text.setText(divisa.getDescripcion());
            return view;
        }

        private View inflateViewIfNeeded(int position, View convertView, ViewGroup parent, int layoutRes) {
            // Reuses the recycled row view when one is given and inflates the requested layout
            // only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            }

            return convertView;
        }
    }
}
