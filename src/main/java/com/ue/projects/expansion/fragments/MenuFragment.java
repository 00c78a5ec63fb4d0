/*
 * Customizes the framework's drawer menu. It supplies the layout for each kind of menu row, picks
 * the icons and the subscription color for highlight rows, and adds the app version under the
 * menu. A top header row shows the session state: initials or nick plus email when a user is
 * logged in, and a generic user icon with a login prompt otherwise. The header built in
 * getTopHeaderView is kept in a field so that onResume and updateLoginViews can redraw it.
 * Selecting the item at position 0 opens the registration screen.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.EXRegistroActivity;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import java.util.Calendar;

public class MenuFragment extends com.ue.projects.framework.uemenu.fragments.MenuFragment {

    /**
     * Header view from the last getTopHeaderView call. It stays null until then, and while it is
     * null setLoginMenuViews does nothing.
     */
    private View mTopHeaderView;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = super.onCreateView(inflater, container, savedInstanceState);

        // The base class may return no view. In that case the version label is skipped and null is
        // passed on.
        if (superView != null) {
            TextView versionName = superView.findViewById(R.id.menu_versionname);
            versionName.setVisibility(View.VISIBLE);
            // The text is the version-name string resource followed by the version code in
            // parentheses, so code 45 ends the label with " (45)".
            versionName.setText(getResources().getString(R.string.ajustes_texto_version, Utils.getAppVersionName(getContext())) + " (" + Utils.getAppVersionCode(getContext()) + ")");
        }

        return superView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isMenuNavigable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutToLoad() {
        return R.layout.fragment_menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getTopHeaderView() {
        // Each call made while attached inflates a fresh header and replaces the stored one. With
        // no activity, the previously stored header, possibly null, is returned.
        Activity activity = getActivity();
        if(activity != null) {
            mTopHeaderView = activity.getLayoutInflater().inflate(R.layout.menu_top_header_item, null);
        }
        // Fills the new header with the current session state before the base class places it.
        setLoginMenuViews(mTopHeaderView);
        return mTopHeaderView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNormalResource() {
        return R.layout.menu_normal_item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHighlightResource() {
        return R.layout.menu_highlight_item;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeaderResource() {
        return R.layout.menu_header_item;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeader2Resource() {
        return R.layout.menu_header_item_2;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getNivel2Resource() {
        // Second-level rows reuse the same layout as normal rows.
        return R.layout.menu_normal_item;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSpecialViewResource() {
        return R.layout.menu_special_item;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSeparatorResource() {
        return R.layout.menu_separator_item;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getCollapsableViewResource() {
        return R.layout.menu_collapsable_item;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getCollapsableChildViewResource() {
        return R.layout.menu_collapsable_child_item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getHighlightView(MenuItem item, View inflatedItemView) {
        // The id "portada" is checked before any action type. Action types without an icon clear
        // the image and hide it, so no space is left beside the text.
        TextView nameTextView = inflatedItemView.findViewById(R.id.menu_item_text);
        nameTextView.setText(item.getName());
        // Only the "suscripcion" action type changes the text color. All other rows keep the
        // layout's color.
        if(item.getActionType().equals("suscripcion")) {
            nameTextView.setTextColor(ContextCompat.getColor(inflatedItemView.getContext(), R.color.menu_subs_color));
        }
        ImageView icono = inflatedItemView.findViewById(R.id.menu_item_icon);
        if(icono != null) {
            icono.setVisibility(View.VISIBLE);
            if (item.getId().equals("portada")) {
                icono.setImageResource(R.drawable.ic_menu_portada);
            } else if (item.getActionType().equals("indices")) {
                icono.setImageResource(R.drawable.ic_menu_mercados);
            } else if(item.getActionType().equals("al-minuto")) {
                icono.setImageResource(R.drawable.ic_menu_bolsa_minuto);
            } else if(item.getActionType().equals("conversor")) {
                icono.setImageResource(R.drawable.ic_menu_conversor);
            } else if (item.getActionType().equals("mis-valores")) {
                icono.setImageResource(R.drawable.ic_menu_mis_valores);
            } else if (item.getActionType().equals("conoce-apps")) {
                icono.setImageResource(R.drawable.ic_menu_apps);
            } else if (item.getActionType().equals("mConfiguracion")) {
                icono.setImageResource(R.drawable.ic_menu_configuracion);
            } else {
                icono.setImageDrawable(null);
                icono.setVisibility(View.GONE);
            }
        }
        return inflatedItemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the registration screen (or any screen that logs in or out): the header shows the session as it is now.
        updateLoginViews();
    }

    /**
     * Public way to redraw the stored header from the current session, also used by onResume.
     */
    public void updateLoginViews(){
        setLoginMenuViews(mTopHeaderView);
    }

    private void setLoginMenuViews(View topHeaderView){
        // Without a context the registration manager can't be queried, and without a header there
        // is nothing to fill.
        if(getContext() == null || topHeaderView == null){
            return;
        }

        TextView letter = topHeaderView.findViewById(R.id.letter_user_txt);
        ImageView imageUser = topHeaderView.findViewById(R.id.image_user);
        TextView textUser = topHeaderView.findViewById(R.id.name_user_txt);
        TextView emailUser = topHeaderView.findViewById(R.id.email_user_txt);

        if(UERegistroManager.getInstance().isUsuarioLogado(getContext())){
            String email = UERegistroManager.getInstance().getDatoPersonalUsuario(getContext(), "email");
            // The email view is null-checked because the header layout may lack it. The other
            // three views are used without checks.
            if(emailUser != null) {
                emailUser.setVisibility(View.VISIBLE);
                emailUser.setText(email);
            }

            //Hay que obtener su primera letra de nombre+apellido
            String nombre = UERegistroManager.getInstance().getDatoPersonalUsuario(getContext(), "nombre");
            String apellido1 = UERegistroManager.getInstance().getDatoPersonalUsuario(getContext(), "apellido1");
            // With both name and first surname, the label is "ana lopez" and the letters are "AL".
            // Otherwise a nick such as "pepe" gives the label "pepe" and the letter "P". With no
            // nick, the label is the profile string and the letter is the email's first character;
            // with no email, the letter keeps its earlier text.
            if(TextUtils.isEmpty(nombre) || TextUtils.isEmpty(apellido1)) {
                //Hay que usar el segundo, el nick
                String nick = UERegistroManager.getInstance().getDatoPersonalUsuario(getContext(), "nick");
                if(!TextUtils.isEmpty(nick)){
                    textUser.setText(nick);
                    String letraTxt = nick.substring(0,1).toUpperCase();
                    letter.setText(letraTxt);
                } else {
                    textUser.setText(R.string.mi_perfil);
                    if (!TextUtils.isEmpty(email)){
                        String letraTxt = email.substring(0,1).toUpperCase();
                        letter.setText(letraTxt);
                    }
                }
            } else {
                textUser.setText(String.format("%s %s", nombre, apellido1));
                // charAt gives a char, but adding the String makes a two-character String rather
                // than a numeric sum.
                String nombreCompleto = nombre.charAt(0) + apellido1.substring(0,1);
                String letraTxt = nombreCompleto.toUpperCase();
                letter.setText(letraTxt);
            }
            // Logged in: the lettered circle replaces the user image.
            letter.setVisibility(View.VISIBLE);
            letter.setBackgroundResource(R.drawable.bg_circle_letter);
            imageUser.setVisibility(View.GONE);
        }else {
            // Logged out: the image is shown and the letter view stays visible but emptied, which
            // clears any initials from an earlier session.
            imageUser.setVisibility(View.VISIBLE);
            letter.setVisibility(View.VISIBLE);
            letter.setText("");
            imageUser.setImageResource(R.drawable.icon_user);
            textUser.setText(getString(R.string.login_in));
            if(emailUser != null) {
                emailUser.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The drawer is closed only on phones, where device_is_tablet is false. When nobody is logged
     * in, a showlogin event from the menu is tracked and the current time in milliseconds is
     * stored under "mLastTimeLoginShowed". The registration activity is then started for result
     * with request code 1000.
     */
    public void abrirRegistro() {
        if(getActivity() == null){
            return;
        }
        //Obtenemos si es tablet
        boolean isTablet = getResources().getBoolean(R.bool.device_is_tablet);
        if(!isTablet) {
            //Cerramos el drawer
            closeDrawer();
        }
        if(!UERegistroManager.getInstance().isUsuarioLogado(getActivity())) {
            StatsTracker.trackEventActionOrigen("showlogin","login","menu");
            long millisTime =  Calendar.getInstance().getTimeInMillis();
            PersistentData.Companion.setLong(getActivity(), "mLastTimeLoginShowed", millisTime);
        }
        //Registro
        Intent registroIntent = new Intent(getActivity(), EXRegistroActivity.class);
        Utils.addParamsRegisterIntent(getContext(), registroIntent);

        startActivityForResult(registroIntent, 1000);
        // Called right after starting the activity so the slide-up animation applies to that
        // transition.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @Override
    protected void selectItem(int position) {
        // The base selection runs first. Position 0 then also opens registration.
        super.selectItem(position);
        if (position == 0){
            abrirRegistro();
        }
    }
}
