package com.ue.projects.expansion.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowPackageManager;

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
 * swipe &lt;left|right|down|up&gt; [@id], back, shot &lt;file.png&gt;, push key=value..., open &lt;url&gt;, update &lt;version code&gt;, wait &lt;ms&gt;, quit.
 * It stands in for the phone: a tap hits as a finger does, `type` also fills a composite field's text or drags a SeekBar,
 * `back` closes a dialog first, intents the phone's other apps answer are printed as leaving the app, and posted
 * notifications are printed (and tapped by their title); `update` publishes a version of the app to the phone's store,
 * whose install is printed once the app asks for it.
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
        phoneApps(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        start(main, false);
        // the push service hands a new install its token once the app runs
        messagingService().onNewToken("device-" + java.util.UUID.randomUUID());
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
            case "tap": {
                if (tapNotification(arg)) break;
                View v = find(arg);
                if (!tapLink(v, arg)) click(v, false);
                break;
            }
            case "longtap": click(find(arg), true); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                View field = find(a[0]);
                if (field instanceof SeekBar) {
                    drag((SeekBar) field, Integer.parseInt(a[1]));
                    break;
                }
                EditText e = firstEditText(field);
                if (e == null) throw new IllegalArgumentException("no text field in " + a[0]);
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
            case "update": ShadowAppUpdateManagerFactory.store(RuntimeEnvironment.getApplication()).setUpdateAvailable(Integer.parseInt(arg)); break;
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
                if (request.getPackage() == null && app.getPackageManager().resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    leave(request);
                    return;
                }
                out.println("(no activity of the app answers " + intent + ")");
                return;
            }
            cls = info.activityInfo.name;
        } else if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
            leave(intent);
            return;
        }
        if (!stack.isEmpty()) stack.peekLast().pause().stop();
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent);
        stack.addLast(c);
        requests.put(c.get(), forResult ? request : null);
        c.setup();
    }

    /** The phone's own apps that the app's intents may leave for: browser, mail, share targets, the store, the chooser;
     *  and the store's billing service. */
    private static void phoneApps(Application app) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        String[][] apps = {{"android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER},
                {"com.android.browser", "com.android.browser.BrowserActivity", Intent.ACTION_VIEW, "http", "https"},
                {"com.android.email", "com.android.email.Compose", Intent.ACTION_SENDTO, "mailto"},
                {"com.android.email", "com.android.email.Compose", Intent.ACTION_SEND, "*/*"},
                {"com.android.messaging", "com.android.messaging.Share", Intent.ACTION_SEND, "*/*"},
                {"com.android.vending", "com.android.vending.Details", Intent.ACTION_VIEW, "market"},
                {"com.android.gallery3d", "com.android.gallery3d.ViewImage", Intent.ACTION_VIEW, "image/*"}};
        for (String[] a : apps) {
            ComponentName c = new ComponentName(a[0], a[1]);
            pm.addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(a[2]);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addCategory(Intent.CATEGORY_BROWSABLE);
            for (int i = 3; i < a.length; i++) {
                if (a[i].contains("/")) f.addDataType(a[i]); else f.addDataScheme(a[i]);
            }
            pm.addIntentFilterForActivity(c, f);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(c, launcher);
        }
        // the store app's billing service, which the billing library binds (stubs/java: a store that sells nothing)
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        pm.addServiceIfNotPresent(billing);
        pm.addIntentFilterForService(billing, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(billing), billing,
                com.android.vending.billing.InAppBillingService.current);
    }

    /** An intent that another app of the phone answers: printed (a chooser's target), the app stays where it is. */
    private void leave(Intent intent) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        StringBuilder b = new StringBuilder("(leaves the app: ").append(target.getAction());
        if (target.getData() != null) b.append(" data=").append(target.getData());
        if (target.getType() != null) b.append(" type=").append(target.getType());
        if (target.getStringExtra(Intent.EXTRA_SUBJECT) != null) b.append(" subject=\"").append(target.getStringExtra(Intent.EXTRA_SUBJECT)).append('"');
        CharSequence text = target.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null) b.append(" text=\"").append(text.toString().replace('\n', ' ')).append('"');
        out.println(b.append(')'));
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
    private void back() throws Exception {
        List<View> roots = roots();
        View top = roots.get(roots.size() - 1);
        if (roots.size() > 1) {
            // an open dialog, sheet or popup takes the key first, as the system sends it
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        current().onBackPressed();
    }

    /** A drag of a SeekBar's thumb to a value: its listener is told, as by the user. */
    private static void drag(SeekBar bar, int progress) throws Exception {
        Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        f.setAccessible(true);
        SeekBar.OnSeekBarChangeListener l = (SeekBar.OnSeekBarChangeListener) f.get(bar);
        if (l != null) l.onStartTrackingTouch(bar);
        java.lang.reflect.Method set = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        set.setAccessible(true);
        set.invoke(bar, progress, true, false);
        if (l != null) l.onStopTrackingTouch(bar);
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A tap on a link inside a text: the link's span is clicked, as a finger on it would. */
    private static boolean tapLink(View v, String what) {
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof android.text.Spanned)) return false;
        android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(what)) {
                span.onClick(v);
                return true;
            }
        }
        return false;
    }

    /** Posted notifications, as the shade lists them. */
    private static StatusBarNotification[] notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return nm.getActiveNotifications();
    }

    /** A tap on a posted notification with that title: its content intent is sent, and it goes if it auto-cancels. */
    private static boolean tapNotification(String title) throws Exception {
        for (StatusBarNotification n : notifications()) {
            Notification note = n.getNotification();
            if (!title.equals(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            if (note.contentIntent != null) note.contentIntent.send();
            if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                nm.cancel(n.getTag(), n.getId());
            }
            return true;
        }
        return false;
    }

    private void click(View v, boolean longClick) {
        // as a finger: the innermost view under it that takes clicks gets them, a list row's own listener first
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (longClick ? p.isLongClickable() : p.isClickable()) {
                if (!p.isEnabled()) return;
                if (longClick) p.performLongClick(); else p.performClick();
                return;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                if (!longClick) {
                    list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                    return;
                }
            }
        }
        if (longClick) v.performLongClick(); else v.performClick();
    }

    private void menu(String what) throws Exception {
        Activity a = current();
        Menu m = shadowOf(a).getOptionsMenu();
        // an action bar that is the layout's toolbar holds the menu itself
        List<View> views = new ArrayList<>();
        for (View r : roots()) collect(r, views);
        for (View v : views) if (m == null && v instanceof androidx.appcompat.widget.Toolbar && ((androidx.appcompat.widget.Toolbar) v).getMenu().size() > 0) m = ((androidx.appcompat.widget.Toolbar) v).getMenu();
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
            // a finger moving up: the list under it shows what follows
            if (dir.equals("up") && scroll(v, 1)) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (dir.equals("up")) continue;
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
        FirebaseMessagingService s = messagingService();
        RemoteMessage.Builder m = new RemoteMessage.Builder(app.getPackageName() + "@push");
        for (String kv : arg.split("\\s+(?=[^\\s=]+=)")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.addData(kv.substring(0, eq), kv.substring(eq + 1));
        }
        s.onMessageReceived(m.build());
    }

    /** The app's messaging service (the manifest's MESSAGING_EVENT service), created as the system creates it. */
    private static FirebaseMessagingService messagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        if (info == null) throw new IllegalStateException("no messaging service in the manifest");
        @SuppressWarnings("unchecked")
        Service s = Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name)).create().get();
        return (FirebaseMessagingService) s;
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
        if (!onScreen(v)) return;
        acc.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), acc);
        }
    }

    /** Shown and inside the window (not a pager's page beside the one shown); a WebView, whose pages have no
     *  height here, where its parent is. */
    private static boolean onScreen(View v) {
        return v.isShown() && (v.getParent() == null || v instanceof WebView || v.getGlobalVisibleRect(new Rect()));
    }

    /** Like collect, less what an open drawer covers. */
    private static void collectTouchable(View v, List<View> acc) {
        if (!onScreen(v)) return;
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
        for (int page = 0, step = 1; page < 36; page++) {
            List<View> views = new ArrayList<>();
            for (View r : roots()) collectTouchable(r, views);
            View v = match(views, what);
            if (v != null) return v;
            boolean scrolled = false;
            for (View list : views) scrolled |= scroll(list, step);
            if (!scrolled && step < 0) break;
            if (!scrolled || page == 11) step = -1; // the end of the lists: back up to their tops
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new IllegalArgumentException("nothing shown matches " + what);
    }

    /** Scrolls a list or scroll view half its height (step 1 down, -1 up); false when it can't move that way. */
    private static boolean scroll(View list, int step) {
        if (!(list instanceof android.widget.AbsListView || list instanceof androidx.recyclerview.widget.RecyclerView
                || list instanceof android.widget.ScrollView || list instanceof androidx.core.widget.NestedScrollView)) return false;
        boolean could = list.canScrollVertically(step);
        if (list instanceof android.widget.AbsListView) ((android.widget.AbsListView) list).scrollListBy(step * list.getHeight() / 2);
        else list.scrollBy(0, step * list.getHeight() / 2);
        return could;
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
            CharSequence text = v instanceof TextView ? ((TextView) v).getText()
                    : v instanceof WebView ? ((WebView) v).getUrl() : v.getContentDescription();
            boolean hasText = text != null && text.length() > 0;
            if (id.isEmpty() && !hasText) continue;
            out.println((id.isEmpty() ? "" : id + " ") + v.getClass().getSimpleName()
                    + (hasText ? " \"" + text.toString().replace('\n', ' ') + "\"" : ""));
        }
        for (StatusBarNotification n : notifications()) {
            android.os.Bundle e = n.getNotification().extras;
            out.println("(notification \"" + e.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + e.getCharSequence(Notification.EXTRA_TEXT) + "\")");
        }
        if (ShadowAppUpdateManagerFactory.store != null && ShadowAppUpdateManagerFactory.store.isInstallSplashScreenVisible()) out.println("(the store installs the update)");
    }
}
