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
  public synchronized void resolve(Object value) {
    if (!settled) {
      settled = true;
      this.value = value;
      notifyAll();
    }
  }

  @Override
  public synchronized void reject(String code, String message) {
    if (!settled) {
      settled = true;
      this.code = code;
      this.message = message;
      notifyAll();
    }
  }

  /** Waits up to five seconds for an outcome that another thread gives. */
  public synchronized RecordingPromise await() throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!settled && System.currentTimeMillis() < end) {
      wait(100);
    }
    return this;
  }

  @Override
  public void reject(Throwable throwable) {
    reject(throwable.getClass().getSimpleName(), throwable.getMessage());
  }

  @Override
  public synchronized String toString() {
    return !settled ? "pending" : code == null ? "resolve " + value : "reject " + code + ": " + message;
  }
}
