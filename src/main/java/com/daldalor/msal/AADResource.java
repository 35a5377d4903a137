package com.daldalor.msal;

/**
 * The resources a token can be asked for; assureToken takes them by these names.
 */
public enum AADResource {
  graph,
  server
}
