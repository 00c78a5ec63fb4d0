/*
 * Lists the user's saved news and lets them be removed one by one by swiping left, or all at once,
 * with an undo on a snackbar. Removed items are not deleted from the database straight away. They
 * wait in tempListRemove and are deleted for good when the next removal starts, when the list
 * reloads or when the fragment is destroyed, so undo only has to put them back into mList and the
 * adapter. SAvedNewsTask loads the list, and its result rebuilds the adapter, the ad slots and the
 * sticky view. Analytics are sent on resume and Compass tracking is stopped on pause.
 */
package com.ue.projects.expansion.fragments.savednews

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.MainContainerActivity
import com.ue.projects.expansion.analitica.CompassTracker
import com.ue.projects.expansion.asyncs.savednews.SAvedNewsTask
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias
import com.ue.projects.expansion.dfp.AdHelper
import com.ue.projects.expansion.holders.portadillas.SavedNewsViewHolder
import com.ue.projects.expansion.utils.IStickyManager
import com.ue.projects.expansion.utils.StickyManager
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.expansion.utils.customEXStyle
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecmsparser.datatypes.CMSList
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment
import com.ue.projects.framework.uemenu.datatypes.MenuItem

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Fragmento para las noticias guardadas del usuario
 */
class SavedNewsFragment : UEBaseFragment() {

