// Stand-in for MSAL's IPublicClientApplication (Microsoft sign-in is not rebuilt here; see
// PublicClientApplication): only its nested creation listener.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {
    interface ISingleAccountApplicationCreatedListener {
        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
