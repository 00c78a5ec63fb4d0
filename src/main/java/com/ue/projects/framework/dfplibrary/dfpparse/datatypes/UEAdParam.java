package com.ue.projects.framework.dfplibrary.dfpparse.datatypes;

/** One targeting key/value of an ad slot (from the slot's "params" object). */
public class UEAdParam {

    private final String key;
    private final String value;

    public UEAdParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
