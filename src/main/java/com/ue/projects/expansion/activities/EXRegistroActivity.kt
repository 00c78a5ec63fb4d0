/*
 * Extends the shared registration screen with app-specific steps. On creation it marks the
 * launching intent with whether the "premium14dias" config parameter is true. On Google sign-out
 * it also removes the premium purchase record. When back is pressed on the tabbed register
 * fragment by a user who is not logged in and not forced to log in, it sends a tracking event. The
 * Microsoft config and login overrides only delegate to the parent.
 */
package com.ue.projects.expansion.activities

import android.os.Bundle
import android.util.Log
import com.ue.projects.expansion.R
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.ueregistro.UERegistroManager
import com.ue.projects.framework.ueregistro.activity.RegistroActivity
import com.ue.projects.framework.ueregistro.fragments.FragmentTabsRegister

class EXRegistroActivity : RegistroActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // String.toBoolean gives true only for "true" in any letter case; any other text gives
        // false.
        val bHasOffer = UEMaster.getMaster(this).getConfigExtraParam("premium14dias").toBoolean()
        // The extra is added after super.onCreate has run, so only later reads of the intent see
        // it.
        intent.putExtra("isFromOffer", bHasOffer)
    }

    override fun googleSingOut() {
        super.googleSingOut()
        PurchaseManager.get(this).removePremiumSwg(this)
    }

    override fun getMicrosoftAuthConfigSingleAccount(): Int {
        return super.getMicrosoftAuthConfigSingleAccount()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayoutUERegistro)
        // All three conditions must hold; a logged-in user or a forced-login flow sends no event.
        if (fragment is FragmentTabsRegister && !StatsTracker.isLoginForce && !UERegistroManager.getInstance().isUsuarioLogado(this)) {
            StatsTracker.trackEventAction("aspalogininicio", "login")
            Log.d("EXRegistroActivity", "autologin event: aspalogininicio")
        }
        // The event is sent before the default back handling can close the screen.
        super.onBackPressed()
    }

    override fun goLoginAction(aceptaUltimoLegal: String?, email: String?, password: String?, userMobile: String?) {
        super.goLoginAction(aceptaUltimoLegal, email, password, userMobile)
    }
}
