/*
 * Wraps a String-to-String HashMap and parses values only on read. Typed getters return null for
 * an absent key and otherwise parse the stored text, so bad text shows up as an exception when
 * read, not when put.
 */
package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：SDK参数对象
 */

public class MLSDKParams   {

    public Map<String, String> params;

    public MLSDKParams() {
        params = new HashMap<String, String>();
    }

    /**
     * Copies each entry into this object's own map, so later changes to the source map do not show
     * here; a null map gives an empty object.
     */
    public MLSDKParams(Map<String, String> params) {
        this();
        if (params != null) {
            for (String key : params.keySet()) {
                put(key, params.get(key));
            }
        }
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public String getString(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return value == null ? null : Byte.parseByte(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return value == null ? null : Short.parseShort(value);
    }

    public Integer getInt(String key) {
        String value = getString(key);
        // e.g. "12" gives 12, but " 12" or "abc" throws NumberFormatException; the other numeric
        // getters likewise throw on text they cannot parse.
        return value == null ? null : Integer.parseInt(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.parseLong(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return value == null ? null : Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public Boolean getBoolean(String key){
        String value = getString(key);
        // Never throws: only "true" in any letter case gives true, and any other text gives false.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // One key=value per line, in HashMap iteration order, which is unspecified.
        for (String key: params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("\n");
        }
        return sb.toString();
    }


}
