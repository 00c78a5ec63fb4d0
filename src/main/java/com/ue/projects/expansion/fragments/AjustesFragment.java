/*
 * Settings screen that shows the app version and routes taps on its entries to sharing, FAQ,
 * contact, other apps, terms, privacy policy, consent preferences, store rating, appearance and a
 * hidden debug screen. The MenuItem given to newInstance lives in the arguments Bundle. It is read
 * back in onAttach or onCreate, and onAttach passes it to the host, which must implement
 * OnAjustesFragmentListener. Taps on the footer icon feed a ContinuousClicksHandler. When its
 * callback fires, the debug entry is revealed and a flag is saved in default shared preferences so
 * the entry stays visible later. Analytics start once the view is created, tracking stops in
 * onPause, and the interstitial interaction flag is set in onCreate and cleared in onDestroy.
 */
package com.ue.projects.expansion.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.preference.PreferenceManager;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.ConfiguracionAparienciaActivity;
import com.ue.projects.expansion.activities.ConoceNuestrasAppsActivity;
import com.ue.projects.expansion.activities.PoliticaActivity;
import com.ue.projects.expansion.activities.SettingsDebugModeActivity;
import com.ue.projects.expansion.activities.TerminosActivity;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.expansion.utils.multiclick.ContinuousClicksHandler;
import com.ue.projects.framework.dfplibrary.dfp.interstitial.InterstitialDFPSingleton;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.activities.UEFaqActivity;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class AjustesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference key for the saved debug flag. It is public, so other code can read the same key.
     */
    public static final String DEBUG_MODE_ENABLED = "DEBUG_MODE_ENABLED";

    private static final String ARG_VIEW_ITEM = "viewitem";

    private OnAjustesFragmentListener mListener;

    private MenuItem menuItem;

    /**
     * Keeps the item in the arguments Bundle rather than only in a field, so the item survives
     * when the system recreates the fragment.
     */
    public static AjustesFragment newInstance(MenuItem viewItem) {
        AjustesFragment fragment = new AjustesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, viewItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, and state comes back
     * through the arguments.
     */
    public AjustesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
        }

        // Marks the interstitial interaction area as active while this fragment exists; onDestroy
        // sets it back to false.
        InterstitialDFPSingleton.getInstance().setInteractionArea(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ajustes, container, false);

        // The label is ajustes_texto_version filled with versionName, followed by the version code
        // in brackets. For example, versionName 5.2 and code 120 give the formatted text followed
        // by " (120)".
        if(getActivity()!=null) {
            try {
                PackageInfo pInfo;
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;
                String textoVersion = getResources().getString(R.string.ajustes_texto_version, version);
                TextView versionTextView = view.findViewById(R.id.ajustes_version);
                String version_text = textoVersion.concat(" (").concat(String.valueOf(verCode)).concat(")");
                versionTextView.setText(version_text);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The lambdas below capture this one instance: the debug callback writes the flag and the
        // footer listener reads it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        view.findViewById(R.id.ajustes_compartir).setOnClickListener(this);
        view.findViewById(R.id.ajustes_preguntas_frecuentes).setOnClickListener(this);
        view.findViewById(R.id.ajustes_contacta).setOnClickListener(this);
        view.findViewById(R.id.ajustes_contacta_suscripcion).setOnClickListener(this);
        view.findViewById(R.id.ajustes_conoce).setOnClickListener(this);
        view.findViewById(R.id.ajustes_politica).setOnClickListener(this);
        view.findViewById(R.id.ajustes_privacy).setOnClickListener(this);
        view.findViewById(R.id.ajustes_terminos).setOnClickListener(this);
        view.findViewById(R.id.ajustes_valora).setOnClickListener(this);

        final TextView debugSettingsOption = view.findViewById(R.id.ajustes_debug);
        debugSettingsOption.setOnClickListener(this);
        // Built with 5 and 1000L. The registered callback shows the debug entry, saves the flag
        // and shows a toast.
        ContinuousClicksHandler dev = new ContinuousClicksHandler(5, 1000L);
        dev.registerCallback(() -> {
            debugSettingsOption.setVisibility(View.VISIBLE);
            sharedPreferences.edit().putBoolean(DEBUG_MODE_ENABLED, true).apply();
            Toast.makeText(view.getContext(), "Debug mode enabled!", Toast.LENGTH_LONG).show();
        });
        // Brings the debug entry back on later visits once the flag has been saved.
        if (sharedPreferences.getBoolean(DEBUG_MODE_ENABLED, false)) {
            debugSettingsOption.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.expansion_icon_footer).setOnClickListener(v -> {
            // After the flag is saved, footer taps no longer reach the handler, so the callback
            // does not fire again.
            if (!sharedPreferences.getBoolean(DEBUG_MODE_ENABLED, false)) {
                dev.click();
            }
        });

        TextView text = view.findViewById(R.id.setting_appearance);
        text.setOnClickListener(this);
        // The appearance entry is hidden below API level 29 (Android 10) and shown from 29 on.
        text.setVisibility(android.os.Build.VERSION.SDK_INT < 29 ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, so returning from the back stack sends the page view
        // again.
        analiticaStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Stops the Compass tracking that analiticaStart began.
        CompassTracker.Companion.stopTracking(getContext());

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes the cast throw, and the exception is
        // rethrown with the context in its message. onAttach runs before onCreate, so menuItem may
        // still be null here and is read from the arguments; the host is notified only when
        // arguments exist.
        try {
            mListener = (OnAjustesFragmentListener) context;
            if (getArguments() != null) {
                if(menuItem==null)
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                mListener.onAjustesFragmentAttached(menuItem);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement OnAjestesFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment holds no activity after detaching.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        InterstitialDFPSingleton.getInstance().setInteractionArea(false);

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every branch needs a host activity, so a detached fragment ignores taps.
        if(getActivity()==null)
            return;

        if(view.getId() == R.id.ajustes_compartir) {
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setSubject(getString(R.string.app_name))
                    .setText(getString(R.string.ajustes_compartir_texto))
                    .createChooserIntent();

            // Starts the chooser only when something can resolve it, which avoids an
            // ActivityNotFoundException.
            if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(shareIntent);
            }

            if (getActivity() != null) {
                sendAnalytics("compartir");
            }
        } else if(view.getId() == R.id.ajustes_preguntas_frecuentes) {
            if (getActivity() != null) {
                sendAnalytics("preguntas frecuentes");
                Intent intent = new Intent(getActivity(), UEFaqActivity.class);
                getActivity().startActivity(intent);
            }
        } else if(view.getId() == R.id.ajustes_contacta) {
            if (getActivity() != null) {
                sendAnalytics("contacta con nosotros");
            }
            // The two contact entries differ only in the boolean passed to Utils.requestContact;
            // both send the same analytics page.
            Utils.requestContact(getActivity(), false);
        } else if(view.getId() == R.id.ajustes_contacta_suscripcion) {
            if (getActivity() != null) {
                sendAnalytics("contacta con nosotros");
            }
            Utils.requestContact(getActivity(), true);
        } else if(view.getId() == R.id.ajustes_conoce) {
            Intent intent = new Intent(getActivity(), ConoceNuestrasAppsActivity.class);
            // Passes the current menu item under the "selectionSelected" extra. The item may be
            // null if no arguments were set.
            intent.putExtra("selectionSelected", menuItem);

            // Scale-up transition that grows from the tapped entry's full bounds.
            Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                    view, 0, 0, view.getWidth(), view.getHeight()).toBundle();

            if (getActivity() != null) {
                ActivityCompat.startActivity(getActivity(), intent, bundle);
            }
        } else if(view.getId() == R.id.ajustes_terminos) {
            // The terms and policy screens open only with an active connection; otherwise a short
            // toast shows the connection error text.
            if (isActiveConetion()) {
                Intent intent = new Intent(getActivity(), TerminosActivity.class);
                Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                        view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                ActivityCompat.startActivity(getActivity(), intent, bundle);

                if (getActivity() != null) {
                    sendAnalytics("terminos de uso");
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.ajustes_conexion_error), Toast.LENGTH_SHORT).show();
            }
        } else if(view.getId() == R.id.ajustes_privacy) {
            // The consent preferences open only when the SDK reports it is ready. A not-ready
            // exception thrown anyway is only logged. showPreferences gets getContext() cast to
            // AppCompatActivity.
            if (Didomi.getInstance().isReady()) {
                try {
                    Didomi.getInstance().showPreferences((AppCompatActivity) getContext());
                } catch (DidomiNotReadyException e) {
                    e.printStackTrace();
                }
            }
        } else if(view.getId() == R.id.ajustes_politica) {
            if (isActiveConetion()) {
                Intent intent = new Intent(getActivity(), PoliticaActivity.class);
                Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                        view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                ActivityCompat.startActivity(getActivity(), intent, bundle);

                if (getActivity() != null) {
                    sendAnalytics("politicas de privacidad");
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.ajustes_conexion_error), Toast.LENGTH_SHORT).show();
            }
        } else if(view.getId() == R.id.ajustes_valora) {
            try {
                // Opens the store listing for this app's own package name. If no app handles that
                // URI, the ActivityNotFoundException is only logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+requireActivity().getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.setting_appearance) {
            Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                    view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
            ActivityCompat.startActivity(getActivity(), new Intent(getActivity(), ConfiguracionAparienciaActivity.class), bundle);
        } else if(view.getId() == R.id.ajustes_debug) {
            // Reached only after the debug flag has made this entry visible.
            Intent intent = new Intent(getActivity(), SettingsDebugModeActivity.class);

            Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                    view, 0, 0, view.getWidth(), view.getHeight()).toBundle();

            ActivityCompat.startActivity(getActivity(), intent, bundle);
        }
    }

    /**
     * Sends a page view with the path "configuracion" then page, and the type "especial". The
     * other positional arguments are passed as null, with false last.
     */
    private void sendAnalytics(String page) {
        Analitica.sendAnalyticPageView(getActivity(), new String[]{"configuracion", page},
                null, null, null, null,
                "especial", null, null,
                null, null, null, null, false);
    }

    /**
     * This screen has no child data to refresh.
     */
    @Override
    public void refreshDataChildren() {

    }

    /**
     * Makes three calls in order: a trackGfkImpression with the menu item's action type when both
     * the interface and the item exist, a "configuracion" page view, and a Compass page track.
     */
    @Override
    public void analiticaStart() {
        UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();

        if (analyticInterface != null) {
            if (menuItem != null) {
                analyticInterface.trackGfkImpression(menuItem.getActionType());
            }
        }

        if (getActivity() != null) {
            Analitica.sendAnalyticPageView(getActivity(), new String[]{"configuracion"},
                    null, null, null, null,
                    "especial", null, null,
                    null, null, null, null, false);
        }

        // If menuItem is null or its web URL is empty, the fixed site home address is tracked; an
        // item whose URL is "x" tracks "x".
        String urlToTrack = (menuItem == null || TextUtils.isEmpty(menuItem.getUrlWeb())) ? "http://www.expansion.com" : menuItem.getUrlWeb();
        if (!TextUtils.isEmpty(urlToTrack)) {
            CompassTracker.Companion.trackNewPage(getActivity(), urlToTrack);
        }
    }

    /**
     * The host activity implements this. onAttach calls it with the item from the arguments, which
     * may be null if the Bundle did not hold one.
     */
    public interface OnAjustesFragmentListener {
        void onAjustesFragmentAttached(MenuItem itemMenu);
    }
}
