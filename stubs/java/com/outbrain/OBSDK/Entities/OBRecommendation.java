// Stand-in for the Outbrain SDK (not served by any registry here): only the members this app calls.
package com.outbrain.OBSDK.Entities;

public interface OBRecommendation {
    String getContent();

    String getAuthor();

    String getSourceName();

    OBThumbnail getThumbnail();
}
