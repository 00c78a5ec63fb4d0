/*
 * Declares the callbacks a registration view provides: context access, dismissing loading, and
 * reacting to a login result with personal data, legal conditions or a password error.
 */
package com.ue.projects.framework.ueregistro.listener

import android.content.Context

import com.ue.projects.framework.ueregistro.fragments.FragmentTabLoginPasswordConditions
import com.ue.projects.framework.ueregistro.model.UEResponse

interface UERegisterViewInterface {

    /**
     * The return type is nullable, so callers must handle a view that has no context.
     */
    fun getContext(): Context?

    fun dismissLoading()

    fun getPersonalDataUser(response: UEResponse, aceptaUltimoLegal: String)

    fun showLegalFragment(mail: String, listener: FragmentTabLoginPasswordConditions.ConditionsListener?)

    fun showErrorLoginPassword(ueResponse: UEResponse, email: String, pass: String)
}
