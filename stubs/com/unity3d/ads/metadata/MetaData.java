// Stand-in for Unity Ads' metadata: values set and committed are kept.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;

public class MetaData {
    static final HashMap<String, Object> committed = new HashMap<>();
    private final HashMap<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    /**
     * Only copies the values into the static map, whereas Unity Ads passes them to its SDK.
     */
    public void commit() {
        committed.putAll(values);
    }
}
