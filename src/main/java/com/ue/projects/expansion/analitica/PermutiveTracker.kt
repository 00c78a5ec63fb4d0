/*
 * Builds and holds a single Permutive SDK client and reports page views to it. initPermutive,
 * reached lazily through getPermutive, creates the client only when both consents are granted and
 * the remote config supplies a project id and API key. trackPermutivePageView gathers registration
 * data, merges content, article and user property groups into one EventProperties and keeps the
 * resulting PageTracker for closeTracker. close releases the client and clears the field, so the
 * next tracking call rebuilds it.
 */
package com.ue.projects.expansion.analitica

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.permutive.android.Alias
import com.permutive.android.EventProperties
import com.permutive.android.PageTracker
import com.permutive.android.Permutive
import com.permutive.android.aaid.AaidAliasProvider
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEConfig
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster
import com.ue.projects.framework.ueregistro.UERegistroManager
import java.io.IOException
import java.util.Locale
import java.util.UUID

class PermutiveTracker {

    /**
     * Null until initPermutive succeeds or init is called; tracking reaches it through
     * getPermutive.
     */
    var permutive: Permutive? = null
    private var mPageTracker: PageTracker? = null

    companion object {
        const val TYPE_PREMIUM = "PREMIUM"
        const val TYPE_SIGNED = "SIGNED"
        const val TYPE_FREE = "FREE"
        const val REG_SEXO = "sexo"
        const val DOMAIN = "domain"

        const val USER = "user"
        const val AGE = "age"
        const val GENDER = "gender"
        const val UEHID = "UEHID"
        const val TYPE = "type"

        const val CONTENT = "content"
        const val SECTION = "section"
        const val SUBSECTION1 = "subsection1"

        const val ARTICLE = "article"
        const val KEYWORDS = "keywords"
        const val NEWSID = "newsid"
        const val IAB_TAX = "iab_taxonomy"

        /**
         * Sent as the domain in every content property group.
         */
        const val DOMAIN_URL = "www.news-site.example"

        /**
         * The lazy delegate reads the holder object on first access, so one instance is shared.
         */
        val instance: PermutiveTracker by lazy { HOLDER.INSTANCE }
    }

    private object HOLDER {
        val INSTANCE = PermutiveTracker()
    }

    fun init(perm: Permutive) {
        permutive = perm
    }

    @Throws(IOException::class)
    fun close() {
        permutive?.close()
        permutive = null
    }

    /**
     * Section is set only when the first entry is non-null, and subsection1 only when the second
     * one is too; ["deportes", null] gives domain and section, and an empty array gives domain
     * alone.
     */
    private fun getContentProperties(subsections: Array<String?>): Pair<String, Any> {
        return if (subsections.isNotEmpty() && subsections[0] != null) {
            if (subsections.size == 1 || subsections[1] == null) {
                CONTENT to EventProperties.from(
                    DOMAIN to DOMAIN_URL,
                    SECTION to subsections[0]
                )
            } else {
                CONTENT to EventProperties.from(
                    DOMAIN to DOMAIN_URL,
                    SECTION to subsections[0],
                    SUBSECTION1 to subsections[1]
                )
            }
        } else {
            CONTENT to EventProperties.from(
                DOMAIN to DOMAIN_URL
            )
        }

    }

    private fun getArticleProperties(
        newsId: String?,
        type: String?,
        tags: List<String>,
        iabTaxonomies: List<String>?
    ): Pair<String, Any> {
        // A null id is sent as an empty string.
        val newsIdString = newsId ?: ""

        // The iab_taxonomy key is left out when the list is null or empty, rather than sent empty.
        return if (!iabTaxonomies.isNullOrEmpty()) {
            ARTICLE to EventProperties.from(
                NEWSID to newsIdString,
                KEYWORDS to tags,
                TYPE to type,
                IAB_TAX to iabTaxonomies
            )
        } else {
            ARTICLE to EventProperties.from(
                NEWSID to newsIdString,
                KEYWORDS to tags,
                TYPE to type
            )
        }
    }

    private fun getUserProperties(
        age: Int,
        gender: String?,
        hid: String?,
        userType: String
    ): Pair<String, Any> {
        // Age counts only when positive and gender only when non-empty; age 30 with a null gender
        // takes the third branch and sends age, UEHID and type, while neither yields an empty user
        // group without hid or type.
        return if (age > 0 && !gender.isNullOrEmpty())
            USER to EventProperties.from(
                AGE to age,
                GENDER to gender,
                UEHID to hid,
                TYPE to userType
            )
        else if (!gender.isNullOrEmpty())
            USER to EventProperties.from(GENDER to gender, UEHID to hid, TYPE to userType)
        else if (age > 0)
            USER to EventProperties.from(AGE to age, UEHID to hid, TYPE to userType)
        else
            USER to EventProperties.from()
    }

    fun createPermutive(
        context: Context,
        workspaceId: String,
        apiKey: String,
        identity: String
    ): Permutive {
        // The internal alias carries the device-derived identity; logged-in users also get an MD5
        // of their email and their nil value, with a null nil sent as an empty string.
        val aliases = java.util.ArrayList<Alias>()
        aliases.add(Alias.create("internal", identity))

        if (UERegistroManager.getInstance().isUsuarioLogado(context)) {
            val email =
                UERegistroManager.getInstance().getDatoPersonalUsuario(context, "email")
            val md5Email = Utils.md5(email)

            val nil = UERegistroManager.getInstance().getNilLogin(context)
            aliases.add(Alias.create("email_md5", md5Email))
            aliases.add(Alias.create("nil", nil ?: ""))
        }

        // UUID.fromString throws IllegalArgumentException when either configured value is not in
        // UUID form.
        return Permutive(
            context,
            UUID.fromString(workspaceId),
            UUID.fromString(apiKey),
            listOf(AaidAliasProvider(context)),
            identity,
            aliases

        )
    }

