/*
 * On every resume, subclasses hide the shared banner divider when they are a FragmentTabsRegister
 * and show it otherwise, then have a hosting RegistroActivity run updateVisibilityBtnCloseLogin.
 */
package com.ue.projects.framework.ueregistro.fragments

import android.view.View
import androidx.fragment.app.Fragment
import com.ue.projects.framework.library.R
import com.ue.projects.framework.ueregistro.activity.RegistroActivity

open class UeRegisterBaseFragment : Fragment() {

    override fun onResume() {
        super.onResume()
        // The lookup starts from the window's root view, so the divider may sit outside this
        // fragment's layout; a missing view or divider leaves everything unchanged.
        view?.rootView?.findViewById<View?>(R.id.banner_login__view__divider)?.visibility =
            if (this is FragmentTabsRegister) View.GONE
            else View.VISIBLE
        if (activity is RegistroActivity) (activity as RegistroActivity).updateVisibilityBtnCloseLogin()
    }

}
