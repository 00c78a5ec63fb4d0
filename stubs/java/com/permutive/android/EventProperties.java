// Stand-in for the Permutive SDK (not served by any registry here): only the members this app calls. Nothing is tracked or sent.
package com.permutive.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class EventProperties {
    private final Map<String, Object> values;

    private EventProperties(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    @SafeVarargs
    public static EventProperties from(Pair<String, ?>... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, ?> p : pairs) {
            map.put(p.getFirst(), p.getSecond());
        }
        return new EventProperties(map);
    }
}
