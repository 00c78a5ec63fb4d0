/*
 * Builds a vertical list of Outbrain recommendation rows inside one recycler cell. The factory
 * inflates the cell layout and the private constructor looks up the container, title and logo
 * views. On each bind the container is emptied and one row is inflated per recommendation. Each
 * row gets its text, an image loaded by Picasso and a click handler that hands the resolved link
 * to the caller's listener. recycleHolder empties the container again so rows don't outlive the
 * cell.
 */
package com.ue.projects.expansion.holders.noticias.outbrain;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

import java.util.ArrayList;

public class OutbrainCMSItemViewHolder extends UEViewHolder {
    private LinearLayout mOutbrainContainer;
    private TextView mTitle;
    private View mOutbrainTitle;

    /**
     * Any of the three lookups may return null if the layout lacks that id, which is why the bind
     * code checks each one before use.
     */
    private OutbrainCMSItemViewHolder(View itemView){
        super(itemView);
        this.mOutbrainContainer = itemView.findViewById(R.id.noticia_detail_outbrain_cell_container);
        this.mTitle = itemView.findViewById(R.id.noticia_detail_outbrain_cell_title);
        this.mOutbrainTitle = itemView.findViewById(R.id.noticia_detail_outbrain_cell_logo);
    }

    /**
     * The view is inflated against parent with attachToRoot false, so the RecyclerView can attach
     * it later while the parent's layout params still apply.
     */
    public static RecyclerView.ViewHolder onCreateViewHolderOutbrainCMSItem(ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.noticia_detail_outbrain_cell, parent, false);
        return new OutbrainCMSItemViewHolder(view);
    }

    @Override
    public void recycleHolder(){
        if (mOutbrainContainer != null) {
            mOutbrainContainer.removeAllViews();
        }
    }

    /**
     * The cell is cast to OutbrainCMSItem without a check, so only cells of that type may be bound
     * here. A null listener just makes clicks do nothing.
     */
    public void onBindViewHolderOutbrainCMSItems(CMSCell cell, final OutbrainCMSItem.OnOutbrainItemClickListener listener){
        final OutbrainCMSItem cmsItem = (OutbrainCMSItem) cell;
        if (mOutbrainTitle != null) {
            mOutbrainTitle.setVisibility(View.VISIBLE);
            // The logo always opens the privacy-policy URL held in OutbrainCMSItem rather than a
            // link from the recommendations.
            mOutbrainTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOutbrainTitleClickListener(mOutbrainTitle,
                                OutbrainCMSItem.OUTBRAIN_PRIVACY_POLICY_URL);
                    }
                }
            });
        }

        if(mOutbrainContainer != null){
            // Views from an earlier bind are dropped first; otherwise rebinding a recycled holder
            // would add a second set of rows under the first.
            mOutbrainContainer.removeAllViews();

            if(cmsItem != null && cmsItem.getCmsItems() != null && cmsItem.getCmsItems().size() > 0){
                ArrayList<OBRecommendation> recommendation = cmsItem.getCmsItems();
                if(recommendation != null && recommendation.size() > 0){
                    mOutbrainContainer.setVisibility(View.VISIBLE);
                    if (mTitle != null) {
                        mTitle.setVisibility(View.VISIBLE);
                    }
                    int size = recommendation.size();
                    for(int i = 0; i< size; i++){
                        final OBRecommendation rec = recommendation.get(i);
                        final String title = rec.getContent();
                        final String text = rec.getAuthor();
                        String time = rec.getSourceName();

                        final View itemView = LayoutInflater.from(mOutbrainContainer.getContext())
                                .inflate(R.layout.noticia_detail_outbrain_cell_item, null);
                        final TextView titleText = itemView.findViewById(R.id.outbrain_item_title_text);
                        titleText.setText(Html.fromHtml(title));
                        // Author and separator are hidden together, so an entry with no author
                        // shows no stray divider before the section name.
                        if(!TextUtils.isEmpty(text)){
                            final TextView textText = itemView.findViewById(R.id.outbrain_item_author_text);
                            textText.setText(Html.fromHtml(text));
                        } else {
                            itemView.findViewById(R.id.outbrain_item_author_text)
                                    .setVisibility(View.GONE);
                            itemView.findViewById(R.id.outbrain_item_author_separator)
                                    .setVisibility(View.GONE);
                        }
                        // The source name fills the section text view and is hidden on its own
                        // when empty.
                        if(!TextUtils.isEmpty(time)){
                            final TextView timeText = itemView.findViewById(R.id.outbrain_item_section_text);
                            timeText.setText(Html.fromHtml(time));
                        } else {
                            itemView.findViewById(R.id.outbrain_item_section_text)
                                    .setVisibility(View.GONE);
                        }

                        final ImageView outbrainImage = itemView.findViewById(R.id.outbrain_item_image);
                        // Width 800 with height 0 makes Picasso scale the height to keep the
                        // aspect ratio. The placeholder shows while loading, and an entry with an
                        // empty thumbnail URL keeps the layout's own image.
                        if(!TextUtils.isEmpty(rec.getThumbnail().getUrl())) {
                            Picasso.get().load(rec.getThumbnail().getUrl()).resize(800,0).placeholder(R.drawable.load_drawable).into(outbrainImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    //image loaded
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed load hides the image so the row doesn't show a
                                    // broken or placeholder picture.
                                    outbrainImage.setVisibility(View.GONE);
                                }
                            });
                        }

                        // The link is resolved through the SDK only when the row is tapped, and is
                        // passed on with the row's raw title.
                        itemView.setOnClickListener( (view) -> {
                            String url = Outbrain.getUrl(rec);
                            if(listener != null){
                                listener.onOutbrainItemClickListener(itemView, title, url);
                            }
                        });

                        mOutbrainContainer.addView(itemView);

                    }
                }
            } else {
                // A null cell or an empty list hides the container, title and logo. The logo was made visible
                // above, so it has to be hidden again here.
                mOutbrainContainer.setVisibility(View.GONE);
                if (mTitle != null) {
                    mTitle.setVisibility(View.GONE);
                }
                if (mOutbrainTitle != null) {
                    mOutbrainTitle.setVisibility(View.GONE);
                }
            }
        }
    }

}
