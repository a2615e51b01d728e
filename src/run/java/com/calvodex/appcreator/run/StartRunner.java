package com.calvodex.appcreator.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calvodex.appcreator.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: boots Robolectric as the Android host, launches the manifest's launcher
 * activity and reads typed commands from standard input, one a line:
 * <pre>
 *   screen                  the visible views: class, id name, text
 *   click ID-NAME|TEXT      clicks the view with that id name, or else the one with that text,
 *                           or else follows the link of that text on a web view's page
 *   type ID-NAME TEXT       sets the text of that field; NAME:N is the N-th visible view of
 *                           that id name or text (from 1), for click too
 *   back                    presses back on the top activity
 *   menu ID-NAME            picks the options-menu item with that id name (the overflow's items)
 *   wait MS                 lets the app's threads run for MS milliseconds
 *   shot FILE.png           writes a screenshot of the top activity
 *   link URL                opens a link as from outside the app (a VIEW intent)
 *   server stop|start       stops or starts the server stand-in (same port and data)
 *   network off|on          the device's network, with the connectivity broadcast
 *   swipe TEXT              swipes the list row that shows the text sideways (its swipe menu)
 *   pull ID-NAME            pulls that view down (pull to refresh)
 *   background|foreground   the user leaves the app and comes back
 *   shake                   shakes the device
 *   allow|deny              answers the permission request on screen (granted or refused)
 *   location LAT LNG        the device's GPS reports that fix
 *   pick FILE               the gallery or camera app that the app opened answers with the file
 *   quit
 * </pre>
 * It does the host's part and no more: it starts the activities and services that the app asks
 * for (those that the manifest declares) and idles the loopers, whose clock follows the time
 * waited. It is not a test; JUnit only boots the Robolectric sandbox.
 */
public class StartRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {SystemServices.class, Host.ShortcutService.class})
    public static class Session {


        @Test
        public void run() throws Exception {
            // The server stand-in, at the port given with -Dstub.port (any free port by default);
            // -Dstub.https=true serves HTTPS with a certificate that no device trusts. A free port
            // is chosen here, so that `server start` serves again at the same address.
            int port = Integer.getInteger("stub.port", 0);
            if (port == 0) {
                try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) { port = socket.getLocalPort(); }
            }
            StubServer server = new StubServer(port, StubServer.defaultDataDir());
            boolean https = Boolean.getBoolean("stub.https");
            if (https) server.startHttps(); else server.start();
            System.out.println("Server stand-in: type " + server.getBaseUrl() + " into the server URL field.");
            Host host = new Host().asDevice();
            host.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("Started " + host.top().getClass().getName() + ". Commands: screen, click, type, back, menu, wait, shot,"
                    + " link, server, network, swipe, pull, background, foreground, shake, allow, deny, location, pick, quit");
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                String[] parts = line.split("\\s+", 3);
                try {
                    switch (parts[0]) {
                        case "quit": server.stop(); return;
                        case "screen": System.out.print(host.screen()); break;
                        case "click": host.click(line.substring(6).trim()); break;
                        case "longclick": host.longClick(line.substring(10).trim()); break;
                        case "type": host.type(parts[1], parts.length > 2 ? parts[2] : ""); break;
                        case "back": host.top().onBackPressed(); break;
                        case "menu": shadowOf(host.top()).clickMenuItem(host.top().getResources()
                                .getIdentifier(parts[1], "id", host.top().getPackageName())); break;
                        case "wait": host.settle(Long.parseLong(parts[1])); break;
                        case "shot": host.shot(parts[1]); System.out.println("wrote " + parts[1]); break;
                        case "link": host.link(parts[1]); break;
                        case "server":
                            if (parts[1].equals("stop")) server.stop(); else if (https) server.startHttps(); else server.start();
                            System.out.println("server " + parts[1]); break;
                        case "network": host.network(parts[1].equals("on")); break;
                        case "swipe": host.swipe(line.substring(6).trim()); break;
                        case "pull": host.pull(parts[1]); break;
                        case "background": host.background(); break;
                        case "foreground": host.foreground(); break;
                        case "shake": host.shake(); break;
                        case "allow": case "deny": host.answerPermissions(parts[0].equals("allow")); break;
                        case "location": host.location(Double.parseDouble(parts[1]), Double.parseDouble(parts[2])); break;
                        case "pick": host.pick(parts[1]); break;
                        default: System.out.println("unknown command: " + parts[0]);
                    }
                    host.settle(300);
                    System.out.println("> " + host.top().getClass().getSimpleName());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }

    /** The host's side: launches activities, follows the ones the app starts, finds views. */
    public static class Host {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /** The activity that started each one, and the intent it started it with. */
        private final java.util.Map<Activity, Object[]> starters = new java.util.HashMap<>();
        private final Context context = RuntimeEnvironment.getApplication();
        /** The host that also plays the rest of the device (the start runner's), or null; tests take that part themselves. */
        static Host device;
        /** The activity that last started an intent that left the app (the permission dialog, a gallery, a camera), and that intent. */
        private Object[] asked;
        /** When the main looper's clock last followed the real time (the device's host only). */
        private long clock = System.currentTimeMillis();

        /**
         * A new host is a new process: the sign-in library's singletons, which hold the
         * Application of the process they were made in, start empty (Robolectric makes a new
         * Application for each test in the same JVM).
         */
        public Host() {
            clearStatic("com.zoho.accounts.externalframework.ZohoSDK", "mInstance");
            clearStatic("com.zoho.accounts.externalframework.AccountsHandler", "instance");
            clearStatic("com.zoho.accounts.externalframework.networking.NetworkingUtil", "networkingUtil");
            clearStatic("com.zoho.accounts.externalframework.networking.NetworkingUtil", "requestQueue");
            clearStatic("com.zoho.accounts.clientframework.IAMClientSDKImpl", "mInstance");
            clearStatic("com.zoho.accounts.clientframework.AccountsHandler", "instance");
            clearStatic("com.zoho.accounts.clientframework.DBHelper", "sInstance");
            clearStatic("com.zoho.accounts.clientframework.DBHelper", "mDb");
        }

        /**
         * Makes this host play the rest of the device too: the main looper's clock follows the
         * time waited (delayed posts run), the app's services run (SystemServices), the
         * device has an accelerometer, GPS switched on, and a gallery and a camera app for images
         * and videos.
         */
        public Host asDevice() {
            device = this;
            SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
            shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            for (Intent intent : new Intent[] {new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    new Intent(Intent.ACTION_PICK).setType("video/*"), new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE)}) {
                android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
                app.activityInfo = new android.content.pm.ActivityInfo();
                app.activityInfo.packageName = Intent.ACTION_PICK.equals(intent.getAction()) ? "com.example.gallery" : "com.example.camera";
                app.activityInfo.name = app.activityInfo.packageName + ".Main";
                shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, app);
            }
            // Windows draw their frames as on a device, so that view animations run to their end.
            org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
            return this;
        }

        private static void clearStatic(String className, String fieldName) {
            try {
                Field field = Class.forName(className).getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        public Activity launch() {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            start(intent);
            settle(300);
            return top();
        }

        /**
         * Signs in from the launcher as the user does: the server URL, Proceed, the browser's
         * sign-in; true once the dashboard shows (it is then given a few seconds to load).
         */
        public boolean signIn(String serverUrl) {
            launch();
            type("splash_onPremise_Input_EditText", serverUrl);
            click("splash_onPremise_Proceed_Btn");
            boolean reached = settleUntil(com.calvodex.appcreator.ZohoCreatorDashBoardActivity.class, 20000);
            if (!reached) System.out.println(top() + "\n" + screen());
            else settle(3000);
            return reached;
        }

        /** Taps an application on the dashboard, as the user does (going back to "All my
         *  applications" first when a filter hides it), and waits for its section list. */
        public boolean openApp(String name) {
            if (!waitFor("\"" + name + "\"", 15000)) {
                click("action_application_filter_item");
                settle(500);
                click(top().getString(com.calvodex.appcreator.R.string.creatordashboard_label_allmyapplications));
                waitFor("\"" + name + "\"", 10000);
            }
            click(name);
            boolean reached = settleUntil(com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt.class, 20000);
            if (reached) settle(1500);
            return reached;
        }

        /** Settles until the screen shows the text, for up to millis. */
        public boolean waitFor(String text, long millis) {
            long end = System.currentTimeMillis() + millis;
            while (!screen().contains(text) && System.currentTimeMillis() < end) {
                settle(200);
            }
            return screen().contains(text);
        }

        public Activity top() {
            return stack.peek().get();
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activityClass(intent));
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The class of the manifest's activity (or alias's target) that the intent names; null, as the system refuses it, when none. */
        private String activityClass(Intent intent) {
            android.content.pm.ResolveInfo target = context.getPackageManager().resolveActivity(new Intent().setComponent(intent.getComponent()), 0);
            if (target == null || target.activityInfo == null) {
                System.out.println("refused: activity " + intent.getComponent().getClassName() + " is not declared in the manifest");
                return null;
            }
            return target.activityInfo.targetActivity != null ? target.activityInfo.targetActivity : target.activityInfo.name;
        }

        /** Idles the main looper while the app's threads work, for up to millis, and follows
         *  activities started and finished meanwhile. */
        public void settle(long millis) {
            long end = System.currentTimeMillis() + millis;
            do {
                idle();
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            } while (System.currentTimeMillis() < end);
            idle();
        }

        /**
         * Runs the main looper's due tasks and follows. For the device's host the looper's clock
         * follows the time waited, at most 100 ms a step (the pause while the user types a command
         * is not caught up frame by frame).
         */
        private void idle() {
            if (device == this) {
                long now = System.currentTimeMillis();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(Math.max(0, now - clock), 100)));
                clock = now;
                stoppedServices();
            } else {
                ShadowLooper.idleMainLooper();
            }
            follow();
        }

        /** Settles until the top activity is of the given type, for up to millis; true if it is. */
        public boolean settleUntil(Class<?> activityType, long millis) {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                settle(100);
                if (activityType.isInstance(top())) return true;
            }
            return false;
        }

        private void follow() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Intent next = shadowOf(top()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf((android.app.Application) context).getNextStartedActivity();
                }
                if (next != null && next.getComponent() == null) {
                    // As the system does: the app's own activity takes it, else one outside.
                    Intent offered = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : null;
                    Intent chosen = offered != null ? offered : next;
                    Intent started = next;
                    next = isWeb(chosen) ? null : appActivity(chosen);
                    if (next == null) {
                        asked = new Object[] {top(), started};
                        next = outside(chosen);
                    }
                }
                if (next != null && next.getComponent() != null && activityClass(next) == null) {
                    next = null;
                }
                if (next != null && next.getComponent() != null) {
                    Activity starter = top();
                    // As the system does: the starter pauses, the new activity starts and
                    // resumes, and only then the starter stops (so the app never looks as if it
                    // went to the background in between).
                    ActivityController<? extends Activity> paused = null;
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                    } else {
                        paused = stack.peek().pause();
                    }
                    start(next);
                    if (paused != null) {
                        paused.stop();
                        // A starter that finished as it started the new one (a trampoline) goes.
                        if (paused.get().isFinishing()) {
                            stack.remove(paused);
                            paused.destroy();
                        }
                    }
                    starters.put(top(), new Object[]{starter, next});
                    changed = true;
                }
                while (stack.size() > 1 && top().isFinishing()
                        && shadowOf(top()).peekNextStartedActivity() == null) {
                    // As the system does: the finished activity pauses, the one below starts
                    // again, takes the result and resumes, and then the finished one stops.
                    ActivityController<? extends Activity> finishedController = stack.pop().pause();
                    Activity finished = finishedController.get();
                    stack.peek().restart();
                    Object[] starter = starters.remove(finished);
                    if (starter != null && starter[0] == stack.peek().get()) {
                        try {
                            // Hands the result back as the system does for startActivityForResult;
                            // an activity started without a request code has none to take.
                            shadowOf((Activity) starter[0]).receiveResult((Intent) starter[1],
                                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started with startActivity
                        }
                    }
                    stack.peek().resume();
                    finishedController.stop().destroy();
                    changed = true;
                }
            }
            browseWebViews();
        }

        /** The intent with the app's activity that takes it, as the manifest says; null when none does. */
        private Intent appActivity(Intent intent) {
            android.content.pm.ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
            if (target == null || target.activityInfo == null || !context.getPackageName().equals(target.activityInfo.packageName)) {
                return null;
            }
            return new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }

        /** An http(s) address to view: the app hands those to the browser (the user's choice on a device). */
        private static boolean isWeb(Intent intent) {
            return Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                    && String.valueOf(intent.getData().getScheme()).startsWith("http");
        }

        /** An intent that leaves the app: printed; a web address is the browser's, and its redirect back into the app is returned. */
        private Intent outside(Intent intent) {
            System.out.println("intent: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getType() != null ? " " + intent.getType() : ""));
            return isWeb(intent) ? browse(intent) : null;
        }

        /** A link opened from outside the app (another app or the browser): the app's activity that takes it, else the browser. */
        public void link(String url) {
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent target = appActivity(view);
            if (target == null) target = outside(view);
            if (target != null) context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        /**
         * Plays the browser for a web page that the app opens: the page is fetched, and a
         * redirect that it answers with is handed back to the app as the browser would (an
         * intent for the redirect's address, to the activity of the manifest that takes it).
         */
        private Intent browse(Intent view) {
            String url = String.valueOf(view.getData());
            try {
                String location = url;
                // Web pages' redirects to other web pages are the browser's to follow.
                while (location != null && location.startsWith("http")) {
                    url = location;
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    int status = connection.getResponseCode();
                    location = connection.getHeaderField("Location");
                    connection.disconnect();
                    System.out.println("browser: " + url + " -> " + status + (location != null ? " " + location : ""));
                }
                if (location == null) {
                    return null;
                }
                Intent redirect = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(location));
                redirect.addCategory(Intent.CATEGORY_BROWSABLE);
                android.content.pm.ResolveInfo target = context.getPackageManager().resolveActivity(redirect, 0);
                if (target == null || target.activityInfo == null) {
                    return null;
                }
                redirect.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                return redirect;
            } catch (java.io.IOException e) {
                System.out.println("browser: " + url + " failed: " + e);
                return null;
            }
        }

        /** The address and page that the host fetched last for each web view of the app. */
        private final java.util.Map<android.webkit.WebView, String[]> webPages = new java.util.WeakHashMap<>();
        private static final java.util.regex.Pattern LINK =
                java.util.regex.Pattern.compile("<a\\b[^>]*href=\"([^\"]*)\"[^>]*>([^<]*)</a>");

        /**
         * Plays the web engine for the web views of the top activity (Robolectric's load no
         * page): an http address newly loaded is fetched, each of its redirects offered to the
         * view's client first as the engine does, and the page's title handed to its chrome
         * client. screen() shows the page's links, click follows one (script runs nowhere here).
         */
        private void browseWebViews() {
            List<android.webkit.WebView> views = new ArrayList<>();
            webViews(top().getWindow().getDecorView(), views);
            for (android.webkit.WebView view : views) {
                String url = shadowOf(view).getLastLoadedUrl();
                String[] page = webPages.get(view);
                if (url == null || !url.startsWith("http") || (page != null && url.equals(page[0]))) continue;
                webPages.put(view, new String[] {url, ""});
                android.webkit.WebViewClient client = view.getWebViewClient();
                try {
                    String location = url;
                    java.net.HttpURLConnection connection;
                    while (true) {
                        connection = (java.net.HttpURLConnection) new java.net.URL(location).openConnection();
                        connection.setInstanceFollowRedirects(false);
                        int status = connection.getResponseCode();
                        String next = connection.getHeaderField("Location");
                        System.out.println("web view: " + location + " -> " + status + (next != null ? " " + next : ""));
                        if (next == null) break;
                        connection.disconnect();
                        location = new java.net.URL(new java.net.URL(location), next).toString();
                        if (client.shouldOverrideUrlLoading(view, request(location, true, false))) return;
                    }
                    String html = connection.getResponseCode() < 400
                            ? new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8) : "";
                    connection.disconnect();
                    webPages.put(view, new String[] {url, html});
                    client.onPageStarted(view, location, null);
                    java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>([^<]*)</title>").matcher(html);
                    if (title.find() && view.getWebChromeClient() != null) {
                        view.getWebChromeClient().onReceivedTitle(view, title.group(1));
                    }
                    client.onPageFinished(view, location);
                } catch (java.io.IOException e) {
                    System.out.println("web view: " + url + " failed: " + e);
                }
            }
        }

        private static void webViews(View view, List<android.webkit.WebView> found) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof android.webkit.WebView) found.add((android.webkit.WebView) view);
            else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }

        /** Follows the link of that text on a web view's page as the engine does on a tap; false if none. */
        private boolean followLink(String text) {
            for (java.util.Map.Entry<android.webkit.WebView, String[]> page : webPages.entrySet()) {
                java.util.regex.Matcher link = LINK.matcher(page.getValue()[1]);
                while (link.find()) {
                    if (!link.group(2).trim().equals(text) || !link.group(1).startsWith("http")) continue;
                    android.webkit.WebView view = page.getKey();
                    if (!view.getWebViewClient().shouldOverrideUrlLoading(view, request(link.group(1), false, true))) {
                        view.loadUrl(link.group(1));
                    }
                    return true;
                }
            }
            return false;
        }

        private static android.webkit.WebResourceRequest request(String url, boolean redirect, boolean gesture) {
            return new android.webkit.WebResourceRequest() {
                @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return redirect; }
                @Override public boolean hasGesture() { return gesture; }
                @Override public String getMethod() { return "GET"; }
                @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
            };
        }

        /** The user leaves the app (the home key): the top activity pauses and stops. */
        public void background() {
            stack.peek().pause().stop();
        }

        /** The user comes back to the app: the top activity starts again and resumes. */
        public void foreground() {
            stack.peek().restart().resume();
            settle(300);
        }

        /** The device's network: the connectivity that the app reads, and the system's broadcast of the change. */
        public void network(boolean connected) {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(connected
                    ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
            shadowOf(manager).setActiveNetworkInfo(connected ? info : null);
            context.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info)
                    .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        }

        /** The user shakes the device: the accelerometer's readings of a shake, to the listeners of the sensor service. */
        public void shake() {
            SensorManager sensors = (SensorManager) top().getSystemService(Context.SENSOR_SERVICE);
            for (float x : new float[] {30f, -30f, 30f}) {
                shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos())
                        .setValues(new float[] {x, 0f, SensorManager.GRAVITY_EARTH}).build());
            }
        }

        /** The system's permission dialog on screen is answered: the permissions asked for are granted or refused, and the result goes to the activity that asked. */
        public void answerPermissions(boolean allow) {
            Intent request = (Intent) asked[1];
            String[] names = request.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (allow) shadowOf((android.app.Application) context).grantPermissions(names);
            int[] results = new int[names.length];
            java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
            shadowOf((Activity) asked[0]).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }

        /** The device's GPS reports a fix at that place (not a mock one) to the app's listeners. */
        public void location(double latitude, double longitude) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }

        /**
         * The gallery or camera app that the app opened last answers with the file (RESULT_OK), as
         * the user's choice there: a camera given an output address writes the file to it.
         */
        public void pick(String file) throws java.io.IOException {
            Intent request = (Intent) asked[1];
            android.net.Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
                    java.nio.file.Files.copy(java.nio.file.Paths.get(file), out);
                }
            }
            shadowOf((Activity) asked[0]).receiveResult(request, Activity.RESULT_OK,
                    output != null ? null : new Intent().setData(android.net.Uri.fromFile(new java.io.File(file))));
        }

        /** The user swipes the list row that shows the text from right to left (a swipe-menu list opens the row's menu). */
        public void swipe(String text) {
            View row = find(text);
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AbsListView)) row = (View) row.getParent();
            if (!(row.getParent() instanceof android.widget.AbsListView)) throw new IllegalArgumentException("no list row shows " + text);
            float x = ((View) row.getParent()).getWidth() * 0.8f;
            gesture((View) row.getParent(), x, row.getTop() + row.getHeight() / 2f, -x / 2, 0);
        }

        /** The user pulls the view down from its top (pull to refresh). */
        public void pull(String name) {
            View view = find(name);
            gesture(view, view.getWidth() / 2f, 10, 0, view.getResources().getDisplayMetrics().density * 300);
        }

        /** The app's running services, by name; those started (and not stopped); the connections bound to each. */
        private final java.util.Map<android.content.ComponentName, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
        private final java.util.Set<android.content.ComponentName> startedServices = new java.util.HashSet<>();
        private final java.util.Map<ServiceConnection, android.content.ComponentName> bindings = new java.util.LinkedHashMap<>();
        private final java.util.Map<android.content.ComponentName, android.os.IBinder> binders = new java.util.HashMap<>();
        private final android.os.Handler mainThread = new android.os.Handler(android.os.Looper.getMainLooper());
        private int lastStartId;

        /** The manifest's service that the intent names; null, as the system refuses it, when none. */
        private android.content.ComponentName service(Intent intent) {
            android.content.pm.ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (info != null && info.serviceInfo != null) return new android.content.ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            System.out.println("refused: service " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent) + " is not declared in the manifest");
            return null;
        }

        /** startService: the service is created if it does not run, then given the start (on the main thread, as the system does). */
        android.content.ComponentName startService(Intent intent) {
            android.content.ComponentName name = service(intent);
            if (name != null) mainThread.post(() -> {
                startedServices.add(name);
                running(name, intent).onStartCommand(intent, 0, ++lastStartId);
            });
            return name;
        }

        /** bindService: the service's binder (onBind, once) goes to the connection; without BIND_AUTO_CREATE once the service runs. */
        boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            android.content.ComponentName name = service(intent);
            if (name == null) return false;
            mainThread.post(() -> {
                bindings.put(connection, name);
                if (services.containsKey(name)) connect(name, intent, connection);
                else if ((flags & Context.BIND_AUTO_CREATE) != 0) running(name, intent);
            });
            return true;
        }

        void unbindService(ServiceConnection connection) {
            mainThread.post(() -> {
                android.content.ComponentName name = bindings.remove(connection);
                if (name == null || bindings.containsValue(name) || !services.containsKey(name)) return;
                services.get(name).get().onUnbind(new Intent().setComponent(name));
                binders.remove(name);
                if (!startedServices.contains(name)) destroyService(name);
            });
        }

        boolean stopService(Intent intent) {
            android.content.ComponentName name = service(intent);
            if (name == null || !services.containsKey(name)) return false;
            mainThread.post(() -> {
                startedServices.remove(name);
                if (!bindings.containsValue(name)) destroyService(name);
            });
            return true;
        }

        /** The running service of that name, created (onCreate) if it does not run; the connections waiting for it connect. */
        @SuppressWarnings("unchecked")
        private android.app.Service running(android.content.ComponentName name, Intent intent) {
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name.getClassName()), intent).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                for (java.util.Map.Entry<ServiceConnection, android.content.ComponentName> binding : new ArrayList<>(bindings.entrySet())) {
                    if (name.equals(binding.getValue())) connect(name, intent, binding.getKey());
                }
            }
            return services.get(name).get();
        }

        private void connect(android.content.ComponentName name, Intent intent, ServiceConnection connection) {
            if (!binders.containsKey(name)) binders.put(name, services.get(name).get().onBind(intent));
            if (binders.get(name) != null) connection.onServiceConnected(name, binders.get(name));
        }

        private void destroyService(android.content.ComponentName name) {
            binders.remove(name);
            services.remove(name).destroy();
        }

        /** A service that stopped itself is no longer started; it ends once no connection is bound to it. */
        private void stoppedServices() {
            for (android.content.ComponentName name : new ArrayList<>(services.keySet())) {
                org.robolectric.shadows.ShadowService shadow = shadowOf(services.get(name).get());
                if (!shadow.isStoppedBySelf()) continue;
                try {
                    Field selfStopped = org.robolectric.shadows.ShadowService.class.getDeclaredField("selfStopped");
                    selfStopped.setAccessible(true);
                    selfStopped.setBoolean(shadow, false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                startedServices.remove(name);
                if (!bindings.containsValue(name)) destroyService(name);
            }
        }

        /** A finger put down at x, y on the view, moved by dx, dy in a few steps, and lifted. */
        private static void gesture(View view, float x, float y, float dx, float dy) {
            long down = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 4; step++) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * step, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        }

        /** Every window root of the process: activities, dialogs and popups. */
        @SuppressWarnings("unchecked")
        public List<View> roots() {
            try {
                Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
                Object global = globalClass.getMethod("getInstance").invoke(null);
                Field views = globalClass.getDeclaredField("mViews");
                views.setAccessible(true);
                List<View> roots = new ArrayList<>((List<View>) views.get(global));
                // The windows of a destroyed activity (its dialogs) are gone, as the system removes them.
                roots.removeIf(root -> {
                    Context owner = root.getContext();
                    while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
                    return owner instanceof Activity && ((Activity) owner).isDestroyed();
                });
                if (roots.isEmpty()) roots.add(top().getWindow().getDecorView());
                return roots;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        public String screen() {
            StringBuilder out = new StringBuilder();
            for (View root : roots()) {
                if (root.getVisibility() == View.VISIBLE) describe(root, 0, out);
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) out.append("toast: ").append(toast).append('\n');
            return out.toString();
        }

        private void describe(View view, int depth, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) return;
            String id = idName(view);
            String text = shownText(view);
            CharSequence error = view instanceof TextView ? ((TextView) view).getError() : null;
            if (view instanceof com.google.android.material.textfield.TextInputLayout) {
                error = ((com.google.android.material.textfield.TextInputLayout) view).getError();
            }
            if (id != null || !text.isEmpty() || (error != null && error.length() > 0)) {
                out.append("  ".repeat(Math.min(depth, 12))).append(view.getClass().getSimpleName());
                if (id != null) out.append(" #").append(id);
                if (!text.isEmpty()) out.append(" \"").append(text).append('"');
                if (!view.isEnabled()) out.append(" (disabled)");
                if (error != null && error.length() > 0) out.append(" error=\"").append(error).append('"');
                out.append('\n');
            }
            String[] page = view instanceof android.webkit.WebView ? webPages.get(view) : null;
            for (java.util.regex.Matcher link = LINK.matcher(page != null ? page[1] : ""); link.find(); ) {
                out.append("  ".repeat(Math.min(depth + 1, 12))).append("link \"").append(link.group(2).trim()).append("\"\n");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
            }
        }

        /** The text that the view shows: a text view's, or the glyph of an icon-font image (as the app's swipe menus show). */
        private static String shownText(View view) {
            if (view instanceof TextView) return String.valueOf(((TextView) view).getText());
            if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() instanceof com.zoho.creator.ui.base.FontIconDrawable) {
                return String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(((android.widget.ImageView) view).getDrawable(), "glyph"));
            }
            return "";
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) return null;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * The visible view whose id name or text is the given one; roots are searched top first.
         * NAME:N is the N-th such view (from 1), in that order.
         */
        public View find(String name) {
            java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+):(\\d+)").matcher(name);
            if (nth.matches()) {
                List<View> found = findAll(nth.group(1));
                int n = Integer.parseInt(nth.group(2));
                if (n >= 1 && n <= found.size()) return found.get(n - 1);
            }
            List<View> found = findAll(name);
            if (found.isEmpty()) throw new IllegalArgumentException("no view " + name);
            return found.get(0);
        }

        /** The visible views with that id name or, failing any, that text; roots top first. */
        private List<View> findAll(String name) {
            List<View> roots = roots();
            List<View> found = new ArrayList<>();
            for (int pass = 0; pass < 2 && found.isEmpty(); pass++) {
                for (int i = roots.size() - 1; i >= 0; i--) {
                    find(roots.get(i), name, pass == 0, found);
                }
            }
            return found;
        }

        private static void find(View view, String name, boolean byId, List<View> found) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (byId ? name.equals(idName(view)) : name.equals(shownText(view))) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    find(group.getChildAt(i), name, byId, found);
                }
            }
        }

        public void click(String name) {
            View view;
            try {
                view = find(name);
            } catch (IllegalArgumentException noView) {
                if (followLink(name)) return;
                throw noView;
            }
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            if (!view.isClickable() && view.getParent() instanceof android.widget.AdapterView) {
                // A list row: the list hands the tap to its item-click listener.
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (!view.isEnabled()) {
                // As on a device: a disabled view takes no click.
                System.out.println("(" + name + " is disabled: the click does nothing)");
                return;
            }
            if (!view.performClick()) System.out.println("(nothing handled the click)");
        }

        public void type(String name, String text) {
            View view = find(name);
            view.requestFocus();
            ((TextView) view).setText(text);
        }

        public void shot(String file) throws Exception {
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        /** Long-presses the view with that id name or text, or the list row that holds it. */
        public void longClick(String name) {
            View view = find(name);
            while (!view.isLongClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            if (!view.isLongClickable() && view.getParent() instanceof android.widget.AdapterView) {
                // A list row: the list hands the long press to its item-long-click listener.
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (!view.performLongClick()) System.out.println("(nothing handled the long click)");
        }

        /**
         * The launcher starts a pinned shortcut of the app, the one with that label, as a tap on it
         * does (a new task in place of the app's); false when none is pinned or it is disabled.
         */
        public boolean openShortcut(String label) {
            for (android.content.pm.ShortcutInfo shortcut : context.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts()) {
                if (label.contentEquals(shortcut.getShortLabel()) && shortcut.isEnabled()) {
                    context.startActivity(new Intent(shortcut.getIntent())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    settle(300);
                    return true;
                }
            }
            return false;
        }

        /**
         * The host's shortcut service as the launcher that the runner plays keeps it: Robolectric's,
         * which pins each shortcut that the app asks for and keeps it; a pinned shortcut that the
         * app disables stays pinned and is marked disabled, as the platform does.
         */
        @org.robolectric.annotation.Implements(android.content.pm.ShortcutManager.class)
        public static class ShortcutService extends org.robolectric.shadows.ShadowShortcutManager {
            @Override
            @org.robolectric.annotation.Implementation
            protected void disableShortcuts(List<String> shortcutIds, CharSequence disabledMessage) {
                super.disableShortcuts(shortcutIds, disabledMessage);
                for (android.content.pm.ShortcutInfo shortcut : getPinnedShortcuts()) {
                    if (shortcutIds.contains(shortcut.getId())) shortcut.addFlags(android.content.pm.ShortcutInfo.FLAG_DISABLED);
                }
            }
        }
    }

    /**
     * The system's part for the app's services in the start runner's sandbox: the service calls
     * of every context go to the device's host (Host.device), which runs the services.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class SystemServices extends org.robolectric.shadows.ShadowContextImpl {
        @Implementation
        protected android.content.ComponentName startService(Intent service) {
            return Host.device != null ? Host.device.startService(service) : super.startService(service);
        }

        @Implementation
        protected android.content.ComponentName startForegroundService(Intent service) {
            return Host.device != null ? Host.device.startService(service) : super.startForegroundService(service);
        }

        @Implementation
        protected boolean stopService(Intent service) {
            return Host.device != null ? Host.device.stopService(service) : super.stopService(service);
        }

        @Implementation
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            return Host.device != null ? Host.device.bindService(service, connection, flags) : super.bindService(service, connection, flags);
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            if (Host.device != null) Host.device.unbindService(connection); else super.unbindService(connection);
        }
    }
}
