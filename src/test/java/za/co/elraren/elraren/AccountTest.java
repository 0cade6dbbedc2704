/*
 * Drives the login, create-account, forgot-password, change-password and My Account screens under
 * Robolectric by typing into fields, clicking buttons, and checking toasts, started intents and
 * the stored user. Helpers wrap the common steps: login fills and submits LoginActivity, create
 * fills and submits an account form, go checks the next started intent's target and opens it, and
 * assertSignedIn checks the stored user and then expects a restart from SplashActivity. Toasts are
 * awaited rather than read at once, since replies arrive after the click returns.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import za.co.elraren.elraren.activities.*;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.SaveSharedPreference;

/** Log-in, account creation, password reset and My Account against the backend stand-in. */
public class AccountTest extends AppTest {
    /**
     * Application context, used to read and write SaveSharedPreference and the settings repo
     * outside any activity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, so no key events or input filters are involved.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits until the most recent toast's text equals s.
     */
    private static void toast(String s) throws Exception {
        await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String unique() {
        // Gives a fresh address on each call, "u" plus the first 8 characters of a random UUID, so
        // created accounts don't collide with each other or with earlier runs.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static <T extends Activity> T go(Class<T> type) throws Exception {
        Intent i = next();
        // Fails the test when the started screen is not the expected one.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return open(i);
    }

    private void assertSignedIn(Activity a, String email, String name) throws Exception {
        // Waits for the submitting screen to finish before reading preferences, then checks email,
        // name and the last_notification_id setting, and that SplashActivity starts next.
        await(a::isFinishing);
        assertEquals(email, SaveSharedPreference.getUserName(ctx));
        assertEquals(name, SaveSharedPreference.getName(ctx));
        assertEquals("12", new AppSystemSettingsRepo(ctx).getSetting("last_notification_id"));
        go(SplashActivity.class);
    }

    private static LoginActivity login(String email, String password) throws Exception {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.emailTxt, email);
        type(a, R.id.passwordTxt, password);
        click(a, R.id.loginBtn);
        return a;
    }

    private static Activity create(Activity a, String name, String email) {
        type(a, R.id.nameTxt, name);
        type(a, R.id.emailTxt, email);
        type(a, R.id.passwordTxt, "pw");
        click(a, R.id.createBtn);
        return a;
    }

    @Test
    public void loginStoresUserAndRestartsFromSplash() throws Exception {
        assertSignedIn(login("thandi@example.com", "secret1"), "thandi@example.com", "Thandi");
    }

