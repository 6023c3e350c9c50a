// Stand-in for the Android device, which can't be had here: it starts the app's launcher activity
// under Robolectric, with the backend replacement (stubs/server) up, follows the screens the app
// opens by itself and prints what the last one shows.
package com.taltanor.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltanor.stub.BackendServer;

import java.net.Socket;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {
    static final int PORT = 8085;

    public static void main(String[] args) throws Exception {
        BackendServer server = null;
        try (Socket probe = new Socket("127.0.0.1", PORT)) {
            System.out.println("Using the backend already on port " + PORT);
        } catch (Exception notRunning) {
            server = new BackendServer(PORT, Paths.get("stubs/server/seed.json"));
            server.start();
        }
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        if (server != null) {
            server.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void run() throws Exception {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            Activity screen = null;
            for (int step = 0; next != null && step < 10; step++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("Opened " + type.getSimpleName());
                // The splash waits 1.5 s and replies from the backend take a moment.
                next = null;
                for (int i = 0; i < 20 && next == null; i++) {
                    // Robolectric's main looper runs only when told to, unlike a device's, so each
                    // pass advances 200 ms of virtual time while the sleep gives backend replies
                    // real time to arrive.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                    Thread.sleep(50);
                    next = shadowOf(screen).getNextStartedActivity();
                    // An intent with no component is printed and not followed, whereas a device
                    // would try to resolve it to some activity.
                    if (next != null && next.getComponent() == null) {
                        System.out.println("The app asks: " + next.getAction());
                        next = null;
                    }
                }
            }
            System.out.println("== " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ") ==");
            print(screen.getWindow().getDecorView());
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof EditText) {
                System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println((view.isClickable() ? "(button) " : "") + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
