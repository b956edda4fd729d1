package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.SplashScreen;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adacore.utils.ADAKey;

/** Jobs 1 and 3: the start reaches the login screen; signing in with user@domain and password. */
public class LoginTest extends AppTest {

    static LoginActivity startToLogin() {
        return follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginActivity.class);
    }

    static void signIn(LoginActivity login, String user, String password) {
        login.findViewById(R.id.btn_login_toggle).performClick();
        ((EditText) login.findViewById(R.id.edit_text_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void signInOpensMain() {
        LoginActivity login = startToLogin();
        signIn(login, "somchai@acme.example", "somchai123");
        follow(login, MainActivity.class);
        assertNull(login.getSharedPreferences(ADAKey.KEY_PREFERENCE, Context.MODE_PRIVATE).getString(ADAKey.PASSWORD, null));
    }

    @Test
    public void wrongPasswordUnknownDomainAndEmptyFieldsShowTheirMessages() {
        LoginActivity login = startToLogin();
        TextView error = login.findViewById(R.id.text_login_error);

        signIn(login, "somchai@acme.example", "wrong");
        waitUntil("the wrong-password message", () -> error.getText().toString().equals("Invalid username or password"));

        signIn(login, "somchai@nowhere.example", "somchai123");
        waitUntil("the unknown-domain message", () -> error.getText().toString().equals("Invalid user domain"));

        signIn(login, "", "");
        assertEquals(login.getString(R.string.text_user_id_password), error.getText().toString());
    }

    @Test
    public void aNameWithoutDomainAfterAFailedSignInStopsAtItsMessage() {
        LoginActivity login = startToLogin();
        TextView error = login.findViewById(R.id.text_login_error);
        signIn(login, "somchai@acme.example", "wrong");
        waitUntil("the wrong-password message", () -> error.getText().toString().equals("Invalid username or password"));

        signIn(login, "somchai", "somchai123");
        assertEquals(login.getString(R.string.text_user_incorrect), error.getText().toString());
        long end = System.currentTimeMillis() + 2000;
        waitUntil("two seconds", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
