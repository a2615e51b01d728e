package com.calvodex.appcreator.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;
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
 *   type ID-NAME TEXT       sets the text of that field
 *   back                    presses back on the top activity
 *   menu ID-NAME            picks the options-menu item with that id name (the overflow's items)
 *   wait MS                 lets the app's threads run for MS milliseconds
 *   shot FILE.png           writes a screenshot of the top activity
 *   quit
 * </pre>
 * It does the host's part and no more: it starts the activities that the app asks for and idles
 * the loopers. It is not a test; JUnit only boots the Robolectric sandbox.
 */
public class StartRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = Host.ShortcutService.class)
    public static class Session {


        @Test
        public void run() throws Exception {
            // The server stand-in, at the port given with -Dstub.port (any free port by default);
            // -Dstub.https=true serves HTTPS with a certificate that no device trusts.
            StubServer server = new StubServer(Integer.getInteger("stub.port", 0), StubServer.defaultDataDir());
            if (Boolean.getBoolean("stub.https")) server.startHttps(); else server.start();
            System.out.println("Server stand-in: type " + server.getBaseUrl() + " into the server URL field.");
            Host host = new Host();
            host.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("Started " + host.top().getClass().getName() + ". Commands: screen, click, type, back, menu, wait, shot, quit");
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
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Idles the main looper while the app's threads work, for up to millis, and follows
         *  activities started and finished meanwhile. */
        public void settle(long millis) {
            long end = System.currentTimeMillis() + millis;
            do {
                ShadowLooper.idleMainLooper();
                follow();
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            } while (System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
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
                if (next != null && next.getComponent() == null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    next = browse(next);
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

        /** Every window root of the process: activities, dialogs and popups. */
        @SuppressWarnings("unchecked")
        public List<View> roots() {
            try {
                Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
                Object global = globalClass.getMethod("getInstance").invoke(null);
                Field views = globalClass.getDeclaredField("mViews");
                views.setAccessible(true);
                List<View> roots = new ArrayList<>((List<View>) views.get(global));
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
            String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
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

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) return null;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The visible view whose id name or text is the given one; roots are searched top first. */
        public View find(String name) {
            List<View> roots = roots();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View found = find(roots.get(i), name, pass == 0);
                    if (found != null) return found;
                }
            }
            throw new IllegalArgumentException("no view " + name);
        }

        private static View find(View view, String name, boolean byId) {
            if (view.getVisibility() != View.VISIBLE) return null;
            if (byId ? name.equals(idName(view))
                    : view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), name, byId);
                    if (found != null) return found;
                }
            }
            return null;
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
}
