/*
 * Checks that login still works when the page table maps the Login page to the Aries login screen:
 * the test loads a two-entry table into the page manager, goes from splash to that screen, logs in
 * with LoginActivityTest's helper and waits for the main page. tearDown reloads the table from the
 * page_config resource so later tests get the normal pages.
 */
package com.norrovel.dating.sign;

import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.Toolbar;

import com.norrovel.dating.TestSupport;
import com.norrovel.dating.basic.main.MainActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.sign.activity.SplashActivity;
import com.norrovel.dating.sign.activity.aries.LoginActivityAries;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.StringReader;

import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityAriesTest {
    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
        CorePageManager.getInstance().loadPages(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.page_config)));
    }

    @Test
    public void theAriesPageTableLogsInTheSameWay() throws Exception {
        backend = TestSupport.startBackend();
        backend.store.addAccount("ann", "ann@example.com", "secret1");
        // Maps page names to activity class names, so the splash button opens the Aries screen.
        CorePageManager.getInstance().loadPages(new StringReader("{\"Login\": \"" + LoginActivityAries.class.getName()
                + "\", \"Main\": \"" + MainActivity.class.getName() + "\"}"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnLogin).performClick();
        LoginActivityAries login = TestSupport.openNext(splash, LoginActivityAries.class);
        // The Aries toolbar's navigation icon carries a color filter.
        assertNotNull(((Toolbar) login.findViewById(R.id.toolbar)).getNavigationIcon().getColorFilter());
        LoginActivityTest.login(login, "ann", "secret1");
        TestSupport.waitFor(() -> App.getCurrentUser() != null);
        TestSupport.openNext(login, MainActivity.class);
    }
}
