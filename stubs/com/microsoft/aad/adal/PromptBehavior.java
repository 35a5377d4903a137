// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

/** How the sign-in page prompts. */
public enum PromptBehavior {
    Auto
}
