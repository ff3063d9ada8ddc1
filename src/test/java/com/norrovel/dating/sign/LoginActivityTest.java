/*
 * Exercises the login screen against the stub backend. Each test starts a fresh backend with the
 * account ann and opens LoginActivity, then changes that account's state, name or password in the
 * store to drive a particular server answer. Results are read from the error text view, dialogs,
 * toasts, the cache, the started service intent and the records the store keeps. The static login
 * helper is shared with LoginActivityAriesTest.
 */
package com.norrovel.dating.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.TestSupport;
import com.norrovel.dating.basic.feedback.FeedbackActivity;
import com.norrovel.dating.basic.main.MainActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.sign.activity.ForgotPasswordActivity;
import com.norrovel.dating.sign.activity.LoginActivity;
import com.norrovel.dating.sign.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.backend.Store;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubBackend backend;
    private Store.Account account;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        account = backend.store.addAccount("ann", "ann@example.com", "secret1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Types both fields and presses Log In. */
    public static void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Uses the shared click helper rather than performClick directly.
        TestSupport.click(login.findViewById(R.id.bt_login));
    }

    private String error() {
        TextView error = login.findViewById(R.id.tv_error);
        // Null while the error view is hidden, so callers can wait for a message to appear.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** The dialog holding this view, once it shows. */
    private static Dialog waitForDialog(int viewId) {
        // Waits until the latest dialog is showing and holds the view, since several dialogs can
        // appear in one test.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginFromSplashSavesTheUserStartsChatAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnLogin).performClick();
        login = TestSupport.openNext(splash, LoginActivity.class);
        View button = login.findViewById(R.id.bt_login);
        EditText user = login.findViewById(R.id.et_user_name);
        EditText password = login.findViewById(R.id.et_password);
        // The button stays unclickable until both fields have text.
        assertFalse(button.isClickable());
        user.setText("ann@example.com");
        assertFalse(button.isClickable());
        password.setText("secret1");
        assertTrue(button.isClickable());

        // The eye icon toggles masking: the first click shows the password, the second hides it
        // again.
        TestSupport.click(login.findViewById(R.id.iv_password_see));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        TestSupport.click(login.findViewById(R.id.iv_password_see));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        TestSupport.click(button);
        TestSupport.waitFor(() -> App.getCurrentUser() != null);
        assertEquals("secret1", App.getCurrentUser().getPassword());
        assertEquals(account.session_id, App.getCurrentUser().getSession_id());
        // The username is remembered in the cache, the password is not.
        ACache cache = ACache.get(login);
        assertEquals("ann@example.com", cache.getAsString("acache_user_name"));
        assertNull(cache.getAsString("acache_pass_word"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.norrovel.dating.message.service.IMConnectionService", service.getComponent().getClassName());
        // A successful login starts the chat service with the LOGIN start type.
        assertEquals("LOGIN", service.getStringExtra("EXTRA_START_LOGIN_SERVICE_TYPE"));
        TestSupport.openNext(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void fieldChecksAndClearButtons() {
        login(login, "", "secret1");
        assertEquals(login.getString(R.string.tips_username_request), error());
        login(login, "ann", "");
        assertEquals(login.getString(R.string.tips_password_request), error());
        // "12345" has five characters, too short.
        login(login, "ann", "12345");
        assertEquals(login.getString(R.string.tips_password_less), error());
        // This password has 31 characters, over the maximum.
        login(login, "ann", "1234567890123456789012345678901");
        assertEquals(login.getString(R.string.tips_password_too_long), error());
        // After a failed check the button is no longer clickable.
        assertFalse(login.findViewById(R.id.bt_login).isClickable());

        TestSupport.click(login.findViewById(R.id.iv_password_clear));
        TestSupport.click(login.findViewById(R.id.iv_username_clear));
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        // With the fields empty the clear and show-password icons are hidden.
        assertEquals(View.GONE, login.findViewById(R.id.iv_username_clear).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_password_see).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndNoNetworkToasts() {
        login(login, "ann", "wrong12");
        TestSupport.waitFor(() -> error() != null);
        // The server's own message is shown in the error view.
        assertEquals("Wrong username or password.", error());

        // With the backend down the request fails and a toast replaces the inline error.
        backend.stop();
        login(login, "ann", "secret1");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledAccountIsRestoredAndLoggedIn() {
        // A disabled account gets a reactivation dialog; accepting it makes the store set the
        // account back to active and the login completes.
        account.state = "disabled";
        login(login, "ann", "secret1");
        Dialog dialog = waitForDialog(R.id.tvAlertMsg);
        assertEquals(login.getString(R.string.reactive_dialog_tips_account),
                ((TextView) dialog.findViewById(R.id.tvAlertMsg)).getText().toString());
        dialog.findViewById(R.id.btnAlertPos).performClick();
        TestSupport.waitFor(() -> App.getCurrentUser() != null);
        assertEquals("active", account.state);
        TestSupport.openNext(login, MainActivity.class);
    }

    @Test
    public void renamedAccountPutsTheNewNameInTheField() {
        // On a renamed account the dialog names the new username, and accepting puts it in the
        // username field.
        account.renamedTo = "ann2";
        login(login, "ann", "secret1");
        Dialog dialog = waitForDialog(R.id.tvAlertMsg);
        assertEquals(login.getString(R.string.tips_change_username_successful, "ann2"),
                ((TextView) dialog.findViewById(R.id.tvAlertMsg)).getText().toString());
        dialog.findViewById(R.id.btnAlertPos).performClick();
        assertEquals("ann2", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
    }

    @Test
    public void accountErrorsShowTheAccountDialogWhoseFeedbackSends() {
        // Account state "error" shows a titled dialog, dismissed with its OK button.
        account.state = "error";
        login(login, "ann", "secret1");
        Dialog dialog = waitForDialog(R.id.tvTitle);
        assertEquals(login.getString(R.string.tips_account_error),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        account.state = "suspended";
        // For a suspended account the title is the server's suspension reason.
        account.suspendReason = "Suspended for spam.";
        login(login, "ann", "secret1");
        Dialog suspended = waitForDialog(R.id.tvTitle);
        assertEquals("Suspended for spam.", ((TextView) suspended.findViewById(R.id.tvTitle)).getText().toString());
        // Choosing feedback closes the dialog and opens the feedback screen.
        suspended.findViewById(R.id.send_feedback_tv).performClick();
        assertFalse(suspended.isShowing());

        FeedbackActivity feedback = TestSupport.openNext(login, FeedbackActivity.class);
        TextView error = feedback.findViewById(R.id.tv_error);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("Why was I suspended?");
        feedback.findViewById(R.id.bt_send).performClick();
        // Sending without an e-mail is refused with the e-mail prompt.
        assertEquals(feedback.getString(R.string.tips_email_request), error.getText().toString());
        ((EditText) feedback.findViewById(R.id.et_email)).setText("ann@example.com");
        feedback.findViewById(R.id.bt_send).performClick();
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.tips_feedback_sent), ShadowToast.getTextOfLatestToast());
        // The store records the sent feedback with its e-mail, topic and content.
        assertEquals("ann@example.com", backend.store.feedbacks.get(0).get("email"));
        assertEquals("1", backend.store.feedbacks.get(0).get("topic"));
        assertEquals("Why was I suspended?", backend.store.feedbacks.get(0).get("content"));
    }

    @Test
    public void forgotPasswordAcceptsAKnownEmailOnly() {
        TestSupport.click(login.findViewById(R.id.tv_forgot));
        ForgotPasswordActivity forgot = TestSupport.openNext(login, ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.et_email);
        TextView error = forgot.findViewById(R.id.tv_error);
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.bt_send).performClick();
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // An unknown address shows the server's message and keeps the screen open.
        assertEquals("No account uses this e-mail address.", error.getText().toString());

        // Uppercase letters still match the account, and the store records the lowercase address.
        email.setText("ANN@example.com");
        forgot.findViewById(R.id.bt_send).performClick();
        TestSupport.waitFor(forgot::isFinishing);
        assertEquals("ann@example.com", backend.store.passwordResets.get(0));
        assertEquals(forgot.getString(R.string.tips_reset_password_sent), ShadowToast.getTextOfLatestToast());
    }
}
