/*
 * Drives the splash screen under Robolectric. The tests check the starting views and the two
 * agreement links, and that Register is held back until the agreement is accepted. They check that
 * acceptance survives a restart, which activity each button or link opens, that Back finishes, and
 * the debug-only environment picker. Each test builds its own activity through launch(), and
 * cache() reads what the splash wrote to ACache, which is how the agreement flag and the chosen
 * environment are checked.
 */
package com.norrovel.dating.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.TestSupport;
import com.norrovel.dating.basic.settings.SettingsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.sign.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds the splash from the package's launch intent, the same intent a home-screen tap sends.
     * It runs setup() so the activity is created, started and resumed before any view is read.
     */
    private ActivityController<SplashActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norrovel.dating");
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /**
     * Reads a string the app stored in ACache for the application context; the splash keeps the
     * agreement flag and the picked environment there.
     */
    private static String cache(String key) {
        return ACache.get(RuntimeEnvironment.getApplication()).getAsString(key);
    }

    @Test
    public void startShowsSplashWithButtonsAndAgreementLinks() {
        SplashActivity splash = launch().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnRegister).getVisibility());
        assertFalse(((CheckBox) splash.findViewById(R.id.cbAgreement)).isChecked());
        TextView protocol = splash.findViewById(R.id.tv_protocol);
        // Collects every ClickableSpan across the whole protocol text; the next test shows one is
        // the service agreement phrase and the other the privacy policy.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        assertEquals(2, links.length);
    }

    @Test
    public void registerNeedsTheAgreementWhichIsKeptAndLoginOpensLogin() {
        ActivityController<SplashActivity> controller = launch();
        SplashActivity splash = controller.get();
        splash.findViewById(R.id.btnRegister).performClick();
        // With the box unchecked, Register only shows the agreement toast and starts no activity.
        assertEquals(splash.getString(R.string.tips_agreement_is_requested), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Tapping the warning area accepts the agreement, which the splash persists as "true"
        // under cache_key_sa.
        splash.findViewById(R.id.fragmentWarn).performClick();
        assertEquals("true", cache("cache_key_sa"));
        // Detaching the listener lets the box be cleared without going through the splash's own
        // handling, so the check after restart and resume shows the checked state is restored from
        // the cache, not kept by the view.
        controller.pause().stop();
        ((CheckBox) splash.findViewById(R.id.cbAgreement)).setOnCheckedChangeListener(null);
        ((CheckBox) splash.findViewById(R.id.cbAgreement)).setChecked(false);
        controller.restart().resume();
        assertTrue(((CheckBox) splash.findViewById(R.id.cbAgreement)).isChecked());

        splash.findViewById(R.id.btnRegister).performClick();
        assertEquals("com.norrovel.dating.sign.activity.SignRegisterActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.btnLogin).performClick();
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.norrovel.dating.sign.activity.LoginActivity", login.getComponent().getClassName());
        // The default of 0 passed to getIntExtra makes a missing target_tab extra fail this check.
        assertEquals(1, login.getIntExtra("target_tab", 0));
    }

    @Test
    public void agreementLinksOpenTheMatchingSettingsText() {
        SplashActivity splash = launch().get();
        TextView protocol = splash.findViewById(R.id.tv_protocol);
        Spanned text = (Spanned) protocol.getText();
        // Each span's phrase decides the expected content: the service agreement label expects the
        // service text, and any other link expects the privacy policy text.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String phrase = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(protocol);
            SettingsActivity settings = TestSupport.openNext(splash, SettingsActivity.class);
            String shown = ((TextView) settings.findViewById(R.id.tv_settings_content)).getText().toString();
            int expected = phrase.equals(splash.getString(R.string.label_service_agreement))
                    ? R.string.service_agreement_content : R.string.privacy_policy_content;
            assertEquals(splash.getString(expected), shown);
        }
    }

    @Test
    public void backExitsTheApp() {
        SplashActivity splash = launch().get();
        splash.onBackPressed();
        // Back does not return to an earlier screen here: the splash itself finishes.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void debugEnvironmentPickerRunsTheButtonOnBackAndStoresAPick() {
        // Both static flags switch on the environment picker; the finally block resets them
        // because static values would leak into later tests.
        App.IS_DEBUG = true;
        App.IS_SUPPORT_CHANGE_ENV = true;
        try {
            SplashActivity splash = launch().get();
            splash.findViewById(R.id.btnLogin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(picker.isShowing());
            // Cancelling the picker still lets the login button do its normal work and open
            // LoginActivity.
            picker.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("com.norrovel.dating.sign.activity.LoginActivity",
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            splash.findViewById(R.id.btnLogin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SecurityManager previous = System.getSecurityManager();
            // Picking an item makes the app call System.exit. This manager turns that exit into a
            // SecurityException carrying the status, and its empty checkPermission allows every
            // other permission check, so only the exit is blocked.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }

                @Override
                public void checkPermission(Permission perm) {
                }
            });
            try {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                fail("the pick restarts the app");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            } finally {
                // The previous manager is put back even when an assertion fails, so the JVM can
                // exit normally afterwards.
                System.setSecurityManager(previous);
            }
            // Before exiting, the pick stores the first environment's base URL under mason_env and
            // schedules an alarm, which is how the app comes back after the exit.
            assertEquals("http://localhost:8480/", cache("mason_env"));
            AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
            assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        } finally {
            App.IS_DEBUG = false;
            App.IS_SUPPORT_CHANGE_ENV = false;
        }
    }
}
