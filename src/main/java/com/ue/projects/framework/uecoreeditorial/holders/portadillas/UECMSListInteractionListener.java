package com.ue.projects.framework.uecoreeditorial.holders.portadillas;

import android.view.View;

import com.ue.projects.framework.uecoreeditorial.datatype.BlogItem;
import com.ue.projects.framework.uemenu.datatypes.SectionLink;
import com.ue.projects.framework.uemenu.datatypes.StoriesWidget;

/**
 * Clicks on the rows of a CMS list (given to the holders when they are bound).
 */
public interface UECMSListInteractionListener {

    void onNoticiaClick(int position, View view);

    void onAlbumClick(int position, View view);

    void onOpinionClick(int position, View view);

    void onPremiumWidgetItemClick(View button);

    void onBlogWidgetItemClick(BlogItem blogItem);

    void onFlexWidgetItemClick(String itemUrl);

    View onCreateViewStoriesWidget(StoriesWidget storiesWidget);

    void onSectionLinkClick(SectionLink sectionLink);
}
