/*
 * Shows a table of bond yields with a yield graph above it, with ad slots mixed into the list and
 * a footer banner. Two independent HTTP requests feed the screen: the table response is parsed by
 * GetRentaFijaListServiceTask into mRentaFijaList, and the graph response for the chosen range is
 * parsed by GetGraphServiceTask into mGraphPoints and ticks. Both parsers run off the main thread,
 * and their onPostExecute writes the shared fields and updates the views. Those fields outlive the
 * view, so when onCreateView runs again it reuses them instead of fetching. The graph range, the
 * header difference value and the Y-axis gap are saved in the instance state. onDetach cancels
 * both tasks, so a late result is ignored.
 */
package com.ue.projects.expansion.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.ue.projects.expansion.R
import com.ue.projects.expansion.analitica.Analitica
import com.ue.projects.expansion.analitica.CompassTracker
import com.ue.projects.expansion.asyncs.CoroutinesTask
import com.ue.projects.expansion.datatypes.mercados.RentaFijaItem
import com.ue.projects.expansion.dfp.AdHelper
import com.ue.projects.expansion.parser.GraphParser
import com.ue.projects.expansion.parser.RentaFijaParser
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadAdapter
import com.ue.projects.framework.ueconnectivity.VolleyConnection
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener
import com.ue.projects.framework.uecoreeditorial.UEBaseListFragment
import com.ue.projects.framework.uecoreeditorial.UECoreManager
import com.ue.projects.framework.uegraphs.linear.UEGraphPoint
import com.ue.projects.framework.uegraphs.linear.UEGraphTick
import com.ue.projects.framework.uegraphs.linear.UEGraphView
import com.ue.projects.framework.uemenu.datatypes.MenuItem
import java.util.Arrays

/**
 * Host fragment that implements pull-to-refresh itself: onRefresh forwards to refreshDataChildren,
 * which reloads both the table and the graph.
 */