    /**
     * Uses the stored device id hash, falling back to an MD5 of the app's unique UUID when the
     * hash is empty.
     */
    private fun getPermutiveId(): String {
        var deviceIdHash = UECoreApplication.getInstance().deviceIdHash
        if (TextUtils.isEmpty(deviceIdHash)) {
            deviceIdHash = Utils.md5(UECoreApplication.getInstance().uniqueUUID)
        }
        return deviceIdHash
    }

    /**
     * Does nothing once a client exists; a missing consent, an uninitialized master, absent config
     * or an empty id or key leaves permutive null.
     */
    fun initPermutive(context: Context) {
        if (permutive == null
            && UECoreApplication.getInstance().isConsent("361")
            && UECoreApplication.getInstance().isConsent("360")
        ) {
            if (UEMaster.isInitialized() && UEMaster.getMaster(context).getmConfig() != null) {
                val config: UEConfig? = UEMaster.getMaster(context).getmConfig()
                val permutiveConfig = config?.uePermutiveConfig
                if (permutiveConfig != null
                    && !TextUtils.isEmpty(permutiveConfig.apiKey)
                    && !TextUtils.isEmpty(permutiveConfig.projectId)
                ) {
                    val workspaceID = permutiveConfig.projectId
                    val apiKey = permutiveConfig.apiKey

                    // Checked again so both values can be passed as non-null String.
                    if (workspaceID != null && apiKey != null) {
                        val permutive = createPermutive(
                            context,
                            workspaceID,
                            apiKey,
                            getPermutiveId()
                        )
                        init(permutive)
                    }
                }
            }
        }
    }

    fun getPermutive(context: Context): Permutive? {
        if (permutive == null) {
            initPermutive(context)
        }
        return permutive
    }

    fun trackPermutivePageView(context: Context?, cmsItem: CMSItem, subsections: Array<String?>) {
        if (context == null) {
            return
        }
        // Tag ids become the keywords list.
        val tags: MutableList<String> = ArrayList()
        cmsItem.tags?.forEach { tag ->
            tags.add(tag.idTag)
        }

        // Premium items come first; otherwise any access type other than empty or "default" is
        // upper-cased, so "registered" becomes "REGISTERED"; everything else is FREE.
        val type = when {
            cmsItem.isPremium -> TYPE_PREMIUM
            !TextUtils.isEmpty(cmsItem.accessType) && !TextUtils.equals(
                cmsItem.accessType,
                "default"
            ) -> cmsItem.accessType!!.uppercase(
                Locale.ROOT
            )
            else -> TYPE_FREE
        }
        trackPermutivePageView(
            context, subsections, cmsItem.id, cmsItem.titulo, cmsItem.link, type, tags, cmsItem.iabTaxonomies)
    }

    fun trackPermutivePageView(
        context: Context?,
        subsections: Array<String?>,
        newsId: String?,
        title: String?,
        link: String?,
        type: String?,
        tags: List<String> = ArrayList(),
        iabTaxonomies: List<String>? = null
    ) {
        // Defaults for anonymous users, which getUserProperties turns into an empty user group.
        var age = 0
        var gender: String? = ""
        var hashId: String? = ""
        if (UERegistroManager.getInstance().isUsuarioLogado(context)) {
            val edadLogin = UERegistroManager.getInstance().getEdadLogin(context)

            // A missing or non-numeric age such as "abc" becomes 0, so no age is sent.
            age = try {
                if (!edadLogin.isNullOrEmpty()) {
                    edadLogin.toInt()
                } else {
                    0
                }
            } catch (ex: NumberFormatException) {
                0
            }

            gender = UERegistroManager.getInstance().getDatoPersonalUsuario(context,
                REG_SEXO
            )
            hashId = UERegistroManager.getInstance().getDatoPersonalUsuario(context,
                "hid"
            )
        }

        // getPermutive may create the client here, so the first page view after consent can be the
        // one that initializes it.
        if (context != null && getPermutive(context) != null) {
            // Purchase or web premium ranks first, then a logged-in user counts as SIGNED, and
            // anyone else as FREE.
            val adapterTypeUser = if (PurchaseManager.get(context).isPremium || UERegistroManager.getInstance().isPremiumWeb(context)) {
                TYPE_PREMIUM
            } else if (UERegistroManager.getInstance().isUsuarioLogado(context)) {
                TYPE_SIGNED
            } else {
                TYPE_FREE
            }

            // Each page view replaces mPageTracker; a null link falls back to the site's home URL,
            // and that same URL is passed as the last argument.
            mPageTracker = getPermutive(context)?.trackPage(
                EventProperties.from(
                    getContentProperties(subsections),
                    getArticleProperties(newsId, type, tags, iabTaxonomies),
                    getUserProperties(age, gender, hashId, adapterTypeUser)
                ),
                title,
                Uri.parse(link ?: "https://www.news-site.example/"),
                Uri.parse("https://www.news-site.example/")
            )
        }
    }

    /**
     * Closes the tracker from the most recent page view, if there is one.
     */
    fun closeTracker(){
        mPageTracker?.let {
            it.close()
        }
    }
}
