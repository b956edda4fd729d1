// Stand-in for MSAL's PublicClientApplication (Microsoft sign-in can't be reached here; the
// sign-in service is not rebuilt). It signs in ONE account set for runs and tests: the e-mail in
// the system property "msal.account" (unset: signIn reports onError "no account"). The account
// is remembered in the context's SharedPreferences (MSAL's single-account cache entry) until
// signOut, and its access token is "msal:" + that e-mail, which the stand-in server's
// rest/user/signIn-with-token accepts. Callbacks arrive on the main thread.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.microsoft.identity.client.exception.MsalException;

public class PublicClientApplication {
    static final String CACHE = "com.microsoft.identity.client.single_account_credential_cache";
    static final String CURRENT_ACCOUNT = CACHE + ".current_account";

    private PublicClientApplication() {
    }

    public static void createSingleAccountPublicClientApplication(@NonNull Context context, int configFileResourceId,
            @NonNull final IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        final SingleAccount application = new SingleAccount(context.getApplicationContext());
        post(new Runnable() {
            public void run() {
                listener.onCreated(application);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class SingleAccount implements ISingleAccountPublicClientApplication {
        private final SharedPreferences cache;

        SingleAccount(Context context) {
            cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        }

        private Account current() {
            String email = cache.getString(CURRENT_ACCOUNT, null);
            return email == null ? null : new Account(email);
        }

        public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
            final Account account = current();
            post(new Runnable() {
                public void run() {
                    callback.onAccountLoaded(account);
                }
            });
        }

        public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
            final String email = System.getProperty("msal.account");
            if (email == null || email.isEmpty()) {
                post(new Runnable() {
                    public void run() {
                        callback.onError(new MsalException("no_account", "no account"));
                    }
                });
                return;
            }
            cache.edit().putString(CURRENT_ACCOUNT, email).commit();
            post(new Runnable() {
                public void run() {
                    callback.onSuccess(new Account(email));
                }
            });
        }

        public void signOut(final SignOutCallback callback) {
            cache.edit().remove(CURRENT_ACCOUNT).commit();
            post(new Runnable() {
                public void run() {
                    callback.onSignOut();
                }
            });
        }

        public void acquireTokenSilentAsync(String[] scopes, String authority, final SilentAuthenticationCallback callback) {
            final Account account = current();
            post(new Runnable() {
                public void run() {
                    if (account == null) {
                        callback.onError(new MsalException("no_current_account", "no current account"));
                    } else {
                        callback.onSuccess(account);
                    }
                }
            });
        }
    }

    /** The signed-in account, which is also its own authentication result. */
    private static final class Account implements IAccount, IAuthenticationResult {
        private final String email;

        Account(String email) {
            this.email = email;
        }

        public String getId() {
            return email;
        }

        public String getUsername() {
            return email;
        }

        public String getAccessToken() {
            return "msal:" + email;
        }

        public IAccount getAccount() {
            return this;
        }
    }
}
