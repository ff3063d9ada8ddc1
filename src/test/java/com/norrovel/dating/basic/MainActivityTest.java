/*
 * Drives the Main screen against the stub backend after a real log-in. Each test creates account
 * ann, signs in through LoginActivity, waits for the current user and then opens the MainActivity
 * the login screen asked for. The tests cover the service-and-privacy consent dialog (its link,
 * agree and disagree), the profile-completion dialog, whose progress image depends on how many
 * about texts are filled, and the path menu's gallery and camera items. Requests go through the
 * shared OkHttp client, so waitForAnswers polls its dispatcher until no call runs and then drains
 * the main looper before the store is checked.
 */
package com.norrovel.dating.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.TestSupport;
import com.norrovel.dating.basic.main.MainActivity;
import com.norrovel.dating.basic.main.dialog.ProfileCompletionDialog;
import com.norrovel.dating.basic.main.dialog.ServicePrivacyDialog;
import com.norrovel.dating.basic.main.widget.PathMenu;
import com.norrovel.dating.basic.settings.SettingsActivity;
import com.norrovel.dating.imagepicker.ImagePicker;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.sign.LoginActivityTest;
import com.norrovel.dating.sign.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.backend.Store;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started in each setUp and stopped in tearDown, so every test gets its own server and store.
     */
    private StubBackend backend;
    /**
     * The signed-in account; tests change its fields in the store before logging in, so the app's
     * first answers already carry those values.
     */
    private Store.Account account;

    @Before
    public void setUp() throws Exception {
        // Also points the app's REST and Graph base URLs at this backend, so it must run before
        // any activity sends a request.
        backend = TestSupport.startBackend();
        account = backend.store.addAccount("ann", "ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * openNext fails the test if the login screen's next intent is not for MainActivity; the wait
     * makes sure the login answer has stored the user first.
     */
    private MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.login(login, "ann", "secret1");
        TestSupport.waitFor(() -> App.getCurrentUser() != null);
        return TestSupport.openNext(login, MainActivity.class);
    }

    /** Waits until every request has been answered and its answer handled. */
    private static void waitForAnswers() {
        // A running-call count of zero means every response has arrived; the looper idle then runs
        // the callbacks those responses posted to the main thread.
        TestSupport.waitFor(() -> RestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int progressImage(Dialog dialog) {
        // Compares the drawable's source resource id through its shadow, so the percentage is
        // checked by resource rather than by pixels.
        return shadowOf(((ImageView) dialog.findViewById(R.id.ivProgress)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void consentLinksAndAgreementThenTheEmptyProfileShowsFortyPercent() {
        MainActivity main = loginToMain();
        // agree_service_privacy is not set on this account (the other tests set it to skip
        // consent), so the consent dialog is the latest dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ServicePrivacyDialog);
        // Compared as plain text: the formatted service_privacy_content string with label_web_site
        // filled in, so link spans do not affect the check.
        assertEquals(main.getString(R.string.service_privacy_content, main.getString(R.string.label_web_site)),
                ((TextView) consent.findViewById(R.id.tvAgreementContent)).getText().toString());
        consent.findViewById(R.id.tvPrivacyPolicy).performClick();
        // The privacy link opens SettingsActivity with 273 as target_tab; the default of 0 makes a
        // missing extra fail.
        assertEquals(273, TestSupport.openNext(main, SettingsActivity.class).getIntent().getIntExtra("target_tab", 0));

        consent.findViewById(R.id.tvAgree).performClick();
        // With no about text filled in, the completion dialog that follows consent shows the
        // forty-percent image.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProfileCompletionDialog);
        assertEquals(R.drawable.image_fourty_percent, progressImage(ShadowDialog.getLatestDialog()));
        // The agreement is sent to the backend; only after its answer is handled do both the store
        // and the cached user show it.
        waitForAnswers();
        assertTrue(account.agree_service_privacy);
        assertTrue(App.getCurrentUser().isAgreeServiceAndPrivacy());
    }

    @Test
    public void disagreeLogsOutToLogin() {
        MainActivity main = loginToMain();
        // Checked right after the click without idling: the current user is already cleared and
        // LoginActivity is started with FLAG_ACTIVITY_CLEAR_TASK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDisagree).performClick();
        assertNull(App.getCurrentUser());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void completionDialogOnlyWhileAnAboutTextIsMissing() {
        // Consent is pre-agreed so the completion dialog, if shown, is the latest dialog.
        account.agree_service_privacy = true;
        // All five about keys are filled, so the completion dialog must stay away.
        for (String key : new String[]{"headline", "about_me", "about_my_match", "firstidea", "my_hobby"}) {
            account.about.put(key, "Some words");
        }
        loginToMain();
        waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProfileCompletionDialog);

        // With one of the five keys missing, a second MainActivity shows the dialog again, now at
        // sixty percent.
        account.about.remove("my_hobby");
        // Built directly without a new login, because App still holds the user from the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForAnswers();
        assertEquals(R.drawable.image_sixty_percent, progressImage(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void pathMenuOpensClosesAndItsGalleryAndCameraLeadToThePhotoScreens() {
        // Pre-agreed so the consent dialog does not open over Main.
        account.agree_service_privacy = true;
        MainActivity main = loginToMain();
        PathMenu menu = main.findViewById(R.id.pathMenu);
        View gallery = main.findViewById(R.id.ivGallery);
        // TestSupport.click advances the clock one second, past the half-second debounce, so the
        // menu clicks that follow are not dropped.
        TestSupport.click(main.findViewById(R.id.ivMenu));
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The gallery item is visible at once, but the menu counts as open only after its
        // animation, so the looper runs a second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isMenuOpen());

        TestSupport.click(main.findViewById(R.id.ivMenu));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isMenuOpen());
        assertEquals(View.GONE, gallery.getVisibility());

        // The menu is reopened before each item click; the gallery item starts the image grid,
        // which the assertion names as a string.
        TestSupport.click(main.findViewById(R.id.ivMenu));
        TestSupport.click(gallery);
        assertEquals("com.norrovel.dating.imagepicker.activity.ImageGridActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Granted before the click, so the camera item is expected to start capture rather than a
        // permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.click(main.findViewById(R.id.ivMenu));
        TestSupport.click(main.findViewById(R.id.ivCamera));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // RESULT_OK with no data: the crop screen gets the file path ImagePicker chose for the
        // capture as extra_image_file_uri.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(ImagePicker.getInstance().getTakeImageFile().getAbsolutePath(), crop.getStringExtra("extra_image_file_uri"));
    }
}