    companion object {

        private const val ARG_VIEW_ITEM = "viewitem"

        /**
         * View type codes returned by SavedNewsAdapter.getItemViewType and handed to
         * SavedNewsViewHolder.onCreate.
         */
        const val NEWS_TYPE = 0
        const val ALBUM_TYPE = 1
        const val OPINION_TYPE = 2
        const val SECTION_TYPE = 3

        @JvmStatic
        fun newInstance(item: MenuItem?) : SavedNewsFragment = SavedNewsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VIEW_ITEM, item)
            }
        }
    }

    //Views
    private var container: View? = null
    private var recycler: RecyclerView? = null
    private var emptyView: View? = null
    private var lbRemoveAll: TextView? = null
    private var viewEmptyDesc: TextView? = null

    /**
     * Items taken off the screen but not yet deleted from the database. Every new removal, every
     * reload and onDestroy first flush it through removeFromDatabase, so it only ever holds the
     * items of the latest removal.
     */
    private val tempListRemove: ArrayList<CMSItem> = ArrayList()

    private var mAdapter: SavedNewsAdapter? = null
    private var mList: CMSList? = null
    private var snackbar: Snackbar? = null
    private var swipeHelper: ItemTouchHelper? = null

    //DFP
    private var mStickyManager: IStickyManager? = null
    /**
     * Ad slots fetched in populate and given to the sticky manager as fixed positions.
     */
    private var mListHuecos: List<UEAdItem> = ArrayList()
    private var mSavedNewsAsync: SAvedNewsTask? = null
    private var mOnFavListener: SavedNewsViewHolder.OnSavedNewsListener? = null

    private var menuItem: MenuItem? = null

    /**
     * Reload used by the base class and by onActivityResult; it flushes pending deletions before
     * loading.
     */
    override fun refreshDataChildren() {
        launchSavedNewsAsync()
    }

    override fun getLayoutToLoad(): Int = R.layout.fragment_saved_news

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Views
        this.container = view.findViewById(R.id.saved_news__container)
        this.recycler = view.findViewById(R.id.saved_news__rw__items)
        this.emptyView = view.findViewById(R.id.saved_news__empty_state)
        this.lbRemoveAll = view.findViewById(R.id.saved_news__lb__remove_all)
        this.viewEmptyDesc = view.findViewById(R.id.view_empty__lb__desc)

        configEmptyView()

        // The list is loaded on every view creation, after the empty-state text is set so that
        // text is ready if nothing comes back.
        launchSavedNewsAsync()

        // The host activity is the listener handed to every adapter that populate builds.
        mOnFavListener = activity as MainContainerActivity?

        //Swipe to delete cell
        addSwipeAttach()

        // -1 is the value that removeElements and restoreListSaved read as "every item" rather
        // than as a row position.
        this.lbRemoveAll?.setOnClickListener { removeElements(-1) }
    }

    private fun configEmptyView() {
        this.viewEmptyDesc?.let {
            it.text = Html.fromHtml(getString(R.string.saved_empty_desc), 0)
        }
    }

    /**
     * Stops the Compass tracking that sendAnalytic starts in onResume.
     */
    override fun onPause() {
        val context = context
        CompassTracker.stopTracking(context)
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (this.arguments != null) {
            // The menu item is read from the arguments only once, but the activity is told about
            // the section on every attach.
            if (this.menuItem == null) {
                this.menuItem = this.arguments?.getParcelable(ARG_VIEW_ITEM)
            }
            (activity as MainContainerActivity?)?.onSectionAttached(this.menuItem)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 2 reloads the list; any other code leaves it as it is.
        if (resultCode == 2) {
            refreshDataChildren()
        }
    }

    private fun addSwipeAttach() {

        // swipeWidth turns the screen width into dp and back into px, so it is about the screen
        // width in pixels. For example, 1080 px at density 3.0 gives 360 dp and then 1080 px
        // again, a third being 360 px. Nothing is set up without a context.
        this.context?.let { ctx ->

            val swipeWidth = getDp((resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt())

            val icon = ContextCompat.getDrawable(ctx, R.drawable.ic_saved_delete)

            // Drag directions are 0, so rows are never dragged and only left swipes are handled.
            this.swipeHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean = true

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The swiped row's adapter position goes to removeElements, which takes the
                    // item out of mList and notifies the adapter.
                    removeElements(viewHolder.absoluteAdapterPosition)
                }

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {

                    // Si el movimiento ha llegado a un tercio de la pantalla
                    if (abs(dX) < swipeWidth / 3) {
                        // Below a third of swipeWidth the background is gray, and beyond it red.
                        // With swipeWidth 1080, a 300 px drag stays gray and a 400 px drag turns
                        // red.
                        c.drawColor(Color.GRAY)
                    } else if (abs(dX) > swipeWidth / 3) {
                        c.drawColor(ContextCompat.getColor(ctx, android.R.color.holo_red_light))
                    }

                    //Miramos el margen que tiene la vista para colocar el icono en la posicion de las vistas
                    val margin = resources.getDimension(R.dimen.text_margin).roundToInt()

                    //Calculamos el margen para la altura
                    val iconTop = (viewHolder.itemView.height - (icon?.intrinsicHeight ?: 0)) / 2
                    //Calculamos margin Left
                    val iconLeft = viewHolder.itemView.width - (icon?.intrinsicWidth ?: 0) - margin

                    // The icon is centred vertically in the row and set against its right edge,
                    // less the text margin. A 200 px row, a 48 px icon, a 1080 px width and a 32
                    // px margin give top = row top + 76 and left = 1000.
                    icon?.bounds = Rect(
                        iconLeft,
                        viewHolder.itemView.top + iconTop,
                        iconLeft + (icon?.intrinsicWidth ?: 0),
                        viewHolder.itemView.top + iconTop + (icon?.intrinsicHeight ?: 0))

                    // dX is negative during a left swipe, so the icon shows only then.
                    if (dX < 0) { //Ocultamos el icono si la animacion es hacia la derecha
                        icon?.draw(c)
                    }

                    // The base call moves the row itself by dX, after the background and icon are
                    // drawn.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            })

            swipeHelper?.attachToRecyclerView(recycler)
        }
    }

    private fun removeElements(pos: Int) {

        // The previous removal becomes final here, so undo only covers the latest one. Swiping row
        // 2 and then row 5 deletes the row-2 item from the database, and undo brings back only the
        // row-5 item.
        if (tempListRemove.isNotEmpty()) {
            removeFromDatabase(tempListRemove)
        }

        // A row is removed only if mList has an item at pos. The item goes into tempListRemove
        // before leaving the list, so undo can put it back.
        if (pos >= 0) {
            mList?.get(pos)?.let { item ->
                tempListRemove.add(item)
                mList?.listItems?.removeAt(pos)
                mAdapter?.notifyItemRemoved(pos)
            }

        } else {
            // Remove-all moves every item into the pending list. It was just flushed, so its size
            // equals the number of rows taken out, and that is the range given to the adapter.
            mList?.listItems?.let { listItems ->
                if (listItems.isNotEmpty()) {
                    tempListRemove.addAll(listItems)
                    mList?.clear()
                    mAdapter?.notifyItemRangeRemoved(0, tempListRemove.size)
                }
            }
        }

        // The empty state and the remove-all label swap visibility depending on whether anything
        // is left; a null list counts as empty.
        if (mList?.cmsListItems.isNullOrEmpty()) {
            emptyView?.visibility = View.VISIBLE
            lbRemoveAll?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            lbRemoveAll?.visibility = View.VISIBLE
        }

        showDeletedSnackbar(pos)
    }

    /**
     * Mostrar snackbar indicando que se ha borrado
     */
    private fun showDeletedSnackbar(pos: Int) {
        // Nothing is shown until onViewCreated has found the container view.
        container?.let { container ->

            @StringRes val res = if (tempListRemove.size > 1) {
                R.string.news_saved_delete
            } else {
                R.string.news_single_saved_delete
            }

            // Any earlier snackbar is dismissed. The plural message is used when more than one
            // item is pending.
            snackbar?.dismiss()

            snackbar = Snackbar.make(container, getString(res), Snackbar.LENGTH_LONG)
                .apply {

                    // Undo gets the same pos, so restoreListSaved knows whether to reinsert one
                    // row or the whole list.
                    setAction(R.string.undo) { viewElement ->
                        restoreListSaved(pos, viewElement)
                    }

                    // The anchor makes the snackbar appear above navbar_view.
                    setAnchorView(R.id.navbar_view)

                    // The style depends on whether a sticky view is loaded, checked through
                    // getStickyManager.
                    customEXStyle(isStickyShowed())

                }.also {
                    it.show()
                }
        }
    }

    /**
     * Comprueba la existencia de alguna vista superior (sticky) que se esté mostrando.
     */
    private fun isStickyShowed(): Boolean =  getStickyManager()?.isStickyLoaded() == true

    /**
     * Restaurar lista en el adapter
     */
    private fun restoreListSaved(pos: Int, viewElement: View) {

        // A negative pos means remove-all, so the items go back from index 0; otherwise they go
        // back at their old row.
        mList?.addAll(if (pos < 0) 0 else pos, tempListRemove)

        // After a remove-all undo the pending list is emptied whole. After a single undo only the
        // item now at pos leaves it; for example, undoing a swipe on row 3 reinserts the item at 3
        // and leaves nothing to delete.
        if (pos < 0) {
            mAdapter?.notifyItemRangeInserted(0, tempListRemove.size)
            tempListRemove.clear()
        } else {
            mAdapter?.notifyItemInserted(pos)
            mList?.get(pos)?.let { item ->
                tempListRemove.remove(item)
            }
        }

        // viewElement is the clicked undo action, which is hidden; the empty state goes and
        // remove-all returns.
        viewElement.visibility = View.GONE
        emptyView?.visibility = View.GONE
        lbRemoveAll?.visibility = View.VISIBLE
    }

    /**
     * Borrar de la base de datos las noticias borrada por el usuario
     */
    private fun removeFromDatabase(elements: ArrayList<CMSItem>) {
        // The favourites database is opened only for this delete and closed right after.
        DatabaseNoticias(activity)
            .apply { open() }
            .also {
                // A copy is passed, so clearing tempListRemove below does not touch the list the
                // delete received.
                DatabaseNoticias.deleteFavoritosList(it, ArrayList(elements))
                it.close()
            }

        // Clearing here is what makes a flushed item unreachable by a later undo.
        tempListRemove.clear()
    }

    override fun onDestroy() {
        // Pending removals become final when the fragment is destroyed, and the snackbar with its
        // undo is dismissed.
        removeFromDatabase(tempListRemove)
        snackbar?.dismiss()
        super.onDestroy()
    }

    /**
     * Launch noticias guardadas
     */
    private fun launchSavedNewsAsync() {

        // Any running load is cancelled before a new one starts.
        mSavedNewsAsync?.cancel(true)

        // Pending removals are deleted before reloading, so they do not come back.
        if (tempListRemove.isNotEmpty()) {
            // The snackbar goes too, since its undo would refer to items now deleted.
            removeFromDatabase(tempListRemove)
            snackbar?.dismiss()
        }

        mSavedNewsAsync = SAvedNewsTask(object : SAvedNewsTask.SavedTaskListener {
            override fun onPostExecute(result: CMSList?) {

                // The result is used only while the fragment is added and the result has items.
                // Otherwise the empty state is shown and mList keeps its old value.
                if (isAdded && !result?.cmsListItems.isNullOrEmpty()) {

                    mList = result
                    populate()

                    emptyView?.visibility = View.GONE
                    lbRemoveAll?.visibility = View.VISIBLE

                } else {
                    emptyView?.visibility = View.VISIBLE
                    lbRemoveAll?.visibility = View.GONE
                }
            }
        }).apply {
            executeOnExecutor(context)
        }

    }

    /**
     * Devuelve una instancia de IStickyManager por referencia [IStickyManager]
     */
    private fun getStickyManager(): IStickyManager? {
        // Created lazily from the fragment's root view, so this needs the view to exist.
        if (this.mStickyManager == null) {
            this.mStickyManager = StickyManager.newInstance(view)
        }

        return this.mStickyManager
    }

    private fun populate() {
        // Each load builds a new adapter over the loaded list instead of updating the old one.
        this.mAdapter = SavedNewsAdapter(mList?.cmsListItems, mOnFavListener)
        this.recycler?.adapter = mAdapter

        // Ad slots are looked up by the menu item's id, ad model and web URL; with no menu item
        // all three are null.
        this.mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(context, menuItem?.id, menuItem?.adModel, menuItem?.urlWeb)
        // The sticky manager gets the ad positions before loadSticky is called.
        getStickyManager()?.let {
            it.setFixedPosition(mListHuecos)
            it.loadSticky()
        }

    }

    /**
     * Enviar analytic
     */
    override fun onResume() {
        super.onResume()
        sendAnalytic()
    }

    /**
     * Enviar Analytic
     */
    private fun sendAnalytic() {
        // Nothing is sent without a menu item from the arguments.
        if (menuItem != null) {
            UEAnalitica.sendAnalyticPageView(context, Utils.getAnalyticsSections(this.menuItem?.idAnalitica), null, "especial", false, false, null, null)

            // An empty web URL falls back to a fixed site URL, so Compass always gets a page to
            // track.
            val newUrl = if (!TextUtils.isEmpty(menuItem?.getUrlWeb())) menuItem?.getUrlWeb() else "http://www.news-site.example"
            if (!TextUtils.isEmpty(newUrl)) {
                CompassTracker.trackNewPage(activity, newUrl)
            }
        }
    }

    /**
     * Converts dp to pixels with the current display metrics, rounded to the nearest pixel.
     */
    private fun getDp(dp: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).roundToInt()

}
