/*
 * Writes a map of String keys to Parcelable values into a Parcel as a key array followed by a
 * Bundle, and readMap reads it back in that order. The two calls must be used as a matched pair on
 * the same parcel data.
 */
package com.mivorio.dev260045.app399342;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class ParcelableMaps {
    private static final String[] EMPTY_KEYS = new String[0];

    public static Map readMap(Parcel parcel, Class<?> clazz) {
        HashMap map = new HashMap();
        if(parcel != null) {
            // Keys come first because writeMap writes them first. The class loader from clazz lets
            // the bundle unparcel the values.
            String[] keys = parcel.createStringArray();
            Bundle bundle = parcel.readBundle(clazz.getClassLoader());
            String[] keyArray = keys;
            int keyCount = keys.length;

            for(int i = 0; i < keyCount; ++i) {
                String key = keyArray[i];
                // Throws ClassCastException if a stored value is not a clazz instance.
                map.put(key, clazz.cast(bundle.getParcelable(key)));
            }
        }

        return map;
    }

    public static void writeMap(Map map, Parcel parcel) {
        if(map != null && map.size() > 0) {
            Bundle bundle = new Bundle();
            Iterator iterator = map.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                bundle.putParcelable((String)entry.getKey(), (Parcelable)entry.getValue());
            }

            Set keySet = map.keySet();
            parcel.writeStringArray((String[])keySet.toArray(new String[keySet.size()]));
            parcel.writeBundle(bundle);
        } else {
            // A null or empty map still writes an empty array and bundle, so a later readMap stays
            // aligned and returns an empty map.
            parcel.writeStringArray(EMPTY_KEYS);
            parcel.writeBundle(Bundle.EMPTY);
        }

    }
}
