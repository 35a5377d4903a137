// Stand-in of React Native (the host that loads these modules): only what this project calls.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
