/*
 * Runs the splash's Facebook sign-in against a stub backend. setUp registers a Facebook account
 * and builds a fresh splash, and each test links or changes a backend account before calling
 * TestSupport.facebookLogin and waiting for the asynchronous result. The tests cover a linked
 * account logging in with its GPS position and picture, the refused, failing and cancelled logins,
 * and the login-conflict notice that shows only once. tearDown stops the backend after every test.
 */
package com.norrovel.dating.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.facebook.AccessToken;
import com.norrovel.dating.TestSupport;
import com.norrovel.dating.basic.main.MainActivity;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.sign.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Store;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashFacebookTest {
    /**
     * The stub server and its store; tests change Store records in place to alter what the next
     * login receives.
     */
    private StubBackend backend;
    /**
     * Facebook account shared by every test; its first name and gender are set in setUp so the
     * login has profile data to copy.
     */
    private Store.FacebookAccount facebook;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        facebook = backend.store.addFacebookAccount("fay@example.com", "fbsecret");
        facebook.first_name = "Fay";
        facebook.gender = "female";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registeredFacebookAccountLogsInWithItsPositionAndUploadsItsPicture() throws Exception {
        // The profile picture is served by the stub backend, so the upload after login can fetch
        // it.
        facebook.picture = backend.serve("fb/fay.png", TestSupport.png(300, 300));
        Store.Account account = backend.store.addAccount("fay", "fay@example.com", "secret1");
        // Linking by facebook_id makes this a registered account, so the login goes to Main rather
        // than to registration.
        account.facebook_id = facebook.id;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(-97.75);
        // The last GPS fix the splash reads; the login sends it as "latitude,longitude", which the
        // store keeps in last_position.
        shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        TestSupport.facebookLogin(splash, "fay@example.com", "fbsecret");
        // The login finishes asynchronously, so the test polls until a current user is saved.
        TestSupport.waitFor(() -> App.getCurrentUser() != null);
        assertEquals(facebook.token, App.getCurrentUser().getFacebookToken());
        assertEquals("Fay", FacebookBean.getInstance().getName());
        assertEquals("fay@example.com", FacebookBean.getInstance().getEmail());
        assertEquals("30.25,-97.75", account.last_position);
        TestSupport.openNext(splash, MainActivity.class);
        // After Main opens, the test waits until the account holds exactly one picture.
        TestSupport.waitFor(() -> account.pictures.size() == 1);
        // No progress is left up on the finished splash once the upload ends.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof CustomProgressDialog && dialog.isShowing()));
    }

    @Test
    public void disabledAccountOtherErrorsFailureAndCancel() throws Exception {
        Store.Account account = backend.store.addAccount("fay", "fay@example.com", "secret1");
        account.facebook_id = facebook.id;
        account.state = "disabled";
        TestSupport.facebookLogin(splash, "fay@example.com", "fbsecret");
        // A disabled account shows the dialog with the restore-account view, and the Facebook
        // access token is cleared.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvRestoreAccount) != null);
        assertNull(AccessToken.getCurrentAccessToken());

        account.state = "suspended";
        account.suspendReason = "Suspended for spam.";
        TestSupport.facebookLogin(splash, "fay@example.com", "fbsecret");
        // For a suspended account the toast shows the backend's suspend reason word for word.
        TestSupport.waitFor(() -> "Suspended for spam.".equals(ShadowToast.getTextOfLatestToast()));

        account.state = "active";
        // With the account active again, the cached environment is pointed at another address, so
        // the login request fails and the generic Facebook-failure toast appears.
        ACache.get(splash).put("mason_env", "http://127.0.0.1:9/");
        TestSupport.facebookLogin(splash, "fay@example.com", "fbsecret");
        TestSupport.waitFor(() -> splash.getString(R.string.tips_facebook_login_failed).equals(ShadowToast.getTextOfLatestToast()));

        // Feeds the splash a cancelled result from FbOauthActivity carrying an error code, as the
        // Facebook screen returns on an error; the splash answers with the network-error alert.
        shadowOf(splash).receiveResult(new Intent(splash, FbOauthActivity.class), Activity.RESULT_CANCELED,
                new Intent().putExtra("extra_facebook_login_error_code", 404));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.tips_network_error_with_facebook),
                ((TextView) dialog.findViewById(R.id.tvAlertMsg)).getText().toString());
    }

    @Test
    public void conflictNoticeShowsOnce() {
        // A saved user flagged as in conflict makes the next splash show the login-conflict
        // notice.
        UserBean user = new UserBean();
        user.setConflict(true);
        App.saveUser(user);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.tips_login_conflict),
                ((TextView) notice.findViewById(R.id.tvAlertMsg)).getText().toString());
        notice.dismiss();
        // Reset clears the shadow's record of dialogs, so the check below sees only what the
        // second splash shows, which is nothing: the notice appears once.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
