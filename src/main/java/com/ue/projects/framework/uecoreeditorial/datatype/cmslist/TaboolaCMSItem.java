package com.ue.projects.framework.uecoreeditorial.datatype.cmslist;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

/**
 * Cell of an article detail where the recommendation widget goes.
 */
public class TaboolaCMSItem extends CMSCell {

    public TaboolaCMSItem() {
    }
}
