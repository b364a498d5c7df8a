/*
 * Converts between flat maps and JSONObjects, writing integer keys as their decimal strings. Each
 * method swallows exceptions and returns whatever it built so far, so a failure partway through
 * yields a partial or empty result rather than an error.
 */
package com.tencent.gatherer.core.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON 转化工具包
 *
 */
public class JsonMapUtil {

  public static JSONObject toJsonFromIntMap(Map<Integer, Integer> map) {
    JSONObject jsonObject = new JSONObject();
    try {
      for (int id : map.keySet()) {
        // putOpt skips entries whose value is null, so null map values are dropped from the JSON.
        jsonObject.putOpt(String.valueOf(id), map.get(id));
      }
    } catch (Exception e) {
    }

    return jsonObject;
  }

  public static JSONObject toJsonFromStringMap(Map<String, String> map) {
    JSONObject jsonObject = new JSONObject();
    try {
      for (String id : map.keySet()) {
        jsonObject.putOpt(id, map.get(id));
      }
    } catch (Exception e) {
    }

    return jsonObject;
  }

  public static Map<Integer, Integer> toIntMapFromJson(JSONObject obj) {
    Map<Integer, Integer> map = new HashMap<>();

    try {
      // JSONObject.NULL.equals is also true for a plain null, so both a null obj and the JSON null
      // sentinel give the empty map.
      if (JSONObject.NULL.equals(obj)) {
        return map;
      }

      Iterator<String> it = obj.keys();

      while (it.hasNext()) {
        String key = it.next();
        // optInt gives 0 for values that are not numeric; a key that is not a decimal integer
        // makes Integer.valueOf throw, ending the loop with only the entries read so far.
        int value = obj.optInt(key);
        map.put(Integer.valueOf(key), value);
      }
    } catch (Exception e) {
    }

    return map;
  }

  public static Map<String, String> toStringMapFromJson(JSONObject obj) {
    Map<String, String> map = new HashMap<>();

    try {
      if (JSONObject.NULL.equals(obj)) {
        return map;
      }

      Iterator<String> it = obj.keys();
      while (it.hasNext()) {
        String key = it.next();
        // optString returns non-string values in string form, so every value ends up as text.
        String value = obj.optString(key);
        map.put(key, value);
      }
    } catch (Exception e) {
    }

    return map;
  }
}
