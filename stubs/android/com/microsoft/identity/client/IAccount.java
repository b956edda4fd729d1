// Stand-in for MSAL's IAccount (Microsoft sign-in is not rebuilt here; see
// PublicClientApplication): the one signed-in account.
package com.microsoft.identity.client;

import androidx.annotation.NonNull;

public interface IAccount {
    @NonNull
    String getId();

    @NonNull
    String getUsername();
}
