// The start: launches MainActivity under Robolectric (the Android host) and plays the Dart side of
// its Flutter engine from standard input, a line at a time:
//   CHANNEL METHOD [JSON arguments]   sends a call and prints its reply
//   wait MS                           lets that much time pass
//   receiver connect NAME | receiver lose   the Cast device side: a receiver starts a session, or
//                                     the session's client loses its connection
//   allow installs                    the user allows this app to install packages
// Everything that the app sends to Dart, each activity that it starts and each dialog that it shows
// are printed as they happen.
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.lorroza.lorroza.MainActivity;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public final class DartConsole {
    private MainActivity activity;
    private int dialogs;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(DartConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.setTimeSupplier(() -> new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()));
        Device.install();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        DartMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.dart = (channel, message) -> System.out.println("<- " + channel + " "
                + (message instanceof MethodCall ? ((MethodCall) message).method + " "
                + json(((MethodCall) message).arguments) : json(message)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            try {
                if (words[0].equals("wait")) {
                    Device.pass(Long.parseLong(words[1]));
                } else if (words[0].equals("receiver")) {
                    SessionManager sessionManager = CastContext.getInstance(activity).sessionManager;
                    if (words[1].equals("connect")) sessionManager.startSession(new CastDevice(words.length > 2 ? words[2] : "TV"));
                    else sessionManager.loseConnection();
                } else if (line.trim().equals("allow installs")) {
                    shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
                } else if (words.length < 2) {
                    System.out.println("?? CHANNEL METHOD [JSON arguments] | wait MS | receiver connect NAME | receiver lose | allow installs");
                } else {
                    Object arguments = words.length > 2 ? plain(new JSONTokener(words[2]).nextValue()) : null;
                    messenger.call(words[0], words[1], arguments, new MethodChannel.Result() {
                        @Override public void success(Object result) { reply(json(result)); }
                        @Override public void error(String code, String message, Object details) {
                            reply("error " + code + ": " + message);
                        }
                        @Override public void notImplemented() { reply("notImplemented"); }
                    });
                }
            } catch (Exception e) {
                System.out.println("?? " + e);
            }
            // Work posted to the main looper runs only when the looper is idled, here after each
            // line or during wait, not as soon as it is due as on a device.
            shadowOf(Looper.getMainLooper()).idle();
            printShown();
            // Surfaces reach their SurfaceView callbacks only through this call after each line,
            // unlike a device, where the compositor creates them once the view is laid out.
            Device.showSurfaces(activity.getWindow().getDecorView());
        }
        // The end of input closes the app.
        app.pause().stop().destroy();
    }

    private void reply(String text) {
        printShown();
        System.out.println("-> " + text);
    }

    /** Prints the activities that the app started and the dialogs that it showed since last time. */
    private void printShown() {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("<- activity " + intent.toUri(0));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) System.out.println("<- dialog " + shown.get(dialogs).getClass().getSimpleName());
    }

    private static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return (wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped)).replace("\\/", "/");
    }

    /** JSON values as Dart's codec hands them to Java: maps, lists, strings, numbers, booleans. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