class BolsaRentaFijaFragment : UEBaseListFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from the arguments in onAttach and again in onCreate, but only while it is still null,
     * so the first read wins.
     */
    private var menuItem: MenuItem? = null
    /**
     * True when the arguments were built with fromMySection. It turns off the options menu in
     * onCreateView and in onCreateOptionsMenu.
     */
    private var isTypeMySection = false
    /**
     * Last page URL sent to CompassTracker, kept so onResume can start tracking that page again
     * after onPause stopped it.
     */
    private var mCompassUrl: String? = null
    var mAdapter: RentaFijaListArrayAdapter? = null
    private var mRentaFijaListView: ListView? = null
    private var refreshContainer: SwipeRefreshLayout? = null
    private var mGraphView: UEGraphView? = null
    /**
     * Table parse task. It is only set once the HTTP response arrives and is cleared in
     * onPostExecute, so refreshDataChildren can tell whether a parse is running.
     */
    private var mTask: GetRentaFijaListServiceTask? = null
    /**
     * Graph parse task. A new request cancels it so that only one graph result is applied.
     */
    private var mGraphTask: GetGraphServiceTask? = null

    // Fields
    private var mRentaFijaList: ArrayList<RentaFijaItem>? = null
    private var mGraphPoints: ArrayList<UEGraphPoint>? = null
    private var ticks: ArrayList<UEGraphTick>? = null
    /**
     * Difference derived in the table task's onPostExecute and shown in the graph header; NaN
     * means it could not be computed.
     */
    private var absAleman: Double? = null
    private var perAleman: Double? = null
    // Tipo de grafica: 2 = 1 mes, 3 = 3 meses, 4 = 6 meses, 5 = 12 meses, 6 = 2 años
    private var mGraphTypeSelected: Int = 2
    /**
     * Range of the most recent graph request. A response for any other range is dropped in
     * launchGraphTask.
     */
    private var mGraphTypeRequested: Int? = null
    private var mGraph1m: Button? = null
    private var mGraph3m: Button? = null
    private var mGraph6m: Button? = null
    private var mGraph12m: Button? = null
    private var mGraph2a: Button? = null
    /**
     * Y-axis spacing for the graph. It stays at 10 until a graph result is processed, then becomes
     * a sixth of the data range.
     */
    private var mGraphYDividerGap = 10f

    // Listener
    private var mListener: OnBolsaRentaFijaInteractionListener? = null
    private var robaDFPView: UEBannerView? = null
    private var menuOptions: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //Recover state from saved instance
        if (savedInstanceState != null) {
            // Keys missing from the bundle come back as 0.0 here, not null. onSaveInstanceState
            // writes these keys only when the fields are non-null.
            absAleman = savedInstanceState.getDouble(KEY_ABS_ALEMAN)
            perAleman = savedInstanceState.getDouble(KEY_PER_ALEMAN)
            mGraphTypeSelected = savedInstanceState.getInt(KEY_GRAPH_TYPE_SELECTED, 0)
            mGraphYDividerGap = savedInstanceState.getFloat(KEY_GRAPH_Y_AXIS_GAP, 10f)
        }


        //Si es una seccion de Mis Secciones, no mostramos el menú
        if (arguments != null) {
            // onAttach may already have set menuItem from the same arguments, so it is only read
            // again if still null.
            if (menuItem == null) menuItem = arguments!!.getParcelable(ARG_VIEW_ITEM)
            isTypeMySection = arguments!!.getBoolean("fromMySection", false)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val fragmentView = inflater.inflate(R.layout.fragment_rentafija_index, container, false)
        // The share menu is only offered outside Mis Secciones.
        if (!isTypeMySection) {
            setHasOptionsMenu(true)
        }

        // Inflated on its own so it can be added as a non-selectable ListView header, which makes
        // the graph scroll with the table.
        val graphHeaderView = View.inflate(context, R.layout.renta_fija_grafica, null)
        mRentaFijaListView = fragmentView.findViewById(R.id.rentafija_list)
        setEmptyView(mRentaFijaListView, fragmentView)
        refreshContainer = fragmentView.findViewById(R.id.rentafija_refresh_container)
        refreshContainer?.setOnRefreshListener(this)
        refreshContainer?.setColorSchemeResources(R.color.expansion_salmon)
        refreshContainer?.setProgressBackgroundColorSchemeResource(R.color.expansion_brown)

        // The header is added here, before populateList calls setAdapter, so the list is built
        // with the graph in its header.
        mRentaFijaListView?.addHeaderView(graphHeaderView, null, false)
        graphHeaderView.findViewById<View>(R.id.rentafija_dif_per_aleman).visibility = View.GONE

        mGraphView = fragmentView.findViewById(R.id.graph)
        // While a finger is on the graph, swipe refresh is turned off and the list is told not to
        // intercept touches. That way dragging across the graph does not scroll the table or start
        // a refresh. Both are restored on touch up.
        mGraphView?.setOnUEGraphViewTouchListener(object : UEGraphView.OnUEGraphViewTouchListener {
            override fun onTouchDown(event: MotionEvent) {
                refreshContainer?.isEnabled = false
                mRentaFijaListView?.requestDisallowInterceptTouchEvent(true)
            }

            override fun onTouchUp(event: MotionEvent) {
                refreshContainer?.isEnabled = true
                mRentaFijaListView?.requestDisallowInterceptTouchEvent(false)
            }

        })

        mGraph1m = fragmentView.findViewById(R.id.graph_selector_mes)
        mGraph3m = fragmentView.findViewById(R.id.graph_selector_3meses)
        mGraph6m = fragmentView.findViewById(R.id.graph_selector_6meses)
        mGraph12m = fragmentView.findViewById(R.id.graph_selector_12meses)
        mGraph2a = fragmentView.findViewById(R.id.graph_selector_2anios)

        // Each selector passes its range code to selectGraphButton with launchTask true, so a tap
        // also fetches that range.
        mGraph1m?.setOnClickListener { selectGraphButton(2, true) }

        mGraph3m?.setOnClickListener {
            selectGraphButton(3, true)
        }

        mGraph6m?.setOnClickListener {
            selectGraphButton(4, true)
        }

        mGraph12m?.setOnClickListener {
            selectGraphButton(5, true)
        }

        mGraph2a?.setOnClickListener {
            selectGraphButton(6, true)
        }

        // Shows the restored or default range without launching a request; the fetch decision is
        // made further down.
        selectGraphButton(mGraphTypeSelected, false)

        mGraphView?.yDividerGap = mGraphYDividerGap


        // A null list means no table data has arrived yet. Otherwise the kept data is shown again
        // without a network call, and the header difference is filled in, or emptied when it is
        // missing or NaN.
        if (mRentaFijaList == null) {
            launchRentaFijaTask()
        } else {
            val tv = graphHeaderView.findViewById<TextView>(R.id.rentafija_dif_abs_aleman)
            if (absAleman != null && !absAleman!!.isNaN()) {
                Utils.setDoubleToTextView(tv, absAleman, "%,.1f")
            } else if (tv != null) {
                tv.text = ""
            }

            populateList()
        }

        // Same reuse rule for the graph: fetch only when no points are held, otherwise redraw the
        // kept points and ticks without animation.
        if (mGraphPoints == null) {
            launchGraphTask(mGraphTypeSelected)
        } else {
            mGraphView?.setPuntos(mGraphPoints, false, ticks)
        }

        return fragmentView
    }

    /**
     * Builds a new adapter from the current mRentaFijaList and the ad slots and positions
     * configured for this menu item, loads the footer banner, and binds the adapter. It then sends
     * the page analytics, so each successful table load counts as a page view. It does nothing
     * when the fragment is not added.
     */
    private fun populateList() {
        if (isAdded()) {
            val huecos = AdHelper.getInstance().getAdsListByModelGeoDFP(context,
                    menuItem?.getId(), menuItem?.getAdModel(), menuItem?.getUrlWeb())
            val positions = AdHelper.getInstance().getAdsPositionsByModel(menuItem?.getId(), menuItem?.getAdModel())
            mAdapter = RentaFijaListArrayAdapter(activity, R.layout.rentafija_item,
                    mRentaFijaList, huecos,
                    RentaFijaItem::class.java, UEAdItem::class.java, positions)
            loadAdsRoba(activity)

            mRentaFijaListView?.setAdapter(mAdapter)
            analiticaStart()
        }
    }

    /**
     * Sends a GfK impression, an internal page view when tags exist for the menu item, and a
     * Compass page view. The Compass URL is the menu item's web URL or, when that is empty, a
     * fixed fallback. The URL used is kept in mCompassUrl for onResume.
     */
    fun analiticaStart() {
        if (activity != null) {
            val analyticInterface = UECoreManager.getInstance().analyticInterface
            if (menuItem != null) {
                analyticInterface?.trackGfkImpression(menuItem?.getActionType())
                val analiticaTags: Array<String>? = Utils.getAnaliticaTags(menuItem)
                if (analiticaTags != null) {
                    //Analitica UE
                    Analitica.sendAnalyticPageView(activity, analiticaTags, menuItem?.getId(), null,
                            null, null, "clasificados", null, null, null,
                            null, null, null, false)
                }
                val webUrl = if (!TextUtils.isEmpty(menuItem!!.getUrlWeb())) menuItem!!.getUrlWeb() else "http://www.markets-news.example"

                if (!TextUtils.isEmpty(webUrl)) {
                    //Analitica compass
                    CompassTracker.trackNewPage(activity, webUrl)
                    mCompassUrl = webUrl
                }
            }
        }
    }

    /**
     * Requests full-screen ads for this menu item, then takes the first custom ad of type "roba"
     * (index 0) as a footer banner attached to the list. The banner is only made visible once its
     * ad has loaded; a load failure leaves it as it was. Nothing else happens when no such ad is
     * configured.
     */
    private fun loadAdsRoba(activity: Activity?) {
        AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem?.getId(),
                menuItem?.getAdModel(), menuItem?.getUrlWeb())
        val publishRoba = AdHelper.getInstance().getCustomByModelInOrder(menuItem?.getId(), menuItem?.getAdModel(),
                "roba",
                0)
        if (publishRoba != null) {
            publishRoba.setContentUrl(menuItem?.getUrlWeb())
            robaDFPView = AdHelper.getInstance().loadFooterAds(activity, robaDFPView,
                    publishRoba, mRentaFijaListView, Utils.isAmazonAdsEnabled(), object : OnBannerViewListener {
                override fun onBannerViewAdLoaded() {
                    robaDFPView?.visibility = View.VISIBLE
                }

                override fun onBannerViewAdFailedToLoad(i: Int) {}
            })
            AdHelper.getInstance().addBannerTextView(context, robaDFPView)
            AdHelper.getInstance().setMaxSizeView(publishRoba, robaDFPView)
        }
    }

    /**
     * Pauses the footer banner and every ad slot in the adapter, stops any refresh spinner and its
     * animation, and stops Compass tracking. onResume undoes each of these except the spinner.
     */
    override fun onPause() {
        super.onPause()

        if (robaDFPView != null) {
            robaDFPView!!.pause()
        }

        if (mAdapter != null) {
            mAdapter!!.pauseHuecos()
        }

        if (refreshContainer != null) {
            refreshContainer?.setRefreshing(false)
            refreshContainer?.destroyDrawingCache()
            refreshContainer?.clearAnimation()
        }

        CompassTracker.stopTracking(context)
    }

    override fun onResume() {
        super.onResume()

        // Counterparts of the pauses in onPause, in the same order: footer banner, then adapter ad
        // slots.
        if (robaDFPView != null) {
            robaDFPView!!.resume()
        }

        if (mAdapter != null) {
            mAdapter!!.resumeHuecos()
        }

        // Compass stopped on pause starts again on the page tracked last.
        if (activity != null) mCompassUrl?.let { CompassTracker.trackNewPage(activity, it) }
    }


    /**
     * The footer banner is destroyed only here, not in onDestroyView, so it lives as long as the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (robaDFPView != null) {
            robaDFPView!!.destroy()
        }
    }

    /**
     * Nullable values are written only when set, and NaN counts as set. The gap is read from the
     * graph view, falling back to 0 when there is no view, so the saved gap is whatever the graph
     * currently uses.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (absAleman != null) {
            outState.putDouble(KEY_ABS_ALEMAN, absAleman!!)
        }

        if (perAleman != null) {
            outState.putDouble(KEY_PER_ALEMAN, perAleman!!)
        }

        outState.putInt(KEY_GRAPH_TYPE_SELECTED, mGraphTypeSelected)

        val gapValue = mGraphView?.yDividerGap ?: 0f
        outState.putFloat(KEY_GRAPH_Y_AXIS_GAP, gapValue)

        super.onSaveInstanceState(outState)
    }


    /**
     * onAttach runs before onCreate, so the menu item is read here first in order to hand it to
     * the host at once. A host that does not implement the listener causes a ClassCastException
     * that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = context as OnBolsaRentaFijaInteractionListener
            if (arguments != null) {
                if (menuItem == null) menuItem = arguments!!.getParcelable(ARG_VIEW_ITEM)
                mListener?.onBolsaRentaFijaAttached(menuItem);
            }
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnBolsaRentaFijaInteractionListener")
        }

    }

    /**
     * Cancelling both tasks makes their onPostExecute return early, so no result is applied after
     * the fragment loses its activity.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null

        if (mTask != null) {
            mTask!!.cancel(true)
            mTask = null
        }

        if (mGraphTask != null) {
            mGraphTask!!.cancel(true)
            mGraphTask = null
        }
    }

    /**
     * Range codes 2 to 6 map to the five selector buttons. The matching button is marked selected
     * and disabled so it cannot request the range it already shows; the other four stay enabled.
     * For example, code 4 selects and disables the 6-month button. An unknown code leaves every
     * button unselected and enabled.
     */
    private fun selectGraphButton(graphType: Int, launchTask: Boolean) {
        mGraph1m?.setSelected(graphType == 2)
        mGraph3m?.setSelected(graphType == 3)
        mGraph6m?.setSelected(graphType == 4)
        mGraph12m?.setSelected(graphType == 5)
        mGraph2a?.setSelected(graphType == 6)

        mGraph1m?.setEnabled(graphType != 2)
        mGraph3m?.setEnabled(graphType != 3)
        mGraph6m?.setEnabled(graphType != 4)
        mGraph12m?.setEnabled(graphType != 5)
        mGraph2a?.setEnabled(graphType != 6)

        if (launchTask) {
            launchGraphTask(graphType)
        }
    }

    override fun onRefresh() {
        refreshDataChildren()
    }

    /**
     * Reloads table and graph together, but only when no table parse task exists or the last one
     * has finished, which prevents overlapping table parses.
     */
    override fun refreshDataChildren() {
        if (mTask == null || mTask?.status == CoroutinesTask.Status.FINISHED) {
            launchRentaFijaTask()
            launchGraphTask(mGraphTypeSelected)
        }
    }

    /**
     * The menu reference is kept so mostrarOpcionesDelMenu can change the share item's visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (activity != null && !isTypeMySection) {
            getActivity()?.getMenuInflater()?.inflate(R.menu.menu_share, menu)
            menuOptions = menu
            mostrarOpcionesDelMenu()
        }
    }


    /**
     * The share item is always reported as handled, even when no app can take the intent and
     * nothing starts.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            val shareIntent = defaultIntent
            if (shareIntent != null) {
                startActivity(shareIntent)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a plain-text share chooser. The subject is the app name, the share label and the menu
     * item's name joined by spaces. The text is the share label, the menu item's name and, on a
     * second line, a fixed page link; trimMargin removes the indentation up to the bar.
     */
    private val defaultIntent: Intent?
        get() {
            val activity = activity
            if (activity != null) {
                val builder = ShareCompat.IntentBuilder(activity)
                builder.setType("text/plain")
                val applicationName = resources.getString(R.string.action_share_app_name)
                val ratesBonds = resources.getString(R.string.action_share_cotizacion)
                builder.setSubject(applicationName + " " + ratesBonds + " " + menuItem?.getName())


                val appInfo = resources.getString(R.string.action_share_cotizacion)
                builder.setText("""$appInfo ${menuItem?.getName()}
                        |http://www.markets-news.example/mercados/renta-fija/prima-riesgo.html""".trimMargin())

                val intent = builder.createChooserIntent()
                //Si no hay intents que puedan realizar la accion devolvemos null.
                return if (intent.resolveActivity(activity.packageManager) != null) {
                    intent
                } else null
            }
            return null
        }


    /**
     * The share item is visible only while the inherited isMenuOpened is false, and is skipped if
     * the menu has not been created or lacks the item.
     */
    private fun mostrarOpcionesDelMenu() {
        if (menuOptions != null) {
            val itemShare = menuOptions!!.findItem(R.id.action_share)
            if (itemShare != null) {
                itemShare.setVisible(!isMenuOpened)
            }
        }
    }


    /**
     * Fetches the table data. Only a successful response creates a parse task; on error only the
     * refresh spinner is stopped and the current table stays. Nothing is requested when the
     * fragment has no context.
     */
    private fun launchRentaFijaTask() {
        val context = context
        if (context != null) {
            VolleyConnection.getInstance(context).createGetRequest("http://app2.markets-news.example/bolsa/datos/bonos.html",
                    false, object : VolleyConnectionListener {
                override fun onSuccess(json: String) {
                    mTask = GetRentaFijaListServiceTask(TASK_PARSER_RENTA)
                    mTask?.executeOnExecutor(json)
                }

                override fun onError(error: VolleyError) {
                    refreshContainer?.setRefreshing(false)
                }
            })
        }
    }

    /**
     * Cancels any running graph parse and records graphType as the latest request before fetching.
     * The URL for the range comes from GraphParser. A network error leaves the current graph as it
     * is.
     */
    private fun launchGraphTask(graphType: Int) {
        if (mGraphTask != null) mGraphTask!!.cancel(true)
        mGraphTypeRequested = graphType

        val context = context
        if (context != null) {
            val urlGraph = GraphParser.getURLGraphRentaFija(graphType)
            VolleyConnection.getInstance(context).createGetRequest(urlGraph,
                    false, object : VolleyConnectionListener {
                override fun onSuccess(json: String) {
                    // A response for a range that is no longer the latest requested is dropped.
                    if (graphType != mGraphTypeRequested) return
                    // Cancelled again here because a response for the same range can arrive while
                    // an earlier parse of it is still running.
                    mGraphTask?.cancel(true)
                    mGraphTask = GetGraphServiceTask(TASK_PARSER_GRAPH, graphType)
                    mGraphTask?.executeOnExecutor(json)
                }

                override fun onError(error: VolleyError) {}
            })
        }
    }

    /**
     * Task para parsear los datos de la tabla. Se ejecuta al inicio y cuando
     * el usuario quiere actualizar los datos de la tabla, recibiendo el evento "onRefresh"
     */
    private inner class GetRentaFijaListServiceTask(taskName: String) : CoroutinesTask<String, Void, ArrayList<RentaFijaItem>?>(taskName) {
        /**
         * The spinner is started with post, so it is set after any layout pass already queued on
         * the container.
         */
        override fun onPreExecute() {
            if (refreshContainer != null) {
                refreshContainer?.post(Runnable { refreshContainer?.setRefreshing(true) })
            }
        }

        /**
         * Any parse exception becomes a null result, which onPostExecute treats as no new data.
         */
        override fun doInBackground(vararg data: String): ArrayList<RentaFijaItem>? {
            return try {
                RentaFijaParser.getRentaFijaList(data[0])
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

        /**
         * Stores the table and rebuilds the list only for a non-null result; a failed parse keeps
         * the previous table. The difference value is recomputed either way from whatever list is
         * held. The spinner is hidden 500 ms later, after the rebuilt list is visible.
         */
        override fun onPostExecute(result: ArrayList<RentaFijaItem>?) {
            if (isCancelled()) return
            mTask = null

            if (result != null) {
                mRentaFijaList = result

                val act = activity
                if (act != null) {
                    loadAdsRoba(activity)
                    populateList()
                }
            }

            if (refreshContainer != null) {
                refreshContainer?.postDelayed(Runnable { refreshContainer?.setRefreshing(false) }, 500)
            }

            // Actualizamos las diferencias en la grafica
            absAleman = Double.NaN
            // The difference uses the item at index 7 and the first two values of its yield
            // vector, times 100. For example, 3.25 and 2.40 give 85.0, shown as "85.0" with the
            // one-decimal format. When the list is null or either value is NaN, absAleman stays
            // NaN.
            var rentaFija = mRentaFijaList?.get(7)
            if (rentaFija?.getvRentabilidad()?.get(0)?.isNaN() == false && rentaFija?.getvRentabilidad()?.get(1)?.isNaN() == false) {
                absAleman = (rentaFija?.getvRentabilidad()?.get(0)!! - rentaFija?.getvRentabilidad()?.get(1)!!) * 100
            }

            // The header may not be in the view tree any more, so the text view is looked up
            // before writing.
            val view = getView()
            //Comprobamos que exista la textView
            if (view?.findViewById<View>(R.id.rentafija_dif_abs_aleman) != null) {
                Utils.setDoubleToTextView(getView()?.findViewById<TextView>(R.id.rentafija_dif_abs_aleman), absAleman, "%,.1f")
            }


        }

    }

    /**
     * Task para parsear los datos del grafico.
     */
    private inner class GetGraphServiceTask(taskName: String, private val graphType: Int) : CoroutinesTask<String, Void, ArrayList<UEGraphPoint>?>(taskName) {
        /**
         * Filled on the background thread and copied into the fragment's ticks only when
         * onPostExecute accepts the result.
         */
        private var parsedTicks: ArrayList<UEGraphTick>? = null


        /**
         * Shows the graph's own loading indicator, separate from the list's swipe spinner.
         */
        override fun onPreExecute() {
            mGraphView?.setRefreshing(true)
        }

        override fun doInBackground(vararg data: String): ArrayList<UEGraphPoint>? {
            return try {
                val graphPoints = GraphParser.getGraph(data[0])
                if (graphPoints != null) {
                    // Tick labels are computed on the background thread from the same points and
                    // stored in the shared field once the result is delivered.
                    parsedTicks = Utils.getGraphXNames(graphPoints, graphType)
                }
                graphPoints
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

        /**
         * Applies the result only when not cancelled. The selected range is updated here, not when
         * the button is tapped, so the saved range matches the displayed graph. Ticks are kept
         * when the result is null, but the points are replaced even then.
         */
        override fun onPostExecute(result: ArrayList<UEGraphPoint>?) {
            if (isCancelled()) return

            mGraphTypeSelected = graphType
            mGraphTask = null
            if (result != null) ticks = parsedTicks
            mGraphPoints = result

            //Calculamos el rango de los datos para determinar la separacion del eje Y
            if (!mGraphPoints.isNullOrEmpty()) {
                var maxValue = mGraphPoints!![0].yValue
                var minValue = maxValue
                for (point in mGraphPoints!!) {
                    if (point.yValue > maxValue) maxValue = point.yValue
                    if (point.yValue < minValue) minValue = point.yValue
                }

                mGraphYDividerGap = (maxValue - minValue) / 6

                mGraphView?.setYDividerGap(mGraphYDividerGap)
            }

            // Points are drawn with animation here, unlike the redraw in onCreateView.
            mGraphView?.setPuntos(mGraphPoints, true, ticks)
            mGraphView?.setRefreshing(false)
        }
    }

    /**
     * Listener de la actividad padre.
     */
    interface OnBolsaRentaFijaInteractionListener {
        fun onBolsaRentaFijaAttached(menuItem: MenuItem?)
    }

    /**
     * Adaptador para mostrar la lista de renta fija con huecos de publicidad intercalados.
     * const @param: itemClass La clase que define a los items del listado
     * const @param: huecoClass La clase que define a los huecos del listado
     * const @param: positions Las posiciones de los huecos a la hora de intercalarse en la lista
     * const @param: objects Lista con los objetos del itemClass en lugar de los huecos
     */
    class RentaFijaListArrayAdapter
        (
            context: Context?,
            textViewResourceId: Int,
            objects: MutableList<RentaFijaItem>?,
            huecos: List<UEAdItem>,
            itemClass: Class<RentaFijaItem>,
            huecoClass: Class<UEAdItem>,
            positions: Array<Int>
    ) : SectionablePublicidadAdapter<RentaFijaItem, UEAdItem>(context, textViewResourceId,
            objects, huecos, itemClass, huecoClass, Arrays.copyOf(positions, positions.size)) {


        // Reuses convertView when given, otherwise inflates a row. The first five values of the
        // item's yield vector fill five columns with three decimals. A missing item or null value
        // is shown as 0.0.
        override fun getItemView(positionInList: Int, positionInArray: Int, item: RentaFijaItem?, convertView: View?, parent: ViewGroup?): View {
            var vi = convertView

            if (vi == null) {
                val inflater = LayoutInflater.from(context)
                vi = inflater.inflate(R.layout.rentafija_item, parent, false)
            }

            val time = vi!!.findViewById<TextView>(R.id.rentafija_time)
            time.text = item?.getmTiempoRentabilidad()

            val esp = vi.findViewById<TextView>(R.id.rentafija_esp)
            Utils.setDoubleToTextView(esp, item?.getvRentabilidad()?.get(0) ?: 0.0, "%,.3f")

            val ale = vi.findViewById<TextView>(R.id.rentafija_ale)
            Utils.setDoubleToTextView(ale, item?.getvRentabilidad()?.get(1) ?: 0.0, "%,.3f")

            val uk = vi.findViewById<TextView>(R.id.rentafija_uk)
            Utils.setDoubleToTextView(uk, item?.getvRentabilidad()?.get(2) ?: 0.0, "%,.3f")

            val eeuu = vi.findViewById<TextView>(R.id.rentafija_eeuu)
            Utils.setDoubleToTextView(eeuu, item?.getvRentabilidad()?.get(3)
                    ?: 0.0, "%,.3f")

            val jap = vi.findViewById<TextView>(R.id.rentafija_jap)
            val value = item?.getvRentabilidad()?.get(4) ?: 0.0
            Utils.setDoubleToTextView(jap, value, "%,.3f")

            return vi
        }

        // Every section header is an empty inflated layout with no data bound to it.
        override fun getSectionView(positionInList: Int, item: RentaFijaItem?, convertView: View?, parent: ViewGroup?): View {
            var vi = convertView

            if (vi == null) {
                val inflater = LayoutInflater.from(context)
                vi = inflater.inflate(R.layout.rentafija_item_header, parent, false)
            }

            return vi!!
        }

        // Only slots flagged for preloading are preloaded; a null slot never is.
        override fun hasToPreload(hueco: UEAdItem?): Boolean {
            return hueco != null && hueco.isPreload
        }

        // Inflates a new view for each call instead of recycling. When the ad loads, the banner is
        // shown and the list is asked to lay out again for the new height. When it fails, the
        // banner is hidden and the slot is removed through hideHueco.
        override fun getHuecoView(positionInList: Int, huecoItem: UEAdItem?, parent: ViewGroup?): View {
            val vi = View.inflate(context, R.layout.dfp_roba_list_item,
                    null)
            val view = vi.findViewById<UEBannerView>(R.id.bannerview)
            AdHelper.getInstance().showAds(view, huecoItem, Utils.isAmazonAdsEnabled(), object : OnBannerViewListener {
                override fun onBannerViewAdLoaded() {
                    view.visibility = View.VISIBLE
                    notifyDataSetChanged()
                }

                override fun onBannerViewAdFailedToLoad(i: Int) {
                    view.visibility = View.GONE
                    hideHueco(huecoItem, parent)
                }
            })

            AdHelper.getInstance().setMaxSize(huecoItem, vi)
            return vi
        }

        // Ad rows are found by their banner child, so views without one are ignored.
        override fun pauseHueco(view: View?) {
            val adView = view?.findViewById<UEBannerView>(R.id.bannerview)
            adView?.pause()
        }

        override fun resumeHueco(view: View?) {
            val adView = view?.findViewById<UEBannerView>(R.id.bannerview)
            adView?.resume()
        }

        /**
         * Activar o desactivar la opcion de poder pulsar sobre alguna de
         * las filas de la tabla.
         *
         * @param position Indice de la fila.
         * @return False, ninguna fila se puede pulsar.
         */
        override fun isEnabled(position: Int): Boolean {
            return false
        }

        // Returns false only when there is no previous item, so only the first item starts a new
        // section and all later items share it.
        override fun isTheSameSection(previous: RentaFijaItem?, current: RentaFijaItem?): Boolean {
            return previous != null
        }
    }

    companion object {
        private const val TASK_PARSER_RENTA = "RentaFijaParser"
        private const val TASK_PARSER_GRAPH = "GraphTaskParser"

        /**
         * Arguments key for the menu item, read in both onAttach and onCreate.
         */
        private val ARG_VIEW_ITEM = "viewitem"

        /**
         * Instance-state keys written in onSaveInstanceState and read in onCreate.
         */
        private val KEY_ABS_ALEMAN = "abs_aleman"
        private val KEY_PER_ALEMAN = "per_aleman"
        private val KEY_GRAPH_TYPE_SELECTED = "graphtypeselected"
        private val KEY_GRAPH_Y_AXIS_GAP = "graphydividergap"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param menuItem Opción de menu que se quiere mostrar.
         * @return A new instance of fragment BolsaRentaFijaFragment.
         */
        @JvmStatic
        fun newInstance(menuItem: MenuItem?): BolsaRentaFijaFragment {
            val fragment = BolsaRentaFijaFragment()
            val args = Bundle()
            args.putParcelable(ARG_VIEW_ITEM, menuItem)
            // 1111: tipo de elemento de Mis Secciones
            args.putBoolean("fromMySection",
                    menuItem != null && menuItem.getElementType() == 1111)
            fragment.arguments = args
            return fragment
        }
    }

}