    @Test
    public void loginChecksInOrder() throws Exception {
        // A 2-character email fails the length check first, so no request is sent and the loading
        // GIF stays hidden.
        LoginActivity a = login("ab", "secret1");
        toast("Enter Email");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.offersLoadingImage).getVisibility());
        login("thandi@example.com", "");
        toast("Enter a password");
        // An unknown email clears both fields; a wrong password, below, clears only the password
        // and leaves nobody signed in.
        a = login("nobody@example.com", "secret1");
        toast("INCORRECT EMAIL");
        assertEquals("", text(a, R.id.emailTxt) + text(a, R.id.passwordTxt));
        a = login("thandi@example.com", "wrong");
        toast("INCORRECT PASSWORD");
        assertEquals("thandi@example.com", text(a, R.id.emailTxt));
        assertEquals("", text(a, R.id.passwordTxt));
        assertFalse(a.isFinishing());
        assertEquals("", SaveSharedPreference.getUserName(ctx));
    }

    @Test
    public void createAccountSignsInAndRejectsTakenEmail() throws Exception {
        // The create button on the login screen must lead to CreateAccountActivity.
        click(open(LoginActivity.class), R.id.createBtn);
        String email = unique();
        assertSignedIn(create(go(CreateAccountActivity.class), "Lerato", email), email, "Lerato");
        // Logging in with the new email and the "pw" password set by create shows the account now
        // exists.
        await(login(email, "pw")::isFinishing);
        // An email that is already registered must produce the toast and keep the screen open.
        Activity a = create(open(CreateAccountActivity.class), "X", "thandi@example.com");
        toast("THAT EMAIL IN USE ALREADY");
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotPasswordChecksThenReturnsToLogin() throws Exception {
        click(open(LoginActivity.class), R.id.forgotBtn);
        ForgotPasswordActivity a = go(ForgotPasswordActivity.class);
        type(a, R.id.emailTxt, "ab");
        click(a, R.id.loginBtn);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.offersLoadingImage).getVisibility());
        // The short email is rejected with no toast, no loading GIF and no started activity.
        assertNull(next());
        assertNull(ShadowToast.getTextOfLatestToast());
        type(a, R.id.emailTxt, "nobody@example.com");
        click(a, R.id.loginBtn);
        toast("INVALID EMAIL");
        assertFalse(a.isFinishing());
        type(a, R.id.emailTxt, "thandi@example.com");
        click(a, R.id.loginBtn);
        await(a::isFinishing);
        go(LoginActivity.class);
    }

    @Test
    public void changePasswordFromMyAccountReturnsToLogin() throws Exception {
        // Change password needs a stored user, so one is written before My Account opens.
        SaveSharedPreference.setUserName(ctx, "thandi@example.com");
        Activity account = open(UpdateAccountActivity.class);
        click(account, R.id.forgotBtn);
        assertTrue(account.isFinishing());
        ChangePasswordActivity a = go(ChangePasswordActivity.class);
        type(a, R.id.emailTxt, "thandi@example.com");
        click(a, R.id.loginBtn);
        await(a::isFinishing);
        go(LoginActivity.class);
    }

    @Test
    public void myAccountSendsLoggedOutUserToLogin() throws Exception {
        // Nothing in this test signs a user in, so UpdateAccountActivity finishes at once and
        // starts LoginActivity.
        Activity a = open(UpdateAccountActivity.class);
        assertTrue(a.isFinishing());
        go(LoginActivity.class);
    }

    @Test
    public void myAccountShowsUserAndChecksUpdates() throws Exception {
        String email = unique(), renamed = unique();
        assertSignedIn(create(open(CreateAccountActivity.class), "Lerato", email), email, "Lerato");
        DashboardActivity d = go(DashboardActivity.class);
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        UpdateAccountActivity a = go(UpdateAccountActivity.class);
        assertEquals(email, text(a, R.id.emailTxt));
        assertEquals("Lerato", text(a, R.id.nameTxt));
        // Each row holds email, name and expected toast; the rows show email length is checked
        // before name, then email format, then whether the address is taken.
        String[][] steps = {{"ab", "N", "Enter Email"}, {renamed, "", "Enter your name"},
                {"abc@", "N", "Invalid Email"}, {"sipho@example.com", "N", "THAT EMAIL IN USE ALREADY"}};
        for (String[] s : steps) {
            type(a, R.id.emailTxt, s[0]);
            type(a, R.id.nameTxt, s[1]);
            click(a, R.id.updateBtn);
            toast(s[2]);
        }
        // Pointing the stored user name at an unknown account makes the update fail with INCORRECT
        // EMAIL, so the update identifies the account by the stored name, not the email field.
        SaveSharedPreference.setUserName(ctx, unique());
        type(a, R.id.emailTxt, renamed);
        click(a, R.id.updateBtn);
        toast("INCORRECT EMAIL");
        // With the real user restored the update goes through; it must store both the new email
        // and the new name, then restart from SplashActivity.
        SaveSharedPreference.setUserName(ctx, email);
        type(a, R.id.nameTxt, "Lerato M");
        click(a, R.id.updateBtn);
        await(a::isFinishing);
        assertEquals(renamed, SaveSharedPreference.getUserName(ctx));
        assertEquals("Lerato M", SaveSharedPreference.getName(ctx));
        go(SplashActivity.class);
    }
}
