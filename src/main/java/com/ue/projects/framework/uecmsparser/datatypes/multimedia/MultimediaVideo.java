/*
 * Video variant of Multimedia, created by the parser for entries whose type is "video" in any
 * letter case. It holds provider, category, tag, option and address strings copied as read, plus
 * an advertising flag.
 */
package com.ue.projects.framework.uecmsparser.datatypes.multimedia;

public class MultimediaVideo extends Multimedia {

    private String provider;
    private String videoProvider;
    private String categoria;
    private String videoTags;
    private String origin;
    private String videoOptions;
    private String externalUrl;
    private String url;
    /** Kotlin callers write this field directly ({@code video.publicidad = ...}) and read {@code isPublicidad}. */
    public Boolean publicidad = true;

    public MultimediaVideo() {
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getVideoProvider() {
        return videoProvider;
    }

    public void setVideoProvider(String videoProvider) {
        this.videoProvider = videoProvider;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getVideoTags() {
        return videoTags;
    }

    public void setVideoTags(String videoTags) {
        this.videoTags = videoTags;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getVideoOptions() {
        return videoOptions;
    }

    public void setVideoOptions(String videoOptions) {
        this.videoOptions = videoOptions;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns TRUE in place of a null field, so callers always get a non-null value.
     */
    public Boolean isPublicidad() {
        return publicidad != null ? publicidad : Boolean.TRUE;
    }
}
