package com.ue.projects.expansion.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host of the start (not a unit test: no *Test name; run by Launch): boots the app under Robolectric as a
 * phone would, sends the manifest's MAIN/LAUNCHER intent, then runs typed commands from standard input and
 * prints the screen after each. Commands: tap/longtap &lt;text|@id&gt;, type &lt;@id&gt; &lt;text&gt;, menu &lt;text|@id&gt;,
 * swipe &lt;left|right|down&gt; [@id], back, shot &lt;file.png&gt;, push key=value..., open &lt;url&gt;, wait &lt;ms&gt;, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {
    /** Started activities, the shown one last; each with the intent it was started for a result with (or null). */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private PrintStream out = System.out;

    @Test
    public void launch() throws Exception {
        session(new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Starts the app and runs the given commands (tests call it); returns what was printed. */
    public static String run(String... commands) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        LaunchScreen host = new LaunchScreen();
        host.out = new PrintStream(bytes, true, "UTF-8");
        host.session(new BufferedReader(new java.io.StringReader(String.join("\n", commands))));
        return bytes.toString("UTF-8");
    }

    private void session(BufferedReader in) throws Exception {
        ContentServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // as the system does when the app's process starts: its content providers
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (android.content.pm.ProviderInfo p : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends android.content.ContentProvider> cls = (Class<? extends android.content.ContentProvider>) Class.forName(p.name);
                Robolectric.buildContentProvider(cls).create(p);
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        start(main, false);
        settle();
        print();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            out.println("> " + line);
            try {
                // after the app closed, the launcher icon is tapped again (the process lives on, as on a phone)
                if (stack.isEmpty()) {
                    start(main, false);
                    settle();
                }
                run(line);
            } catch (Exception | AssertionError e) {
                out.println("! " + e);
            }
            settle();
            if (stack.isEmpty()) {
                out.println("(the app has closed: the next command opens it again from the launcher)");
                continue;
            }
            print();
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": click(find(arg), false); break;
            case "longtap": click(find(arg), true); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                EditText e = (EditText) find(a[0]);
                e.requestFocus();
                e.setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "menu": menu(arg); break;
            case "swipe": swipe(arg); break;
            case "back": back(); break;
            case "shot": shot(arg); break;
            case "push": push(arg); break;
            case "open": start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), false); break;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg))); break;
            default: throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private Activity current() {
        return stack.peekLast().get();
    }

    /** Starts the activity an intent resolves to (in this app) and puts it on top. */
    private void start(Intent intent, boolean forResult) throws Exception {
        Intent request = intent;
        Application app = RuntimeEnvironment.getApplication();
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            if (intent.getPackage() == null) intent = new Intent(intent).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                out.println("(no activity of the app answers " + intent + ")");
                return;
            }
            cls = info.activityInfo.name;
        }
        if (!stack.isEmpty()) stack.peekLast().pause().stop();
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent);
        stack.addLast(c);
        requests.put(c.get(), forResult ? request : null);
        c.setup();
    }

    /** Idles the main looper until the app's pending work and network replies have landed. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        int virtualMillis = 0;
        while (System.currentTimeMillis() < end) {
            // virtual time moves on too (up to 600 ms a command), so that animations (drawer, dialogs) end
            if (virtualMillis < 600) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                virtualMillis += 50;
                // what a drawn frame does for scrolls and drags in progress (no frames are drawn here)
                if (!stack.isEmpty()) {
                    List<View> views = new ArrayList<>();
                    for (View r : roots()) collect(r, views);
                    for (View v : views) v.computeScroll();
                }
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            boolean changed = followActivities();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || ContentServer.inFlight() > 0) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > 500) break;
            Thread.sleep(50);
        }
    }

    /** Starts what the shown activity started, and returns to the one below when it finished. */
    private boolean followActivities() throws Exception {
        if (stack.isEmpty()) return false;
        Activity top = current();
        ShadowActivity s = shadowOf(top);
        ShadowActivity.IntentForResult forResult = s.getNextStartedActivityForResult();
        if (forResult != null) {
            start(forResult.intent, forResult.requestCode >= 0);
            return true;
        }
        if (top.isFinishing() || top.isDestroyed()) {
            ActivityController<? extends Activity> done = stack.removeLast();
            Intent request = requests.remove(top);
            if (!top.isDestroyed()) done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity below = current();
                if (request != null) shadowOf(below).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                stack.peekLast().restart().resume();
            }
            return true;
        }
        return false;
    }

    /** What the system calls on the back key. */
    private void back() {
        current().onBackPressed();
    }

    private void click(View v, boolean longClick) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                if (!longClick) {
                    list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                    return;
                }
            }
            if (longClick ? p.isLongClickable() : p.isClickable() && p.hasOnClickListeners()) {
                if (longClick) p.performLongClick(); else p.performClick();
                return;
            }
        }
        if (longClick) v.performLongClick(); else v.performClick();
    }

    private void menu(String what) {
        Activity a = current();
        Menu m = shadowOf(a).getOptionsMenu();
        if (m == null) throw new IllegalStateException("no options menu");
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            String idName = (item.getItemId() & 0xff000000) != 0 ? "@" + a.getResources().getResourceEntryName(item.getItemId()) : "";
            if (what.equals(idName) || what.equals(String.valueOf(item.getTitle()))) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + what);
    }

    private void swipe(String arg) throws Exception {
        String[] a = arg.split("\\s+");
        String dir = a[0];
        List<View> views = new ArrayList<>();
        if (a.length > 1) views.add(find(a[1]));
        else for (View r : roots()) collect(r, views);
        for (View v : views) {
            if (v instanceof DrawerLayout && !dir.equals("down")) {
                DrawerLayout d = (DrawerLayout) v;
                if (dir.equals("right")) d.openDrawer(android.view.Gravity.START, false); else d.closeDrawer(android.view.Gravity.START, false);
                return;
            }
            int step = dir.equals("left") ? 1 : -1;
            if (v instanceof ViewPager2 && !dir.equals("down")) {
                ViewPager2 p = (ViewPager2) v;
                p.setCurrentItem(p.getCurrentItem() + step, false);
                return;
            }
            if (v instanceof ViewPager && !dir.equals("down")) {
                ViewPager p = (ViewPager) v;
                p.setCurrentItem(p.getCurrentItem() + step, false);
                return;
            }
            if (v instanceof SwipeRefreshLayout && dir.equals("down")) {
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                SwipeRefreshLayout.OnRefreshListener l = (SwipeRefreshLayout.OnRefreshListener) f.get(v);
                ((SwipeRefreshLayout) v).setRefreshing(true);
                if (l != null) l.onRefresh();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to swipe " + dir);
    }

    private void shot(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File f = new File(file);
        if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("(screenshot " + f.getAbsolutePath() + ")");
    }

    /** Delivers a push message to the app's messaging service, as the system would. */
    private void push(String arg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        if (info == null) throw new IllegalStateException("no messaging service in the manifest");
        @SuppressWarnings("unchecked")
        Service s = Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name)).create().get();
        RemoteMessage.Builder m = new RemoteMessage.Builder(app.getPackageName() + "@push");
        for (String kv : arg.split("\\s+(?=[^\\s=]+=)")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.addData(kv.substring(0, eq), kv.substring(eq + 1));
        }
        ((FirebaseMessagingService) s).onMessageReceived(m.build());
    }

    /** The window roots, the activity's first, then dialogs and popups. */
    private List<View> roots() throws Exception {
        List<View> roots = new ArrayList<>();
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        Activity a = current();
        View decor = a.getWindow().getDecorView();
        roots.add(decor);
        for (Object v : new ArrayList<>((List<?>) f.get(global))) {
            View view = (View) v;
            if (view != decor && view.isShown() && view.getContext() != null && owner(view) == a) roots.add(view);
        }
        return roots;
    }

    private static Activity owner(View v) {
        android.content.Context c = v.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private static void collect(View v, List<View> acc) {
        if (!v.isShown()) return;
        acc.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), acc);
        }
    }

    /** Like collect, less what an open drawer covers. */
    private static void collectTouchable(View v, List<View> acc) {
        if (!v.isShown()) return;
        acc.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean drawerOpen = v instanceof DrawerLayout && ((DrawerLayout) v).isDrawerOpen(android.view.Gravity.START);
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                if (drawerOpen && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == android.view.Gravity.NO_GRAVITY) continue;
                collectTouchable(child, acc);
            }
        }
    }

    /** The first shown view with that id or text; lists are scrolled down to it, as a user would. */
    private View find(String what) throws Exception {
        for (int page = 0; page < 12; page++) {
            List<View> views = new ArrayList<>();
            for (View r : roots()) collectTouchable(r, views);
            View v = match(views, what);
            if (v != null) return v;
            boolean scrolled = false;
            for (View list : views) {
                int before = list.getScrollY() + (list instanceof AdapterView ? ((AdapterView<?>) list).getFirstVisiblePosition() : 0);
                if (list instanceof android.widget.AbsListView) ((android.widget.AbsListView) list).scrollListBy(list.getHeight() / 2);
                else if (list instanceof androidx.recyclerview.widget.RecyclerView || list instanceof android.widget.ScrollView
                        || list instanceof androidx.core.widget.NestedScrollView) list.scrollBy(0, list.getHeight() / 2);
                else continue;
                int after = list.getScrollY() + (list instanceof AdapterView ? ((AdapterView<?>) list).getFirstVisiblePosition() : 0);
                scrolled |= after != before || list instanceof androidx.recyclerview.widget.RecyclerView;
            }
            if (!scrolled) break;
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new IllegalArgumentException("nothing shown matches " + what);
    }

    private static View match(List<View> views, String what) {
        for (View v : views) if (what.equals(idName(v))) return v;
        for (View v : views) if (v instanceof TextView && what.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        for (View v : views) if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(what)) return v;
        for (View v : views) if (what.equals(String.valueOf(v.getContentDescription()))) return v;
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() & 0xff000000) == 0) return "";
        try {
            return "@" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void print() throws Exception {
        out.println("== " + current().getClass().getName());
        List<View> views = new ArrayList<>();
        for (View r : roots()) collect(r, views);
        for (View v : views) {
            String id = idName(v);
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            boolean hasText = text != null && text.length() > 0;
            if (id.isEmpty() && !hasText) continue;
            out.println((id.isEmpty() ? "" : id + " ") + v.getClass().getSimpleName()
                    + (hasText ? " \"" + text.toString().replace('\n', ' ') + "\"" : ""));
        }
    }
}
