// Stand-in for MSAL's IAuthenticationResult (Microsoft sign-in is not rebuilt here; see
// PublicClientApplication): the account and its access token.
package com.microsoft.identity.client;

import androidx.annotation.NonNull;

public interface IAuthenticationResult {
    @NonNull
    String getAccessToken();

    @NonNull
    IAccount getAccount();
}
