/*
 * React Native hands its application context to both factory methods here; each
 * createNativeModules call builds a new DaldalorAdalModule bound to that context, while
 * createViewManagers returns an empty list.
 */
package com.daldalor.adal;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers DaldalorAdalModule with React Native. The package adds no views.
 */
public class DaldalorAdalPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so adding or removing modules on it throws
        // UnsupportedOperationException.
        return Arrays.asList(new NativeModule[] {
            new DaldalorAdalModule(reactContext)
        });
    }
}
