package com.ue.projects.framework.uecoreeditorial.datatype.cmslist;

import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;

/**
 * Last element of a CMS list that continues with another section: shown as a progress row
 * (BlankViewHolder) that loads the next section when reached.
 */
public class BlankElement extends CMSItem {

    public BlankElement() {
        type = "blank";
    }
}
