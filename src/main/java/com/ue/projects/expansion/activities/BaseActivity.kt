/*
 * Base activity for the app's screens that adds Google Play Billing purchase handling, share
 * intents, a fullscreen toggle, notification handling and a custom action bar on top of
 * UEMainActivity. Purchase results arrive in onPurchasesUpdated. Each purchase then goes to
 * onSuccessPurchase, which stores order ids and confirms, registers and tracks the purchase, and
 * the batch goes to updatePremiumState, which may open the subscription success screen.
 * restoreActionBar drives the toolbar: it picks one custom view layout, fills its title, and
 * through setActionBarText and setButtonSaveSection wires an end button that saves or removes a
 * section in the Room database. The billing client is created lazily once and closed in onDestroy,
 * and toggleStatusBar records orientations that onConfigurationChanged and the restore path read
 * later.
 */
package com.ue.projects.expansion.activities

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.material.snackbar.Snackbar
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.mysection.ConfigMySectionActivity
import com.ue.projects.expansion.database.misvalores.Database
import com.ue.projects.expansion.database.room.MySectionDatabase
import com.ue.projects.expansion.database.room.entity.MySection
import com.ue.projects.expansion.fragments.BolsaIndiceDetailFragment
import com.ue.projects.expansion.fragments.BolsaValorDetailFragment
import com.ue.projects.expansion.fragments.CMSPagerFragment
import com.ue.projects.expansion.fragments.MenuFragment
import com.ue.projects.expansion.fragments.MisValoresFragment
import com.ue.projects.expansion.fragments.NoticiaDetailFragment
import com.ue.projects.expansion.fragments.PortadillaListFragment
import com.ue.projects.expansion.fragments.mysection.FragmentMySection
import com.ue.projects.expansion.interfaces.ToggleStatusBarListener
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.receivers.SharingBroadCastReceiver
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.DidomiUtils
import com.ue.projects.expansion.utils.UEImageLoader
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.expansion.utils.customEXStyle
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecoreeditorial.UEMainActivity
import com.ue.projects.framework.uecoreeditorial.asyntask.CoroutinesTask
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.uemenu.UEMenuManager
import com.ue.projects.framework.uemenu.datatypes.MenuItem
import com.ue.projects.framework.ueregistro.UERegistroManager

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener

import java.security.AccessController
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default SharedPreferences key under which onSuccessPurchase stores the order id of a purchase
 * that PurchaseManager classes as a consent item.
 */
private const val CURRENT_CONSENT_ORDER_ID = "Consent_CurrentOrderId"

/**
 * Default SharedPreferences key under which onSuccessPurchase stores the order id of a purchase
 * that PurchaseManager classes as a premium item.
 */
private const val CURRENT_PREMIUM_ORDER_ID = "Premium_CurrentOrderId"

/**
 * Subclasses supply the layout through getMainLayout. The class acts as the default
 * PurchasesUpdatedListener for the billing client and as the ToggleStatusBarListener that
 * fragments call to enter or leave fullscreen.
 */
abstract class BaseActivity : UEMainActivity(), PurchasesUpdatedListener, ToggleStatusBarListener {
    /**
     * Drawer fragment opened or closed when the user initial in the action bar is tapped; it stays
     * null until setMenuFragment is called.
     */
    var mMenuFragment: MenuFragment? = null
    /**
     * Rebound to the ue_add_my_section view every time setActionBarText inflates a new custom
     * view, so it only ever points at the toolbar currently shown.
     */
    internal var btnEndToolbar: ImageView? = null // boton de la derecha anadir tema
    /**
     * Created on the first newBilling call and reused afterwards; onDestroy ends its connection.
     */
    private var mBilling: BillingClient? = null
    /**
     * requestedOrientation saved when fullscreen starts and written back when fullscreen ends.
     */
    private var mOriginalRequestedOrientation = 0
    /**
     * Configuration orientation saved when fullscreen starts. It stays 0 until then, so on a
     * tablet any real orientation (1 or 2) differs from it and onConfigurationChanged recreates
     * the activity.
     */
    private var mOriginalOrientation = 0
    /**
     * Set to true on entering fullscreen and to false on leaving it.
     */
    private var mStatusBarHidden = false
    /**
     * Room database handle opened in onCreate and used by updateMySectionItem for inserts and
     * deletes.
     */
    internal var db: MySectionDatabase? = null

