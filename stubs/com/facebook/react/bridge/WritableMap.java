// Stand-in of React Native (the host that loads these modules): only what this project calls.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);
  void putDouble(String key, double value);
  void putArray(String key, ReadableArray value);
}
