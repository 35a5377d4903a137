// Stand-in of React Native (the host that loads these modules): only what this project calls.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);
  void reject(String code, String message);
  void reject(Throwable throwable);
}
