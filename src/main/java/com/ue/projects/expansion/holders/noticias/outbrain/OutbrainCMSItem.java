/*
 * Wraps a list of Outbrain recommendations in a CMS cell, so they can sit among the other cells.
 * The view holder reads the list through getCmsItems and draws one row per entry. The nested
 * listener interface is how the holder reports item and logo clicks.
 */
package com.ue.projects.expansion.holders.noticias.outbrain;

import android.view.View;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

import java.util.ArrayList;

public class OutbrainCMSItem extends CMSCell {
    public static final String OUTBRAIN_PRIVACY_POLICY_URL = "http://www.outbrain.com/what-is/default/en-mobile";

    /**
     * Stays null until a list is set or added, so readers such as the view holder must check for
     * null.
     */
    private ArrayList<OBRecommendation> recommendationItems = null;

    public OutbrainCMSItem(){

    }
    public OutbrainCMSItem(ArrayList<OBRecommendation> cmsItems) {
        this.recommendationItems = cmsItems;
    }

    public ArrayList<OBRecommendation> getCmsItems() {
        return recommendationItems;
    }

    public void setCmsItems(ArrayList<OBRecommendation> cmsItems) {
        this.recommendationItems = cmsItems;
    }

    public void addCmsItems(ArrayList<OBRecommendation> cmsItems) {
        addCmsItems(0, cmsItems);
    }

    public void removeAllItems() {
        if (this.recommendationItems != null) {
            this.recommendationItems.clear();
        }
    }

    /**
     * Inserts at index, which must lie between 0 and the current size, or addAll throws. A null
     * argument changes nothing. If no list exists yet, one is created and index is forced to 0, so
     * addCmsItems(5, three items) on an empty cell ends with just those three.
     */
    public void addCmsItems(int index, ArrayList<OBRecommendation> cmsItems) {
        if (cmsItems != null) {
            if (this.recommendationItems == null) {
                this.recommendationItems = new ArrayList<>(cmsItems.size());
                index = 0;
            }

            this.recommendationItems.addAll(index, cmsItems);
        }
    }

    public interface OnOutbrainItemClickListener{
        void onOutbrainItemClickListener(View view, String title, String url);
        void onOutbrainTitleClickListener(View view, String url);
    }
}
