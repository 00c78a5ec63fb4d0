/*
 * Shows the first onboarding fragment, sends a page view, and passes back the result of any
 * activity it launches before finishing. startingNewActivity tells leaving for a launched activity
 * apart from the user closing the app. It is set by startActivityForResult or a tap on the start
 * button, and cleared in onResume. onPause reports the close event only while it is false. Back
 * finishes with RESULT_FIRST_USER unless the user is logged in.
 */
package com.ue.projects.expansion.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ue.projects.expansion.R
import com.ue.projects.expansion.fragments.onboarding.OnBoardingFirstFragment
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica
import com.ue.projects.framework.ueregistro.UERegistroManager

class OnBoardingActivity : AppCompatActivity(), View.OnClickListener {

    //region - private variables

    private var startingNewActivity: Boolean = false

    //endregion

    //region - activity life cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        // Add fragment
        val savedFragment =
            supportFragmentManager.findFragmentByTag("OnBoardingFirstFragment")
        if (savedFragment == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.onboarding__container,
                    OnBoardingFirstFragment(),
                    "OnBoardingFirstFragment"
                )
                .commitAllowingStateLoss()
        }
        sendAnalytic()
    }

    private fun sendAnalytic() {
        // Records a single page view under the "onboarding" section, with all optional arguments
        // left empty or false.
        UEAnalitica.sendAnalyticPageView(
            this, arrayOf("onboarding"), null, null, false,
            false, null, null
        )
    }

    //endregion

    //region - life-cycle


    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // The flag is set before the launch, so the pause it causes is not reported as the app
        // closing.
        startingNewActivity = true
        super.startActivityForResult(intent, requestCode)
    }

    override fun onPause() {
        // A pause with no launch pending, such as going to the home screen, is reported as closing
        // the app.
        if (!startingNewActivity) {
            UERegistroManager.getInstance().registroEventInterface.onEvent(EVENT_CLOSE_APP_ONBOARDING)
        }
        super.onPause()
    }

    override fun onResume() {
        // Cleared on every resume, so a later pause without a launch counts as closing again.
        startingNewActivity = false
        super.onResume()
    }

    override fun onBackPressed() {
        if (UERegistroManager.getInstance().isUsuarioLogado(this)) {
            super.onBackPressed()
        } else {
            // Tells the caller the user left onboarding without logging in.
            setResult(Activity.RESULT_FIRST_USER)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result, including a cancel, and its data are handed to the caller, whatever the
        // request code, and onboarding then closes.
        setResult(resultCode, data)
        finish()
    }

    //endregion

    //region - views

    override fun onClick(view: View?) {
        when (view?.id) {
            // Marks the start-button tap so the pause that follows is not reported as closing;
            // other ids and a null view change nothing.
            R.id.onboarding_start__btn__start -> startingNewActivity = true
        }
    }

    //endregion

    companion object {

        const val REQUEST_CODE = 25643
        const val EVENT_CLOSE_APP_ONBOARDING = "cierre_app_onboarding"
    }
}
