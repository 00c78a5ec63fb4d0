package com.ue.projects.framework.uecmsparser.datatypes.multimedia

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell

/**
 * One multimedia resource of a CMS item (image or video), keyed by [id] in CMSItem.getMultimedia().
 */
open class Multimedia : CMSCell() {
    open var id: String? = null
    open var title: String? = null
    open var author: String? = null

    companion object {
        /** hasIcon value of an image that shows no icon over it. */
        val DEFAULT_HASICON_NONE: String = "none"
    }
}
