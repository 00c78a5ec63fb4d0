/*
 * Shows one cover image whose address comes from a JSON request built from the menu item passed in
 * the arguments, and offers it for sharing from the action bar. onCreate reads the menu item and
 * any saved cover element. onViewCreated shows the progress view, registers the share menu, and
 * then either fetches the JSON or goes straight to populate when a saved element exists. populate
 * loads the image and switches between the progress, content and error views, enabling sharing
 * only after the image has loaded. The host activity must implement OnTodayCoverListener, or
 * onAttach throws.
 */
package com.ue.projects.expansion.fragments

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle

import com.android.volley.VolleyError
import com.ue.projects.expansion.R
import com.ue.projects.expansion.analitica.Analitica
import com.ue.projects.expansion.datatypes.TodayCoverElement
import com.ue.projects.expansion.fragments.dialog.ShareTodayCoverFragmentDialog
import com.ue.projects.expansion.interfaces.ImageListener
import com.ue.projects.expansion.parser.ParseUtils
import com.ue.projects.expansion.utils.UEImageLoader
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.ueconnectivity.VolleyConnection
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyJSONObjectConnectionListener
import com.ue.projects.framework.uecoreeditorial.UECoreManager
import com.ue.projects.framework.uemenu.datatypes.MenuItem

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class TodayCoverFragment : BaseFragment() {
    private var mImageView: ImageView? = null
    private var progressView: View? = null
    private var errorView: View? = null
    private var contentView: LinearLayout? = null
    private var mListener: OnTodayCoverListener? = null
    private var mMenuItem: MenuItem? = null
    private var mTodayCoverElement: TodayCoverElement? = null
    private var menuShareActionItem: android.view.MenuItem? = null
    /**
     * Remembers the wanted share visibility, because refreshShareActionButton can run before
     * onCreateMenu has created the menu item; onCreateMenu applies this value once the item
     * exists.
     */
    private var shareActionVisible = false

    /**
     * Page-view tracking runs once per fragment, but tracked is only set when analytics tags
     * exist. While the tags are null, each call repeats the GfK impression and sends no page view.
     */
    public override fun analiticaStart() {
        if (activity != null && !tracked) {
            val tipo = Utils.getAnaliticaTags(mMenuItem)
            val analyticInterface = UECoreManager.getInstance().analyticInterface
            mMenuItem?.let { analyticInterface?.trackGfkImpression(it.actionType) }
            tipo?.let {
                Analitica.sendAnalyticPageView(
                    activity,
                    it,
                    null,
                    null,
                    null,
                    null,
                    "especial",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false
                )
                tracked = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMenuItem = arguments?.getParcelable("menu_item")
        // A restored cover element lets onViewCreated skip the network request and populate
        // directly.
        mTodayCoverElement = savedInstanceState?.getParcelable(KEY_MARCA_COVER_ITEM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_today_cover, container, false)
        mImageView = view.findViewById(R.id.marca_portada_hoy_imagen)
        progressView = view.findViewById(R.id.marca_portada_hoy_progress)
        errorView = view.findViewById(R.id.marca_portada_hoy_error)
        contentView = view.findViewById(R.id.marca_portada_hoy_content)

        // The click is guarded against rapid repeats and then handed to the host activity.
        mImageView?.setOnClickListener {
            Utils.preventMultiClick(view)

            mListener?.onTodayCoverImageClick(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showProgress()

        activity?.let {
            // Tying the provider to viewLifecycleOwner at RESUMED adds the share menu only while
            // the view is resumed and removes it when the view is destroyed.
            it.addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_share, menu)
                    val item = menu.findItem(R.id.action_share)
                    menuShareActionItem = item
                    item.isVisible = shareActionVisible
                    val icon = item.icon
                    if (icon != null) {
                        // The icon is tinted black through a wrapped drawable. mutate keeps the
                        // tint from reaching other users of the same drawable resource. Without a
                        // context, the method returns before the icon is reassigned.
                        val wrapper = DrawableCompat.wrap(icon)
                        icon.mutate()
                        val ctx = context ?: return
                        DrawableCompat.setTint(wrapper, ContextCompat.getColor(ctx, R.color.black))
                        item.icon = icon
                    }
                }

                override fun onMenuItemSelected(menuItem: android.view.MenuItem): Boolean {
                    return if (menuItem.itemId == R.id.action_share) {
                        shareCoverPage()
                        true
                    } else {
                        false
                    }
                }
            }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }

        activity?.actionBar?.elevation = resources.getDimension(R.dimen.action_bar_default_elevation)
        // With no restored element the cover is fetched; otherwise the existing URL is shown
        // again.
        if (mTodayCoverElement == null) {
            launchGetTodayCover()
        } else {
            populate()
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is OnTodayCoverListener) {
            mListener = activity
            // onAttach runs before onCreate, so on the first attach mMenuItem is still null and is
            // read here so the host receives it.
            if (mMenuItem == null && arguments != null) {
                mMenuItem = arguments?.getParcelable("menu_item")
            }
            mListener?.onTodayCoverAttached(mMenuItem)
        } else {
            // Any host that does not implement the listener fails at attach time rather than on a
            // later click.
            throw ClassCastException("$activity must implement OnTodayCoverListener")
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    private fun refreshShareActionButton(visible: Boolean) {
        shareActionVisible = visible
        menuShareActionItem?.isVisible = visible
    }

    /**
     * A dialog opens only when no share dialog is already attached and the image holds a
     * BitmapDrawable with a non-null bitmap. In every other case the tap does nothing.
     */
    private fun shareCoverPage() {
        // Only a new dialog is shown; nothing happens while one is already attached
        val shareFragmentDialog =
            if (childFragmentManager.findFragmentByTag(TAG_SHARE_FRAGMENT) == null) {
                mImageView?.drawable?.let {
                    if (it is BitmapDrawable) {
                        it.bitmap?.let { bitmap ->
                            ShareTodayCoverFragmentDialog.newInstance(bitmap)
                        }
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        shareFragmentDialog?.show(childFragmentManager, TAG_SHARE_FRAGMENT)
    }

    private fun populate() {
        // Sharing stays hidden until the image has actually loaded, so there is always a bitmap to
        // share.
        refreshShareActionButton(false)
        this@TodayCoverFragment.mTodayCoverElement?.let {
            if (!it.url.isNullOrEmpty()) {
                UEImageLoader.loadImage(
                    this@TodayCoverFragment.context,
                    mTodayCoverElement?.url ?: "",
                    mImageView,
                    object : ImageListener {
                        override fun onSuccess() {
                            // The success callback may arrive after the fragment has been removed;
                            // isAdded stops view and menu updates in that case.
                            if (isAdded) {
                                showContent()
                                refreshShareActionButton(true)
                            }
                        }

                        override fun onError() {
                            showError()
                            refreshShareActionButton(false)
                        }
                    }
                )
            } else {
                // An element whose URL is null or empty counts as an error, not as an empty image.
                showError()
            }
        } ?: showError()
        // Analytics is attempted after every populate, whatever the load outcome.
        analiticaStart()
    }

    private fun showProgress() {
        // The three state helpers differ only in which view is passed first to the shared
        // visibility utility.
        com.ue.projects.framework.uecoreeditorial.utils.Utils.changeVisibility(context, progressView, contentView, errorView)
    }

    private fun showError() {
        com.ue.projects.framework.uecoreeditorial.utils.Utils.changeVisibility(context, errorView, progressView, contentView)
    }

    private fun showContent() {
        com.ue.projects.framework.uecoreeditorial.utils.Utils.changeVisibility(context, contentView, errorView, progressView)
    }

    // API CALLS -------------------------------------------------
    private fun launchGetTodayCover() {
        showProgress()
        // Without a context the request is not made and the progress view stays visible.
        val ctx = context ?: return

        // A missing menu item or JSON URL makes the request use an empty address.
        VolleyConnection.getInstance(ctx).createJSONObjectGetRequest(
            mMenuItem?.urlJSON ?: "",
            true,
            null,
            object :
                VolleyJSONObjectConnectionListener {
                override fun onSuccess(response: JSONObject) {
                    // A response without "url" produces an element with an empty URL, which
                    // populate turns into the error view.
                    mTodayCoverElement = TodayCoverElement(ParseUtils.optString(response, "url") ?: "")
                    // The element is stored even when the fragment is no longer added; populate
                    // runs only while it is attached.
                    if (isAdded) populate()
                }

                override fun onError(error: VolleyError) {
                    showError()
                }
            }
        )
    }

    /**
     * The host uses this to receive image clicks and to learn which menu item the fragment was
     * created for.
     */
    interface OnTodayCoverListener {
        fun onTodayCoverImageClick(view: View)
        fun onTodayCoverAttached(menuItem: MenuItem?)
    }

    companion object {
        /**
         * Bundle key under which onCreate looks for a saved cover element.
         */
        private const val KEY_MARCA_COVER_ITEM = "key_marca_portada_item"
        private const val TAG_SHARE_FRAGMENT = "tag_share_fragment"

        /**
         * Puts the menu item under "menu_item", the key that onCreate and onAttach both read back.
         */
        @JvmStatic
        fun newInstance(menuItem: MenuItem?): TodayCoverFragment {
            val fragment = TodayCoverFragment()
            val args = Bundle()
            args.putParcelable("menu_item", menuItem)
            fragment.arguments = args
            return fragment
        }
    }
}
