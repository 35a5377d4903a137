package com.daldalor;

import com.facebook.react.bridge.Promise;

/**
 * The JavaScript side of a promise: keeps the first outcome, as React Native does.
 */
public class RecordingPromise implements Promise {

  public boolean settled;
  public Object value;
  public String code;
  public String message;

  @Override
  public void resolve(Object value) {
    if (!settled) {
      settled = true;
      this.value = value;
    }
  }

  @Override
  public void reject(String code, String message) {
    if (!settled) {
      settled = true;
      this.code = code;
      this.message = message;
    }
  }

  @Override
  public void reject(Throwable throwable) {
    reject(throwable.getClass().getSimpleName(), throwable.getMessage());
  }

  @Override
  public String toString() {
    return !settled ? "pending" : code == null ? "resolve " + value : "reject " + code + ": " + message;
  }
}
