/*
 * The start command's runner (not a test): starts the stub backend and the chat server, launches
 * the manifest's launcher activity in its host (Robolectric) and prints what the screen shows.
 * Run: mvn -q test-compile exec:exec@start
 */
package stubs.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.facebook.FacebookSdk;
import com.norrovel.dating.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.ChatServer;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubBackend backend = StubBackend.start();
        ACache.get(RuntimeEnvironment.getApplication()).put("mason_env", backend.baseUrl());
        FacebookSdk.setFacebookDomain(backend.baseUrl() + "graph/");
        System.out.println("stub backend: " + backend.baseUrl());
        ChatServer chat = ChatServer.start(RuntimeEnvironment.getApplication().getString(R.string.im_server_domain));
        backend.store.chat = chat;
        ACache.get(RuntimeEnvironment.getApplication()).put("im_host", chat.host);
        ACache.get(RuntimeEnvironment.getApplication()).put("im_port", String.valueOf(chat.port));
        System.out.println("chat server: " + chat.host + ":" + chat.port + " (" + chat.domain + ")");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        chat.stop();
        backend.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof CompoundButton ? "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "]"
                    : view instanceof Button ? "(button)" : view instanceof EditText ? "(field)" : "";
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "hint: " + text.getHint() : "";
            if (!kind.isEmpty() || !shown.isEmpty()) {
                System.out.println(indent + kind + (kind.isEmpty() ? "" : " ") + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