    abstract override fun getMainLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The database is opened before any action bar work, because the save-section toggle reads
        // db.
        db = MySectionDatabase.getDatabase(this)
        // Applies light or dark status bar content as soon as the window exists, before any
        // toolbar is restored.
        updateStatusBarContentColor()
    }

    open fun setMenuFragment(menuFragment: MenuFragment?) {
        this.mMenuFragment = menuFragment
    }

    /**
     * The listener only matters for the call that creates the client. Later calls return the
     * existing client whatever listener they pass, so the first caller decides who receives
     * purchase updates.
     */
    fun newBilling(listener: PurchasesUpdatedListener?): BillingClient? {
        if (mBilling == null) {
            mBilling = PurchaseManager.get(this).newBilling(this, listener)
        }
        return mBilling
    }

    /**
     * Same lazy creation, but with this activity as the listener, so updates reach
     * onPurchasesUpdated.
     */
    open fun newBilling(): BillingClient {
        if (mBilling == null) {
            mBilling = PurchaseManager.get(this).newBilling(this, this)
        }
        return mBilling!!
    }

    /**
     * False both before any newBilling call and while the client has not finished connecting.
     */
    val isBillingReady: Boolean
        get() = mBilling != null && mBilling!!.isReady

    override fun onResume() {
        // Tracking resumes before the framework resume, so screen events raised during
        // super.onResume are counted.
        UETrackingManager.getInstance().resumeLifeCycle()
        super.onResume()
    }

    override fun onPause() {
        // Tracking pauses before the framework pause, mirroring the order used in onResume.
        UETrackingManager.getInstance().pauseLifeCycle()
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // FLAG_FULLSCREEN is set only while toggleStatusBar(true) is in effect.
        val isFullScreen = window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
        if (resources.getBoolean(R.bool.device_is_tablet)) {
            // On tablets, a rotation outside fullscreen recreates the activity so resources for
            // the new orientation are loaded. During fullscreen the player keeps its state and no
            // recreate happens.
            if (!isFullScreen && mOriginalOrientation != newConfig.orientation) {
                recreate()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Purchase results returned through onActivityResult are only checked when
        // Utils.isHmsAvailable reports true; Play Billing results reach onPurchasesUpdated
        // instead.
        if (Utils.isHmsAvailable(this)) {
            if (requestCode == REQ_CODE_BUY && data != null) {
                PurchaseManager.get(this).verifyPurchaseResult(this, data)
            }
        }
        // Any launched screen that returns RESULT_FIRST_USER closes this activity too, whatever
        // the request code.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            finish()
        }
    }

    // ---------------------------------------------------------------------------------------------
    // menu share
    protected fun getDefaultIntent(cmsItem: CMSItem?): Intent? {
        // Subject is the share app name string, a space and the title. trimIndent strips the
        // shared indentation and the leading and trailing blank lines, so the text becomes the
        // title, an empty line and the link. Example: title T and link L give "T\n\nL".
        return if (cmsItem != null) {
            getShareIntent(
                    "${resources.getString(R.string.action_share_app_name)} ${cmsItem.titulo}", """
                     ${cmsItem.titulo}
                     
                     ${cmsItem.link}
                     """.trimIndent())
        } else null
    }

    /**
     * Returns null when no app can handle the chooser, so callers have to null-check before
     * starting it.
     */
    private fun getShareIntent(subject: String?, text: String?): Intent? {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        // A fixed request code plus FLAG_UPDATE_CURRENT means every share reuses and updates the
        // same broadcast PendingIntent instead of piling up new ones.
        val requestCode = 8452
        val intent = Intent(this, SharingBroadCastReceiver::class.java)
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added only there.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, flags)
        // The chooser reports the app the user picked by sending the IntentSender, which delivers
        // a broadcast to SharingBroadCastReceiver.
        val sendIntent = Intent.createChooser(shareIntent, null, pendingIntent.intentSender)
        return if (sendIntent.resolveActivity(packageManager) != null) {
            sendIntent
        } else {
            null
        }
    }

    /**
     * Subject is the app name string followed by " Video", and the shared text is only the URL.
     */
    open fun onShareVideo(title: String, url: String) {
        // VIDEO
        val shareVideoIntent = getShareIntent(
                "${resources.getString(R.string.action_share_app_name)} Video",
                url) // Video URL
        // Nothing happens when no app can handle the share.
        shareVideoIntent?.let { startActivity(it) }
    }

    override fun getSearchJsonUrlLetter(firstLetter: String): String {
        // Builds the per-letter topics index by concatenating the first letter and ".json" onto a
        // fixed base URL. Example: "a" gives the base followed by "a.json".
        return "https://www.financial-news.example/temas/" + firstLetter + ".json"
    }

    // * In-app ------------------------------------------------------------------------------------
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Purchases are handled only when the result is OK, the list is non-null and the fragment
        // state has not been saved. An OK result that arrives after state saving falls through to
        // the error log below.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null && !supportFragmentManager.isStateSaved) {
            for (purchase in purchases) {
                onSuccessPurchase(purchase)
            }
            // The premium state is recomputed from the whole purchase list once every purchase has
            // been handled one by one.
            updatePremiumState(billingResult, purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(javaClass.simpleName, "onPurchasesUpdated: user canceled")
        } else {
            Log.d(javaClass.simpleName, "onPurchasesUpdated: error")
        }
    }

    open fun onSuccessPurchase(result: Purchase) {
        // Pending or unspecified purchases are ignored; only completed ones are stored, confirmed
        // and tracked.
        if (result.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // The premium and consent checks are independent, so one order id can be written under
            // both keys.
            if (PurchaseManager.get(this).isItemPremium(result.orderId)) {
                prefs.edit().putString(CURRENT_PREMIUM_ORDER_ID, result.orderId).apply()
            }
            if (PurchaseManager.get(this).isItemConsent(result.orderId)) {
                prefs.edit().putString(CURRENT_CONSENT_ORDER_ID, result.orderId).apply()
            }
            // newBilling(this) reuses the existing client, or creates one whose listener is this
            // activity.
            PurchaseManager.get(
                    this).confirmPurchase(newBilling(this), result)
            // Register purchase and track purchase
            val item = PurchaseManager.get(this).getSkuItem(result)
            // A purchase with a regular SKU item is registered, tracked and notified, and then
            // relaunches the app. A purchase that only matches a consent item is registered and
            // tracked without a relaunch.
            if (item != null) {
                PurchaseManager.registerPurchase(this, item.code, result.purchaseToken)
                StatsTracker.trackPurchase(this, item, result.orderId)
                // Successful purchase
                PurchaseManager.get(
                        applicationContext).onSuccessPurchaseRequest(item)
                // restart with the launch activity
                if (reloadAppAfterSuccessPurchase()) {
                    // The purchase time is stored under the item code only when a launch intent
                    // exists, which is right before the relaunch.
                    val intent = packageManager.getLaunchIntentForPackage(getPackageName())
                    if (intent != null) {
                        prefs.edit().putLong(item.code, result.purchaseTime).apply()
                        // CLEAR_TOP brings the launch activity forward and closes the activities
                        // above it, so the app restarts its UI with the new entitlement.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                }
            } else {
                val consentItem = PurchaseManager.get(this).getSkuItemConsent(result)
                if (consentItem != null) {
                    PurchaseManager.registerPurchase(this, consentItem.code, result.purchaseToken)
                    StatsTracker.trackPurchase(this, consentItem, result.orderId)
                }
            }
        }
    }

    /*
     * Update premium state from the purchase results
     * true if the user is subscribed to any product
     */
    protected fun updatePremiumState(billingResult: BillingResult?, products: List<Purchase>?): Boolean {
        // Returns the subscription state. If it reads true now while PurchaseManager.isPremium was
        // false before this call, the success screen is shown.
        var pSubscribed = false
        // check if wasn't premium until now, to show the subscription page (read before isSubscribed sets it)
        val wasntSubscribed = PurchaseManager.get(this).isPremium
        // A null billingResult counts as success, so callers can pass a purchase list they got
        // without a result. Example: null and a list holding an active subscription lead to
        // isSubscribed being evaluated on that list.
        if (billingResult == null || billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // update consent-less state
            PurchaseManager.get(this).updateConsentLessState(this, products)
            pSubscribed = PurchaseManager.get(this).isSubscribed(this, products)
        } else {
            // otherwise, get the last state to try to not disrupt the premium status
            // in case of a billing error.
            pSubscribed = PurchaseManager.get(this).isPremium
        }
        if (pSubscribed && !wasntSubscribed) {
            // subscription success
            showSubscriptionSuccess()
        }
        // true when the user is subscribed after the update.
        return pSubscribed
    }

    private fun reloadAppAfterSuccessPurchase(): Boolean {
        // Returns true, so onSuccessPurchase always relaunches the app once the launch intent
        // resolves.
        return true
    }

    protected fun showSubscriptionSuccess() {
        // Skipped when PurchaseManager.isPremiumSwg is true.
        if (!PurchaseManager.get(this).isPremiumSwg) {
            val i = Intent(this, SubscriptionSuccessActivity::class.java)
            val b = Bundle()
            // FIRST_TIME tells SubscriptionSuccessActivity that it was opened right after a
            // purchase.
            b.putBoolean(FIRST_TIME, true)
            i.putExtras(b)
            startActivity(i)
            // Set counter to zero
            getSharedPreferences(OFRECER_EM_PREMIUM, MODE_PRIVATE).edit()
                    .putInt(COUNT_SCREENS, 0).apply()
        }
    }

    override fun onDestroy() {
        // The connection is ended after super.onDestroy. A client that was never created is left
        // alone.
        super.onDestroy()
        if (mBilling != null) {
            mBilling!!.endConnection()
        }
    }

    /**
     * true enters fullscreen, hiding the status bar, the navigation bar and the action bar. false
     * restores them.
     */
    override fun toggleStatusBar(hasToShowStatusBar: Boolean, forceLandscape: Boolean) {
        val decorView = window.decorView
        if (hasToShowStatusBar) {
            mStatusBarHidden = true
            // Both orientation values are saved before requestedOrientation is changed below, so
            // the restore branch and onConfigurationChanged see the state from before fullscreen.
            mOriginalRequestedOrientation = requestedOrientation
            mOriginalOrientation = resources.configuration.orientation
            // FORCE_NOT_FULLSCREEN has to be cleared, or it would override the FULLSCREEN flag
            // added next.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE.let { 0 } or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            // Immersive sticky lets a swipe show the bars for a moment without leaving fullscreen.
            if (supportActionBar != null) supportActionBar!!.hide()
            // Landscape is locked if the caller forces it or if a tablet is already in landscape.
            // Otherwise the sensor picks, so a phone in portrait can still rotate.
            requestedOrientation = if (forceLandscape ||
                    resources.getBoolean(R.bool.device_is_tablet) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        } else {
            // The flags are swapped back in reverse, and systemUiVisibility is reset to visible,
            // which drops every immersive flag set above.
            mStatusBarHidden = false
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            if (supportActionBar != null) supportActionBar!!.show()
            // Only the requested orientation is restored; mOriginalOrientation keeps its value for
            // onConfigurationChanged.
            requestedOrientation = mOriginalRequestedOrientation
        }
    }

    // Privacy methods
    override fun tryCheckNotificationPermission() {
        // Nothing runs until the Didomi SDK is ready.
        Didomi.getInstance().onReady {
            // While the consent notice still has to be shown, the permission request waits until
            // consent changes, so the two prompts do not overlap. Each consentChanged event calls
            // checkAndRequestPermissions again.
            if (DidomiUtils.shouldConsentBeShowed(this)) {
                Didomi.getInstance().addEventListener(object : EventListener() {
                    override fun consentChanged(event: ConsentChangedEvent) {
                        checkAndRequestPermissions()
                    }
                })
            } else {
                checkAndRequestPermissions()
            }
        }
    }

    override fun onNotificationClicked(url: String?, attachId: String?, type: String?, sportEventIdApi: String?) {
        super.onNotificationClicked(url, attachId, type, sportEventIdApi)
        // Cargamos siempre pantalla de detalle
        val singleDetailIntent = Intent(this, CMSSingleDetailActivity::class.java)
        singleDetailIntent.putExtra("arg_from", "portada") // argfrom: portada => De la portada
        singleDetailIntent.putExtra("arg_url_cms_item", url)
        singleDetailIntent.putExtra("arg_tipo_cms_item",
                "noticia") // tipo noticia
        startActivity(singleDetailIntent)
    }

    /**
     * Rebuilds the whole custom action bar for the selected menu item. Only this method restores
     * the user icon; the branch picks exactly one layout, the menu page, the logo or the text
     * toolbar.
     */
    fun restoreActionBar(sectionId: String?, title: CharSequence, isLogo: Boolean, itemSelected: MenuItem?) {
        // Every activity other than MainContainerActivity is treated as a search-style screen and
        // uses the plain system title, never the logo.
        val isSearchScreen = this !is MainContainerActivity
        if (supportActionBar != null) {
            // Updating action bar background color
            updateActionBarColor(R.color.toolbar_bg)
            // Updating texto/logo que corresponda
            if (itemSelected != null && itemSelected.getActionType() == "menu_navBar") {
                // The navigation bar page wins over the logo flag, since it is checked first.
                updateActionBarMenuPage()
            } else if (isLogo && !isSearchScreen) {
                updateActionBarLogo()
            } else {
                if (isSearchScreen) {
                    setLabelTitleEnable(true)
                } else {
                    // Only the main container inflates the text toolbar, which also wires the
                    // save-section button.
                    setActionBarText(itemSelected)
                }
            }
            // Updating title
            var titleText = title.toString()
            if (itemSelected != null && itemSelected.getActionType() == "mi_mundo") {
                // "mi_mundo" items show their navigation title instead of the title passed in, or
                // an empty string when that is null.
                titleText = itemSelected.titleNav ?: ""
            }
            // No mostramos el título si tiene / o {
            if (!titleText.contains("/") && !titleText.contains("{")) {
                // The title is set both in the custom view and as the system title, because
                // setLabelTitleEnable decides which of the two is shown. Example: "mercados/bolsa"
                // is skipped and the previous title stays.
                setActionBarTitle(titleText)
                supportActionBar?.title = titleText
            }
            // Restoring action bar icon
            restoreIconActionBar()
        }
    }

    private fun setButtonSaveSection(currItem: MenuItem?) {
        // A non-null element means the item can be saved as a section. The button then reflects
        // whether it is already stored and toggles it when tapped.
        val sectionElement = getMySectionElement(currItem)
        if (sectionElement != null) {
            val dataBase = MySectionDatabase.Companion.getDatabase(this)
            val myAsync = object : CoroutinesTask<MySection, Void?, Boolean>(TAG_TASK_CHECK_EXIST) {
                override fun onPostExecute(result: Boolean?) {
                    super.onPostExecute(result)
                    // ic_added means the section is stored and ic_add means it is not.
                    // setResBtnEndToolbar also keeps the id in the view tag.
                    setResBtnEndToolbar(if (result == true) R.drawable.ic_added else R.drawable.ic_add)
                    if (btnEndToolbar != null) {
                        btnEndToolbar!!.setOnClickListener { view ->
                            Utils.preventMultiClick(view)
                            CoroutineScope(Dispatchers.Main).launch {
                                val countJob = withContext(Dispatchers.IO) {
                                    // Counting runs on the IO dispatcher because Room does not
                                    // allow queries on the main thread.
                                    dataBase.mySectionDao().count()
                                }
                                withContext(Dispatchers.Main) {
                                    Log.d("MESSAGE",
                                            "MySection count mSection: " + countJob + " de max: " + UEMenuManager.getInstance()
                                                    .mySectionConf?.maxTabs + " y el result es: " + result)
                                    // how many sections are added?
                                    if (countJob >= (UEMenuManager.getInstance()
                                                    .mySectionConf?.maxTabs ?: 5) && result != true) {
                                        showMySectionErrorDialog()
                                    } else {
                                        Log.d("MESSAGE", "MySection count Lo METO")
                                        updateMySectionItem(btnEndToolbar, sectionElement)
                                    }
                                }
                            }
                        }
                    }
                    // The button is shown only after the existence check, so it never appears with
                    // the wrong icon.
                    if (btnEndToolbar != null) btnEndToolbar!!.visibility = View.VISIBLE
                }

                override fun doInBackground(vararg params: MySection): Boolean {
                    var exists = false
                    val section: MySection? = params[0]
                    if (section != null) {
                        // Runs off the main thread. A section without a URL is looked up with an
                        // empty string.
                        exists = dataBase.mySectionDao().findByUrl(section.url ?: "") != null
                    }
                    return exists
                }
            }
            myAsync.execute(sectionElement)
        } else {
            // Sections that cannot be saved get either an edit button or no button at all.
            if (currItem != null && currItem.getActionType() == "mi_mundo") {
                setResBtnEndToolbar(R.drawable.ic_edit)
                btnEndToolbar?.setOnClickListener { view ->
                    Utils.preventMultiClick(view)
                    goToConfigMySection() // we edit mi mundo section
                }
                btnEndToolbar?.visibility = View.VISIBLE
            } else if (currItem != null && currItem.getActionType() == "mis-valores") {
                setResBtnEndToolbar(R.drawable.ic_edit)
                btnEndToolbar?.setOnClickListener { view ->
                    Utils.preventMultiClick(view)
                    val frag = currentFragment
                    if (frag is MisValoresFragment) {
                        val f = frag
                        // The edit button only reacts while MisValoresFragment is the current
                        // fragment, which it switches into selection mode.
                        f.startActionMode()
                    }
                }
                // The edit button is hidden when no favourite values are stored, since there is
                // nothing to edit.
                btnEndToolbar?.visibility = if (Database.getFavList(this).isEmpty()) View.GONE else View.VISIBLE
            } else {
                btnEndToolbar?.visibility = View.GONE
            }
        }
    }

    fun setVisibilityEndBtn(visibility: Int) {
        btnEndToolbar?.visibility = visibility
    }

    internal fun showMySectionErrorDialog() {
        // The positive button opens the section configuration screen. The "later" button only
        // closes the dialog.
        Utils.showDialog(this,
                R.string.title_max_my_section,
                R.string.detail_news_max_my_section,
                R.string.config,
                { v: View? -> goToConfigMySection() },
                R.string.survey_later,
                null)
    }

    private fun goToConfigMySection() {
        // onActivityResult only reacts to RESULT_FIRST_USER, which finishes this activity.
        ActivityCompat.startActivityForResult(this, Intent(this,
                ConfigMySectionActivity::class.java),
                FragmentMySection.REQUEST_CODE_CONFIG_MY_SECTION,
                null)
    }

    // Builds the section to save from the menu item (tabs use their "noticias" child)
    private fun getMySectionElement(currItem: MenuItem?): MySection? {
        // Position 0 is a placeholder; updateMySectionItem sets the real position before
        // inserting. null is returned for items that are neither "noticias" nor tabs, and for tabs
        // without a usable data child.
        var section: MySection? = null
        if (currItem != null) {
            if (currItem.getActionType() == "noticias") {
                section = MySection(currItem.getId(),
                        currItem.getName(),
                        currItem.getUrlJSON(),
                        null,
                        null,
                        0)
            } else {
                if (currItem.isTabs) {
                    var url: String? = null
                    var section_type: String? = null
                    for (item in currItem.getChildren()) {
                        // If several children are named "Datos", the last one wins.
                        if (item.getName() == "Datos") {
                            url = item.getUrl()
                            section_type = item.getActionType()
                        }
                    }
                    // A tabbed item can be saved only if it has a data URL, and then the last
                    // "noticias" child provides the news JSON URL.
                    if (!url.isNullOrEmpty()) {
                        for (sch in currItem.getChildren()) {
                            if (sch.getActionType() == "noticias") {
                                section = MySection(currItem.getId(),
                                        currItem.getName(),
                                        sch.getUrlJSON(),
                                        url,
                                        section_type,
                                        0)
                            }
                        }
                    }
                }
            }
        }
        return section
    }

    internal fun updateMySectionItem(imgView: ImageView?, mySection: MySection?) {
        val activity = AccessController.getContext()
        if (activity != null) {
            // The result is true when the section was added and false when it was removed.
            val myAsync = object : CoroutinesTask<MySection, Void?, Boolean>("TaskAddOrDeleteTopic") {
                override fun onPostExecute(result: Boolean?) {
                    super.onPostExecute(result)
                    if (imgView != null) {
                        val mySectionMessage: Int
                        // The snackbar and the icon both follow the toggle result, so the user
                        // sees which way it went.
                        mySectionMessage = if (result == false) {
                            R.string.topic_deleted
                        } else {
                            R.string.topic_added
                        }
                        val snackbar: Snackbar = Snackbar.make(imgView, mySectionMessage,
                                Snackbar.LENGTH_SHORT)
                        // Anchoring to the nav bar keeps the snackbar above it, and customEXStyle
                        // gets the sticky state so the styling can account for a sticky element on
                        // screen.
                        snackbar.setAnchorView(mNavBarView)
                        snackbar.customEXStyle(stickyIsShowed())
                        snackbar.show()
                        setResBtnEndToolbar(if (result == true) R.drawable.ic_added else R.drawable.ic_add)
                    }
                }

                // If the section exists it is deleted, otherwise it is added
                override fun doInBackground(vararg params: MySection): Boolean {
                    var result = false
                    val section: MySection? = params[0]
                    if (section != null) {
                        if (!section.url.isNullOrEmpty()) {
                            val mSection = db?.mySectionDao()?.findByUrl(section.url!!)
                            if (mSection == null) {
                                val position = db?.mySectionDao()?.getLastPosition()
                                // The new section goes after the last stored one. Example: last
                                // position 3 gives 4, and when getLastPosition returns null the
                                // section goes to position 1.
                                section.position = if (position != null) position + 1 else 1
                                db?.mySectionDao()?.insert(section)
                                result = true
                                return result
                            }
                        }
                        // Reached when the section is already stored or has an empty URL. Either
                        // way it deletes by URL and reports false, so the snackbar says deleted.
                        db?.mySectionDao()?.deleteBySectionUrl(section.url ?: "")
                    }
                    return result
                }
            }
            myAsync.execute(mySection)
        }
    }

    // MY SECTION
    // Check if any screen has sticky
    fun stickyIsShowed(): Boolean {
        var onInteractionFrag: Fragment? = null
        var hasSticky = false
        // Each activity type hosts its content fragment under its own tag; any other activity uses
        // "contentfragmenttag".
        val tag = when (this) {
            is MainContainerActivity -> {
                "tag_content"
            }

            is CMSDetailActivity -> {
                "tag_content_fragment"
            }

            is ValorDetailActivity -> {
                "valorfragmenttag"
            }

            is IndiceDetailActivity -> {
                "indicesfragmenttag"
            }

            else -> "contentfragmenttag"
        }
        onInteractionFrag = supportFragmentManager.findFragmentByTag(
                tag)
        if (onInteractionFrag is PortadillaListFragment) {
            hasSticky = onInteractionFrag.isStickyShowed
        } else if (onInteractionFrag is BolsaValorDetailFragment) {
            hasSticky = onInteractionFrag.isStickyShowed
        } else if (onInteractionFrag is BolsaIndiceDetailFragment) {
            hasSticky = onInteractionFrag.isStickyShowed
        } else if (onInteractionFrag is CMSPagerFragment) {
            // Inside the pager the visible page is found by the tag "f" plus the selected
            // position. Example: position 2 gives "f2".
            val noticiaFragment = onInteractionFrag.childFragmentManager.findFragmentByTag(
                    "f" + onInteractionFrag.positionSelected)
            if (noticiaFragment is NoticiaDetailFragment) {
                hasSticky = noticiaFragment.isStickyShowed
            }
        } else if (onInteractionFrag is NoticiaDetailFragment) {
            hasSticky = onInteractionFrag.isStickyShowed
        }
        // false when no fragment is found under the tag or when it is of a type not listed.
        return hasSticky
    }

    /**
     *
     * +++ Actionbar methods +++
     * *************************************************************************************************/
    internal fun setResBtnEndToolbar(res: Int) {
        // The resource id goes into the view tag as well, because an ImageView cannot report which
        // drawable it holds.
        btnEndToolbar?.setImageResource(res)
        btnEndToolbar?.tag = res
    }

    override fun cleanBackStack() {
        // Selection mode on MisValoresFragment is closed before the back stack is cleared, so no
        // action mode outlives its fragment.
        val frag = currentFragment
        if (frag is MisValoresFragment) {
            frag.finishActionMode()
        }
        super.cleanBackStack()
    }

    override fun onNavigationMenuSelected(id: Int) {
        // Only id 10 is handled: it swaps in the text toolbar and then the menu page. Every other
        // id does nothing.
        if (id == 10) {
            val view = layoutInflater.inflate(R.layout.action_bar_text, null, false)
            supportActionBar?.setCustomView(view)
            setLabelTitleEnable(false)
            updateActionBarMenuPage()
            restoreIconActionBar()
        }
    }

    /**
     * Works only when the current custom view contains letter_user_txt; layouts without it leave
     * the icons as they are.
     */
    private fun restoreIconActionBar() {
        var iconUser: ImageView? = null
        var letterTxt: TextView? = null
        if (supportActionBar != null) {
            letterTxt = supportActionBar!!.customView?.findViewById(R.id.letter_user_txt)
            iconUser = supportActionBar!!.customView?.findViewById(R.id.image_user)
        }
        // +++++ letter in circumference
        if (letterTxt != null) {
            // +++++ image user circle
            if (UERegistroManager.getInstance().isUsuarioLogado(this)) {
                val nombre = UERegistroManager.getInstance().getDatoPersonalUsuario(
                        this, "nombre")
                val apellido = UERegistroManager.getInstance().getDatoPersonalUsuario(
                        this, "apellido1")
                // first letter name & surname
                if (!TextUtils.isEmpty(nombre) && !TextUtils.isEmpty(apellido)) {
                    // Example: nombre "ana" and apellido1 "lópez" give "AL". If either is empty,
                    // the first letter of the nick is used, then that of the email, and otherwise
                    // nothing.
                    val msg = "" + nombre!![0] + apellido!![0]
                    letterTxt.text = msg.uppercase(Locale.getDefault())
                } else {
                    val nick = UERegistroManager.getInstance().getDatoPersonalUsuario(
                            this, "nick")
                    val email = UERegistroManager.getInstance().getDatoPersonalUsuario(
                            this, "email")
                    var firstLetterText = ""
                    firstLetterText = if (!nick.isNullOrEmpty()) {
                        nick.substring(0, 1).uppercase(Locale.getDefault())
                    } else if (!email.isNullOrEmpty()) {
                        email.substring(0, 1).uppercase(Locale.getDefault())
                    } else {
                        ""
                    }
                    letterTxt.text = firstLetterText
                }
            }
            letterTxt.setOnClickListener {
                // Tapping the initial toggles the drawer and does nothing while no menu fragment
                // has been set.
                if (mMenuFragment != null && mMenuFragment!!.isDrawerOpen) {
                    mMenuFragment!!.closeDrawer()
                } else if (mMenuFragment != null) {
                    mMenuFragment!!.openDrawer()
                }
            }
            // The initial replaces the user icon and the home button. With no text, both views
            // stay visible and the icon stands in for the initial.
            if (letterTxt.text != null && !letterTxt.text.isEmpty()) {
                letterTxt.visibility = View.VISIBLE
                iconUser?.visibility = View.GONE
                if (supportActionBar != null) {
                    supportActionBar!!.setHomeButtonEnabled(false)
                    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                    supportActionBar!!.setDisplayShowHomeEnabled(false)
                }
            } else {
                letterTxt.text = ""
                letterTxt.visibility = View.VISIBLE
                iconUser?.visibility = View.VISIBLE
            }
            // Tablet landscape hide some elements
            if (resources.getBoolean(R.bool.device_is_tablet) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                letterTxt.visibility = View.INVISIBLE
                iconUser?.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateActionBarLogo() {
        // Creating custom action bar with the logo
        val mInflater = layoutInflater
        val mCustomView = mInflater.inflate(R.layout.action_bar_logo, null, false)
        supportActionBar?.setCustomView(mCustomView)
        val logoView: ImageView? = supportActionBar?.customView?.findViewById(R.id.logoCabecera)
        val logoName = UEMaster.getLogoName()
        // A logo named by resource takes priority. Without a name the remote URL is loaded, and
        // the bundled logo is the last fallback. A name that does not resolve (id 0) also falls
        // back to the bundled logo.
        if (logoName.isNullOrEmpty()) {
            val logoUrl = UEMaster.getLogoUrl(this)
            if (!logoUrl.isNullOrEmpty()) {
                UEImageLoader.loadImage(this, logoUrl, logoView)
            } else {
                logoView?.setImageResource(R.drawable.logo_expansion_color)
            }
        } else {
            val resLogoId = Utils.getImageResourceIdFromName(this, logoName)
            logoView?.setImageResource(
                    if (resLogoId != 0) resLogoId else R.drawable.logo_expansion_color)
        }
        // The custom view shows the logo in place of the system title.
        setLabelTitleEnable(false)
    }

    private fun updateActionBarMenuPage() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Actualizamos action bar con busquedas
            val mInflater = layoutInflater
            val mCustomView = mInflater.inflate(R.layout.action_bar_search, null, false)
            actionBar.customView = mCustomView
            // etSearch is rebound to the edit text of the newly inflated search toolbar, so later
            // search handling reads this view.
            etSearch = mCustomView.findViewById(R.id.ue_menu_search_edittext)
            val ivSearch = findViewById<View>(R.id.divider_toolbar)
            ivSearch?.visibility = View.GONE
            val item = UEMenuManager.getInstance().menuNavMenu
            // The navigation menu's title is preferred, then the current action bar title, and
            // finally an empty string.
            val titleText = item?.titleNav ?: (if (actionBar.title != null) actionBar.title.toString() else "")
            setActionBarTitle(titleText ?: "")
            setLabelTitleEnable(false)
        }
    }

    /**
     * The system title and the custom view are kept mutually exclusive: enabling one disables the
     * other.
     */
    private fun setLabelTitleEnable(enable: Boolean) {
        supportActionBar?.setDisplayShowTitleEnabled(enable)
        supportActionBar?.setDisplayShowCustomEnabled(!enable)
    }

    private fun setActionBarText(currentMI: MenuItem?) {
        var idLayout = R.layout.action_bar_text
        // Tab pages, submenus and the "noticias", "al-minuto" and "ultimahora" types use the
        // portadilla layout. Everything else uses the plain text layout.
        if (currentMI != null && (currentMI.isInTab || currentMI.isSubMenu)) {
            idLayout = R.layout.action_bar_text_portadilla
        } else if (currentMI != null && currentMI.getActionType() == "noticias") {
            idLayout = R.layout.action_bar_text_portadilla
        } else if (currentMI != null && currentMI.getActionType() == "al-minuto") {
            idLayout = R.layout.action_bar_text_portadilla
        } else if (currentMI != null && currentMI.getActionType() == "ultimahora") {
            idLayout = R.layout.action_bar_text_portadilla
        }
        val cView = layoutInflater.inflate(idLayout, null, false)
        supportActionBar?.setCustomView(cView)
        setLabelTitleEnable(false)
        // btnEndToolbar must point at the new view before setButtonSaveSection runs, or that
        // method would configure a button that is no longer on screen.
        btnEndToolbar = cView.findViewById(R.id.ue_add_my_section)
        val backButton = cView.findViewById<View>(R.id.ue_back_button)
        backButton?.setOnClickListener { view ->
            Utils.preventMultiClick(view)
            onBackPressed()
        }
        setButtonSaveSection(currentMI)
    }

    // Changing actionbar title
    private fun setActionBarTitle(title: String) {
        if (supportActionBar != null) {
            val txtView: TextView? = supportActionBar!!.customView?.findViewById(R.id.text_cabecera)
            if (txtView != null) {
                // An empty title leaves the previous text in place, but the color and the custom
                // view mode are still applied.
                if (!TextUtils.isEmpty(title)) {
                    txtView.text = title
                }
                txtView.setTextColor(ContextCompat.getColor(this,
                        if (this is MainContainerActivity) R.color.text_menu else R.color.white))
                setLabelTitleEnable(false)
            }
        }
    }

    // Changing actionbar bg color
    private fun updateActionBarColor(color: Int) {
        if (supportActionBar != null) {
            // Sustituye background por el color introducido por parámetro
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this,
                    color)))
        }
        // The window has to draw the system bar backgrounds for the status bar color set in
        // updateBgActionbar to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        updateBgActionbar(color)
        // Setting status bar content color
        updateStatusBarContentColor()
    }

    // Light status bar content unless the dark theme is active
    private fun updateStatusBarContentColor() {
        // From Android 11 (R), only the light status bar appearance bit is changed through the
        // mask. Passing 0 clears it, giving light content for the dark theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var ui = if (Utils.isDarkTheme(applicationContext)) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            window.insetsController?.setSystemBarsAppearance(
                    ui, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        } else {
            val ui = if (Utils.isDarkTheme(applicationContext)) {
                0
            } else {
                // From Android 8 (O), the navigation bar also gets dark content outside the dark
                // theme; older versions only set the status bar flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
            // Below R this replaces the whole systemUiVisibility value, so any immersive flags set
            // earlier by toggleStatusBar are cleared as well.
            window.decorView.systemUiVisibility = ui
        }
    }

    private fun updateBgActionbar(color: Int) {
        // Only the main container recolors the status bar. Other activities keep their window's
        // status bar color.
        if (this is MainContainerActivity) {
            // Sustituye background por el color introducido por parámetro
            val paramColor = ColorDrawable(ContextCompat.getColor(this, color))
            supportActionBar?.setBackgroundDrawable(paramColor)
            window.statusBarColor = ContextCompat.getColor(this, color)
        }
    }

    companion object {
        /**
         * Request code that onActivityResult checks before passing purchase result data to
         * PurchaseManager.
         */
        const val REQ_CODE_BUY = 6431
        const val FIRST_TIME = "FIRST_TIME"
        /**
         * Name of the SharedPreferences file whose COUNT_SCREENS counter showSubscriptionSuccess
         * resets to 0.
         */
        const val OFRECER_EM_PREMIUM = "ofrecer_EM_premium"
        const val COUNT_SCREENS = "COUNT_SCREENS"
        /**
         * Tag for the background task that checks whether a section is already stored.
         */
        const val TAG_TASK_CHECK_EXIST = "checkMySectionTask"
    }
}
