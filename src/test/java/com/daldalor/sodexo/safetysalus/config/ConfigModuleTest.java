/*
 * Checks that the config module exposes build details and the device locale as constants. The
 * fr-rFR qualifier is set before the module is created.
 */
package com.daldalor.sodexo.safetysalus.config;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigModuleTest {

  @Test
  public void constantsOfTheBuildAndTheLocale() {
    // This is Android's resource qualifier form, and the LOCALE constant reports it as
    // language_COUNTRY.
    RuntimeEnvironment.setQualifiers("fr-rFR");
    NativeModule module = new ConfigPackage()
      .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);

    assertEquals("ConfigModule", module.getName());
    Map<String, Object> constants = ((ConfigModule) module).getConstants();
    assertEquals("release", constants.get("ENV"));
    assertEquals("2.0.2", constants.get("VERSION"));
    assertEquals(13, constants.get("VERSION_CODE"));
    assertEquals(false, constants.get("DEBUG"));
    assertEquals("fr_FR", constants.get("LOCALE"));
    // The plain Robolectric device is expected to report no notch.
    assertEquals(false, constants.get("HAS_NOTCH"));
  }
}
