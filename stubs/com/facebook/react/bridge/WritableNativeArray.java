// Stand-in of React Native (the host that loads these modules): only what this project calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** Backed by a Java list instead of the native bridge. */
public class WritableNativeArray implements WritableArray {
  private final List<String> values = new ArrayList<>();

  public int size() { return values.size(); }
  public String getString(int index) { return values.get(index); }
  public void pushString(String value) { values.add(value); }

  @Override
  public String toString() { return values.toString(); }
}
