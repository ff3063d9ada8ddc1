package com.norrovel.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.am.utility.cache.ACache;
import com.facebook.FacebookSdk;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.sign.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.backend.StubBackend;

/**
 * Test helpers: the stub backend the app is pointed at, waiting for answers, following screens.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub backend and points the app's REST and Graph settings at it. */
    public static StubBackend startBackend() throws IOException {
        StubBackend backend = StubBackend.start();
        ACache.get(RuntimeEnvironment.getApplication()).put("mason_env", backend.baseUrl());
        FacebookSdk.setFacebookDomain(backend.baseUrl() + "graph/");
        return backend;
    }

    /** A plain PNG image of this size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Clicks past the half-second debounce of ViewUtils.isFastClick. */
    public static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the splash's Facebook button, signs in on the Facebook log-in screen and hands its
     * result back to the splash.
     */
    public static void facebookLogin(Activity splash, String email, String password) {
        splash.findViewById(R.id.btnLoginWithFacebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).getNextStartedActivity();
        FbOauthActivity oauth = Robolectric.buildActivity(FbOauthActivity.class, started.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(3).performClick();
        waitFor(oauth::isFinishing);
        assertEquals(1000, started.requestCode);
        shadowOf(splash).receiveResult(started.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
    }

    /** Starts, as the system would, the next screen the activity asked for. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " to be opened, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
