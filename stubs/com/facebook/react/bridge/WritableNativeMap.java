// Stand-in of React Native (the host that loads these modules): only what this project calls.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** Backed by a Java map instead of the native bridge. */
public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public boolean hasKey(String name) { return values.containsKey(name); }
  public String getString(String name) { return (String) values.get(name); }
  public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  public void putString(String key, String value) { values.put(key, value); }
  public void putDouble(String key, double value) { values.put(key, value); }
  public void putArray(String key, ReadableArray value) { values.put(key, value); }

  @Override
  public String toString() { return values.toString(); }
}
