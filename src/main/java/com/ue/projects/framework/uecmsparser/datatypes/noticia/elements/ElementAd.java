/*
 * Ad slot in a body; the parser keeps "ad" elements only when built with useAtomosAds.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia.elements;

public class ElementAd extends ParagraphElement {

    private String adId;

    public ElementAd() {
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
