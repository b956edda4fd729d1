// Stand-in for MSAL's AuthenticationCallback (Microsoft sign-in is not rebuilt here; see
// PublicClientApplication).
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
