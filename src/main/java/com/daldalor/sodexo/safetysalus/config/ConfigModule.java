/*
 * Exposes build settings and the device locale to React Native JavaScript as constants.
 * getConstants builds a new map on each call from BuildConfig values and the app context, and
 * getName supplies the module's JavaScript name.
 */
package com.daldalor.sodexo.safetysalus.config;

import com.daldalor.sodexo.safetysalus.BuildConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class ConfigModule extends ReactContextBaseJavaModule {
  private static final String CLASS = "ConfigModule";

  public ConfigModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public Map<String, Object> getConstants() {
    HashMap<String, Object> constants = new HashMap<String, Object>();
    constants.put("ENV", BuildConfig.ENV);
    constants.put("VERSION", BuildConfig.VERSION_NAME);
    constants.put("VERSION_CODE", BuildConfig.VERSION_CODE);
    constants.put("DEBUG", BuildConfig.DEBUG);
    // Locale.toString gives language and country joined by an underscore, such as "en_US".
    constants.put("LOCALE", this.getReactApplicationContext().getResources().getConfiguration().locale.toString());
    // Always reported as false; nothing here inspects the display.
    constants.put("HAS_NOTCH", false);
    return constants;
  }

  @Override
  public String getName() {
    // JavaScript looks the module up under this name.
    return CLASS;
  }
}
