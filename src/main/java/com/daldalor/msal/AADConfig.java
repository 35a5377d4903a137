/*
 * Holds four MSAL settings and serializes them into the JSON configuration file that an MSAL
 * application can be built from. toJSONFile writes the client id, redirect URI and account mode.
 * It adds a single authority of type AAD whose audience is limited to the one given tenant. Any
 * I/O or JSON failure surfaces as an unchecked exception that keeps its cause.
 */
package com.daldalor.msal;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * MSAL's configuration, written to a file that the MSAL application is created from.
 */
public class AADConfig {

  private final String clientId;
  private final String tenant;
  private final String redirectUri;
  private final String accountMode;

  public AADConfig(String clientId, String tenant, String redirectUri, String accountMode) {
    this.clientId = clientId;
    this.tenant = tenant;
    this.redirectUri = redirectUri;
    this.accountMode = accountMode;
  }

  /**
   * Writes the configuration to the app's files folder and returns that file.
   */
  public File toJSONFile(Context context) {
    // Each call uses the same fixed file name, so it overwrites the previous configuration.
    File file = new File(context.getFilesDir(), "msal_config.json");
    try (FileWriter writer = new FileWriter(file)) {
      JSONObject audience = new JSONObject()
        .put("type", "AzureADMyOrg")
        .put("tenant_id", tenant);
      JSONObject authority = new JSONObject()
        .put("type", "AAD")
        .put("audience", audience);
      JSONObject config = new JSONObject()
        .put("client_id", clientId)
        .put("redirect_uri", redirectUri)
        .put("account_mode", accountMode)
        .put("authorities", new JSONArray().put(authority));
      writer.write(config.toString());
    } catch (IOException | JSONException e) {
      // Wrapping keeps the method free of checked exceptions while keeping the original cause.
      throw new IllegalStateException("cannot write the MSAL configuration", e);
    }
    return file;
  }
}
