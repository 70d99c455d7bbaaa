package com.brirovan.firstsmile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * The phone that the app runs on under Robolectric: it starts the activities and services that the app asks for,
 * returns activity results to their callers, lets time pass until the app's work settles, and reads and taps the screen.
 * Used by the start command (Phone) and the job tests. It does none of the app's own work.
 */
public class PhoneHost {
    static StubServer server;

    /** Starts the stand-in server once and points the app's hosts at it; call before the application is created. */
    public static StubServer startServer() {
        if (server == null) {
            server = StubServer.start(0);
            server.applyHostProperties();
        }
        SoLoader.setInTestMode();
        return server;
    }

    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        Activity resultTo;
        int requestCode = -1;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
            this.activity = controller.get();
        }
    }

    final List<Screen> stack = new ArrayList<>();
    final List<String> log = new ArrayList<>();
    /** Intents the app handed to other apps (mail, store, browser), newest last. */
    final List<Intent> outside = new ArrayList<>();
    final Map<Dialog, Boolean> seenDialogs = new IdentityHashMap<>();

    /** Opens the launcher activity, as the home screen does, and lets it settle. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        open(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** Closes every activity, as when the user swipes the app away. */
    public void closeAll() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity caller, int requestCode) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null && answeredByPhone(intent)) {
            return;
        }
        if (name == null) {
            log.add("outside the app: " + intent + received(intent));
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            log.add("no such activity: " + name);
            return;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain(); // the screen gets its own copy, as across processes
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        int flags = intent.getFlags();
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
            below = null;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity.getClass() == cls) {
                    at = i;
                }
            }
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (at >= 0 && (clearTop || at == stack.size() - 1)) {
                while (stack.size() > at + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                Screen s = stack.get(at);
                s.controller.newIntent(intent);
                s.controller.restart();
                s.controller.resume();
                return;
            }
        }
        Screen s = new Screen(Robolectric.buildActivity(cls, intent));
        if ((flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && caller != null) {
            for (Screen c : stack) {
                if (c.activity == caller) {
                    s.resultTo = c.resultTo;
                    s.requestCode = c.requestCode;
                }
            }
        } else if (requestCode >= 0) {
            s.resultTo = caller;
            s.requestCode = requestCode;
        }
        if (below != null && !below.activity.isFinishing()) {
            below.controller.pause();
        }
        stack.add(s);
        log.add("opened " + cls.getSimpleName());
        s.controller.setup();
        if (below != null && !below.activity.isFinishing()) {
            below.controller.stop();
        }
    }

    private void destroy(Screen s) {
        try {
            s.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            log.add("while closing " + s.activity.getClass().getSimpleName() + ": " + e);
        }
    }

    /** One step of the phone: starts what was asked for, closes what finished. Returns true if anything moved. */
    private boolean step() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = top();
        ShadowActivity.IntentForResult forResult;
        Map<Intent, Integer> codes = new IdentityHashMap<>();
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            codes.put(forResult.intent, forResult.requestCode);
        }
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next); // Robolectric hands the newest first; the phone opens them in the order started
        }
        for (Intent i : started) {
            Integer code = codes.get(i);
            open(i, caller, code == null ? -1 : code);
            moved = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.activity.isFinishing() || s.activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (!s.activity.isDestroyed()) {
                    destroy(s);
                }
                log.add("closed " + s.activity.getClass().getSimpleName());
                if (s.resultTo != null && !s.resultTo.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(s.activity);
                    shadowOf(s.resultTo).callOnActivityResult(s.requestCode, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    Screen t = stack.get(stack.size() - 1);
                    if (!t.activity.isFinishing()) {
                        t.controller.restart().resume();
                    }
                }
                moved = true;
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            log.add("no service for " + intent);
            return;
        }
        try {
            Class<?> cls = Class.forName(name);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create()
                        .handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
            log.add("ran service " + cls.getSimpleName());
        } catch (Exception e) {
            log.add("service " + name + " failed: " + e);
        }
    }

    /**
     * Finished requests of the app's HTTP client whose answers the main thread may not have taken yet. The library posts
     * each answer to the main thread through a handler that holds the app's callback only weakly. A phone's main thread
     * takes it at once; here it does when the phone next settles, and a garbage collection in between lost the answer
     * (Memory Lane stayed "refreshing" and took no pull). So each request, and with it its callback, is kept till then.
     */
    private static final List<Runnable> answered = java.util.Collections.synchronizedList(new ArrayList<>());
    private static Object answeredClient;
    private static java.util.concurrent.ThreadPoolExecutor requests;

    /** Gives the app's HTTP client (Robolectric keeps it between runs) a pool like its own that keeps finished requests. */
    private static void keepAnswers() {
        Object client = org.robolectric.util.ReflectionHelpers.getStaticField(com.brirovan.firstsmile.common.APICaller.class, "client");
        if (client == answeredClient) {
            return;
        }
        answeredClient = client;
        ((com.loopj.android.http.AsyncHttpClient) client).setThreadPool(requests = new java.util.concurrent.ThreadPoolExecutor(10, 10, 0,
                java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<>()) {
            @Override
            protected <T> java.util.concurrent.RunnableFuture<T> newTaskFor(Runnable request, T value) {
                return new java.util.concurrent.FutureTask<T>(request, value) {
                    @Override
                    protected void done() {
                        answered.add(request);
                    }
                };
            }
        });
    }

    /** Lets time pass (as a phone does) until the app's work settles: answers delivered, screens opened and closed. */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        long end = System.nanoTime() + 60_000_000_000L;
        while (quiet < 25 && System.nanoTime() < end) {
            List<Runnable> posted = new ArrayList<>(answered); // their answers are on the main thread's queue by now
            main.idleFor(Duration.ofMillis(60)); // the clock runs on while the app is quiet, so put-off work comes due
            boolean moved = step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // work handed to the main thread meanwhile (network answers, background tasks), or requests still on their
            // way, as a phone's user waits for a screen to fill; drawing's own frames aside
            boolean idle = !workDue() && (requests == null || requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
            if (idle) {
                answered.removeAll(posted); // no answer waits: the main thread has taken theirs
            }
            ShadowLooper.idleMainLooper();
            frame();
            quiet = moved || !idle ? 0 : quiet + 1;
        }
    }

    /** Whether a message of the app is due on the main thread (a frame's sync barrier, which has no handler, is none). */
    private static boolean workDue() {
        android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
        try {
            java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
            java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            synchronized (queue) {
                for (android.os.Message m = (android.os.Message) head.get(queue);
                        m != null && m.getWhen() <= android.os.SystemClock.uptimeMillis(); m = (android.os.Message) next.get(m)) {
                    if (m.getTarget() != null) {
                        return true;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private android.graphics.Bitmap frameBuffer;

    /** Draws the screen as the phone's display does, which moves scrolling views (a pager turning its page) on. */
    private void frame() {
        View r = root();
        if (r == null || r.getWidth() == 0 || r.getHeight() == 0) {
            return;
        }
        if (frameBuffer == null || frameBuffer.getWidth() != r.getWidth() || frameBuffer.getHeight() != r.getHeight()) {
            frameBuffer = android.graphics.Bitmap.createBitmap(r.getWidth(), r.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888);
        }
        // Robolectric's legacy canvas adds a text of each drawing to the bitmap's description, a string that grew with
        // every frame until a long upload's frames stalled the host; each frame starts from none (native graphics keep none)
        if (!org.robolectric.shadows.ShadowView.useRealGraphics()) {
            shadowOf(frameBuffer).setDescription("");
        }
        try {
            r.draw(new android.graphics.Canvas(frameBuffer));
        } catch (RuntimeException e) {
            log.add("drawing failed: " + e);
        }
    }

    /** The dialog on top of the screen, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs(); // the dialog beneath shows again when the top one closes
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && ofTop(d.getContext())) {
                return d;
            }
        }
        return null;
    }

    /** Whether a window of this context belongs to the top activity (or to no activity). */
    boolean ofTop(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top();
    }

    View root() {
        View p = popup();
        if (p != null) {
            return p;
        }
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }

    /** What is on screen: the top activity or dialog and each visible view's id name, class and text. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        Activity a = top();
        b.append("activity: ").append(a == null ? "(none)" : a.getClass().getSimpleName());
        if (a != null && a.getTitle() != null) {
            b.append(" \"").append(a.getTitle()).append('"');
        }
        b.append('\n').append(playerState());
        if (prompt != null) {
            b.append("permission prompt: allow the app ").append(String.join(", ", asked(prompt))).append("? (allow / deny)\n");
        }
        if (dialog() != null) {
            b.append("dialog:\n");
        }
        View r = root();
        if (r != null) {
            dump(r, 0, b);
        }
        return b.toString();
    }

    private void dump(View v, int depth, StringBuilder b) {
        if (!onScreen(v)) {
            return;
        }
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            text = t == null ? "" : t.toString();
            if (text.isEmpty() && ((TextView) v).getHint() != null) {
                text = "[" + ((TextView) v).getHint() + "]";
            }
            if (v instanceof CompoundButton) {
                text += ((CompoundButton) v).isChecked() ? " (on)" : " (off)";
            }
            if (((TextView) v).getError() != null) {
                text += "\" error \"" + ((TextView) v).getError();
            }
        }
        if (text == null && v.getContentDescription() != null) {
            text = "(" + v.getContentDescription() + ")";
        }
        boolean named = v.getId() > 0 || (text != null && !text.isEmpty());
        if (named) {
            for (int i = 0; i < depth; i++) {
                b.append("  ");
            }
            b.append(idName(v)).append(' ').append(v.getClass().getSimpleName());
            if (text != null) {
                b.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            b.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), named ? depth + 1 : depth, b);
            }
        }
    }

    /** The visible view with this id name, or else with this text. */
    public View find(String what) {
        View r = root();
        View v = r == null ? null : match(r, what);
        return v != null || r == null ? v : scrollTo(r, what);
    }

    /** Scrolls the lists on screen, as a finger does, until a row shows the view. */
    private View scrollTo(View v, String what) {
        if (!onScreen(v)) {
            return null;
        }
        if (v instanceof android.widget.AbsListView) {
            // a finger drags the list back to its top, then up half a screen at a time (through rows taller than it)
            android.widget.AbsListView list = (android.widget.AbsListView) v;
            int step = Math.max(1, list.getHeight() / 2);
            for (int n = 0; n < 500 && list.canScrollList(-1); n++) {
                list.scrollListBy(-step);
            }
            for (int n = 0; n < 500; n++) {
                View f = match(root(), what);
                if (f != null) {
                    return f;
                }
                if (!list.canScrollList(1)) {
                    break;
                }
                list.scrollListBy(step);
            }
            // not there: the finger drags the list back to its top, where a pull refreshes it
            for (int n = 0; n < 500 && list.canScrollList(-1); n++) {
                list.scrollListBy(-step);
            }
            return null;
        }
        if (v instanceof android.widget.ScrollView && ((ViewGroup) v).getChildCount() > 0) {
            android.widget.ScrollView sv = (android.widget.ScrollView) v;
            for (int y = 0; y < sv.getChildAt(0).getHeight(); y += Math.max(1, sv.getHeight() / 2)) {
                sv.scrollTo(0, y);
                View f = match(root(), what);
                if (f != null) {
                    return f;
                }
            }
            sv.scrollTo(0, 0); // not there: back to its top
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = scrollTo(g.getChildAt(i), what);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Shown and not wholly outside the window (the pager's other pages, a closed drawer). */
    static boolean onScreen(View v) {
        return v.getVisibility() == View.VISIBLE
                && (v.getWidth() == 0 && v.getHeight() == 0 || v.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    private View find(View v, String what) {
        if (!onScreen(v)) {
            return null;
        }
        if (v.getId() > 0 && what.equals(idName(v))) {
            return v;
        }
        if (v instanceof TextView && what.equals(String.valueOf(((TextView) v).getText()))
                || what.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Taps a view by id name or text: a list row is picked, unless a view on the way to it has a click listener of its
     * own (which takes the touch, as on a phone); otherwise a finger touches the middle of what shows of the view, through
     * its window, so touch listeners and then clicks run (a spinner's shown item opens the spinner).
     */
    public boolean tap(String what) {
        View v = find(what);
        if (v == null) {
            return false;
        }
        View row = v;
        while (row.getParent() instanceof View && !row.hasOnClickListeners()) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView && !(parent instanceof android.widget.AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                settle();
                return true;
            }
            row = parent;
        }
        finger(v, 0.5f, 0.5f, 0);
        settle();
        return true;
    }

    /** A finger touches a view by id name or text at (x, y), fractions of the width and height of what shows of it. */
    public boolean touch(String what, float x, float y) {
        View v = find(what);
        if (v == null) {
            return false;
        }
        finger(v, x, y, 0);
        settle();
        return true;
    }

    /**
     * A finger comes down on the screen at (x, y) of what shows of the view (fractions of its width and height),
     * stays for ms as the clock runs, and lifts: the events go through the view's window, as the screen sends them.
     */
    private static void finger(View v, float x, float y, long ms) {
        android.graphics.Rect shown = new android.graphics.Rect();
        v.getGlobalVisibleRect(shown);
        x = shown.left + x * shown.width();
        y = shown.top + y * shown.height();
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        down.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        v.getRootView().dispatchTouchEvent(down);
        if (ms > 0) { // a tap lifts at once, before the work the app has pending runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0);
        up.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        v.getRootView().dispatchTouchEvent(up);
    }

    /** Types text into a field, replacing what it held. */
    public boolean type(String what, String text) {
        View v = find(what);
        if (!(v instanceof EditText)) {
            return false;
        }
        ((EditText) v).setText(text);
        settle();
        return true;
    }

    /** The top activity's options menu; where its onCreateOptionsMenu skips super, the one its action bar shows. */
    private Menu optionsMenu() {
        Menu m = top() == null ? null : shadowOf(top()).getOptionsMenu();
        if (m == null && top() != null) {
            View bar = top().getWindow().getDecorView().findViewById(
                    android.content.res.Resources.getSystem().getIdentifier("action_bar", "id", "android"));
            if (bar instanceof android.widget.Toolbar) {
                m = ((android.widget.Toolbar) bar).getMenu();
            }
        }
        return m;
    }

    /** The options menu of the top activity, one item a line. */
    public String menu() {
        StringBuilder b = new StringBuilder();
        Menu m = optionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (item.isVisible()) {
                b.append(idName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
            }
        }
        return b.toString();
    }

    private String idName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + id;
        }
    }

    /** Picks an options menu item by id name or title. */
    public boolean pickMenu(String what) {
        Menu m = optionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (what.equals(idName(item.getItemId())) || what.equals(String.valueOf(item.getTitle()))) {
                // as the system does: the item's own click listener first, then the activity
                if (!m.performIdentifierAction(item.getItemId(), 0)) {
                    top().onOptionsItemSelected(item);
                }
                settle();
                return true;
            }
        }
        return false;
    }

    /** Presses back: closes the dialog if one shows, otherwise tells the top activity. */
    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    // Gestures and popups: the ID#N views, a long press, the system's popup windows, the pickers, a swipe.

    /** The visible view with this id name or text, or for ID#N the Nth visible view with that id name. */
    private View match(View r, String what) {
        View v = find(r, what);
        java.util.regex.Matcher n = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(what);
        if (v == null && n.matches()) {
            List<View> all = new ArrayList<>();
            withId(r, n.group(1), all);
            int i = Integer.parseInt(n.group(2)) - 1;
            return i >= 0 && i < all.size() ? all.get(i) : null;
        }
        return v;
    }

    /** The visible views with this id name, in the order of the view tree. */
    private void withId(View v, String id, List<View> all) {
        if (!onScreen(v)) {
            return;
        }
        if (v.getId() > 0 && id.equals(idName(v))) {
            all.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            withId(((ViewGroup) v).getChildAt(i), id, all);
        }
    }

    /** Long-presses a view by id name or text: a list's row, or a finger held on the view for the long-press time. */
    public boolean hold(String what) {
        View v = find(what);
        if (v == null) {
            return false;
        }
        View c = v;
        while (!c.isLongClickable() && !(c.getParent() instanceof AdapterView) && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        if (!c.isLongClickable() && c.getParent() instanceof AdapterView) {
            c.performLongClick(); // a row's long press goes to its list's long-click listener, else its context menu
        } else {
            finger(v, 0.5f, 0.5f, android.view.ViewConfiguration.getLongPressTimeout());
        }
        settle();
        return true;
    }

    /**
     * The system's popup windows (a spinner's drop-down, a popup menu) are shown in a window of their own, as on a
     * phone; Robolectric's own shadows of these only note them.
     */
    @org.robolectric.annotation.Implements(android.widget.PopupWindow.class)
    public static class ShownPopupWindow {
    }

    @org.robolectric.annotation.Implements(android.widget.ListPopupWindow.class)
    public static class ShownListPopupWindow {
    }

    @org.robolectric.annotation.Implements(android.widget.PopupMenu.class)
    public static class ShownPopupMenu {
    }

    /** The newest popup window that still shows over the top activity, if any. */
    View popup() {
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (w.getClass().getName().startsWith(android.widget.PopupWindow.class.getName()) && w.isAttachedToWindow()
                    && ofTop(w.getContext())) {
                return w;
            }
        }
        return null;
    }

    /** Sets the date picker that shows, as the user turns its wheels (the user then taps its OK). */
    public boolean date(int year, int month, int day) {
        Dialog d = dialog();
        if (!(d instanceof android.app.DatePickerDialog)) {
            return false;
        }
        ((android.app.DatePickerDialog) d).updateDate(year, month - 1, day);
        settle();
        return true;
    }

    /** Sets the time picker that shows (the user then taps its OK). */
    public boolean time(int hour, int minute) {
        Dialog d = dialog();
        if (!(d instanceof android.app.TimePickerDialog)) {
            return false;
        }
        ((android.app.TimePickerDialog) d).updateTime(hour, minute);
        settle();
        return true;
    }

    /** A finger drags left, right, up or down across the first view on screen that scrolls that way (a pager, a list). */
    public boolean swipe(String way) {
        int dx = way.equals("left") ? -1 : way.equals("right") ? 1 : 0;
        int dy = way.equals("up") ? -1 : way.equals("down") ? 1 : 0;
        View r = root();
        View p = r == null || dx == 0 && dy == 0 ? null : scroller(r, -dx, -dy);
        if (p == null && dy > 0 && r != null) {
            p = listHolder(r); // a list at its top: the finger pulls down what holds it (pull to refresh)
        }
        if (p == null) {
            return false;
        }
        float x = p.getWidth() * (dx == 0 ? 0.5f : dx < 0 ? 0.9f : 0.1f);
        float y = p.getHeight() * (dy == 0 ? 0.5f : dy < 0 ? 0.9f : 0.1f);
        long t = android.os.SystemClock.uptimeMillis();
        p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * p.getWidth() * 0.08f * i, y + dy * p.getHeight() * 0.08f * i, 0));
        }
        for (int i = 1; i <= 3; i++) {
            p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200 + i * 50, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * p.getWidth() * 0.8f, y + dy * p.getHeight() * 0.8f, 0));
        }
        // the finger rests before it lifts, so a list moves by the drag alone (no fling) and a pager settles on the page
        p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP,
                x + dx * p.getWidth() * 0.8f, y + dy * p.getHeight() * 0.8f, 0));
        settle();
        return true;
    }

    /** What holds the first list on screen. */
    private static View listHolder(View v) {
        if (!onScreen(v)) {
            return null;
        }
        if (v instanceof android.widget.AbsListView || v instanceof android.support.v7.widget.RecyclerView) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = listHolder(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static View scroller(View v, int x, int y) {
        if (!onScreen(v)) {
            return null;
        }
        if (x != 0 && v.canScrollHorizontally(x) || y != 0 && v.canScrollVertically(y)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = scroller(((ViewGroup) v).getChildAt(i), x, y);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    // ---- from outside the app: push messages and notifications, links, shares, the network, the sign-in provider ----

    /** Delivers the messages that the push service holds for this phone, as com.google.android.c2dm.intent.RECEIVE broadcasts. */
    public int push() throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        // the registration id that the push service gave this install (the same one each time it is asked)
        String regId = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(app)
                .register(com.brirovan.firstsmile.common.General.GCM_SENDERID);
        List<Map<String, String>> messages = server.pushes(regId);
        for (Map<String, String> m : messages) {
            Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
            for (Map.Entry<String, String> e : m.entrySet()) {
                i.putExtra(e.getKey(), e.getValue());
            }
            app.sendBroadcast(i);
        }
        settle();
        return messages.size();
    }

    private static android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private static String notificationText(android.app.Notification n) {
        return n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
    }

    /** The notifications in the phone's notification shade, one a line ("title: text"). */
    public String notifications() {
        StringBuilder b = new StringBuilder();
        for (android.service.notification.StatusBarNotification s : notificationManager().getActiveNotifications()) {
            b.append(b.length() == 0 ? "notifications:\n" : "").append("  \"")
                    .append(notificationText(s.getNotification()).replace('\n', ' ')).append("\"\n");
        }
        return b.toString();
    }

    /** The count on the app's icon in the launcher, from the app's newest BADGE_COUNT_UPDATE. */
    int badge;

    /** Beside the app: the launcher's badge on its icon, and what the stand-in TV received while a cast is on. */
    public String beside() {
        StringBuilder b = new StringBuilder(badge > 0 ? "launcher badge: " + badge + "\n" : "");
        if (com.brirovan.firstsmile.common.ChromeCastConnector.getInstance().chromeCastRunning) {
            b.append("the TV received:\n");
            for (String m : new ArrayList<>(com.google.android.gms.cast.Cast.sentMessages)) {
                b.append("  ").append(m).append('\n');
            }
        }
        return b.toString();
    }

    /** Taps a notification by its title, text or "title: text": sends its PendingIntent, and clears it if it cancels itself. */
    public boolean tapNotification(String what) {
        for (android.service.notification.StatusBarNotification s : notificationManager().getActiveNotifications()) {
            android.app.Notification n = s.getNotification();
            String shown = notificationText(n);
            if (what.equals(shown) || shown.startsWith(what + ": ") || shown.endsWith(": " + what)) {
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(s.getTag(), s.getId());
                }
                try {
                    if (n.contentIntent != null) {
                        n.contentIntent.send();
                    }
                } catch (android.app.PendingIntent.CanceledException e) {
                    log.add("notification's intent was cancelled");
                }
                settle();
                return true;
            }
        }
        return false;
    }

    /** The links of the page that open last printed, in the page's order. */
    final List<String> links = new ArrayList<>();

    /** A page as the browser fetches it (form null: GET), and its text without the markup; its links go to links. */
    private static String fetch(String url, String form, List<String> links) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        int code = c.getResponseCode();
        java.io.InputStream body = code < 400 ? c.getInputStream() : c.getErrorStream();
        java.util.Scanner text = new java.util.Scanner(body, "UTF-8").useDelimiter("\\A");
        String page = text.hasNext() ? text.next() : "";
        java.util.regex.Matcher a = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (links != null && a.find()) {
            links.add(java.net.URI.create(url).resolve(a.group(1).replace("&amp;", "&")).toString());
        }
        return code + " " + page.replaceAll("<[^>]*>", " ").trim();
    }

    /**
     * Opens a link as the phone does: an http(s) link in the browser (the page's status and text); any other link is
     * handed, as the browser hands it on, to the app whose intent filter takes it (ACTION_VIEW, BROWSABLE).
     */
    public String openLink(String link) throws java.io.IOException {
        android.net.Uri uri = android.net.Uri.parse(link);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            links.clear();
            StringBuilder page = new StringBuilder(fetch(link, null, links));
            for (int i = 0; i < links.size(); i++) {
                page.append("\n  link ").append(i + 1).append(": ").append(links.get(i));
            }
            return page.toString();
        }
        Intent view = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startOutside(view) ? "opened in the app" : "no app opens " + link;
    }

    /** Follows the Nth link of the page that open last printed, as tapping it in the browser does. */
    public String followLink(int n) throws java.io.IOException {
        return n < 1 || n > links.size() ? "no link " + n : openLink(links.get(n - 1));
    }

    /** Starts the app's activity that the intent resolves to, as the system does for another app; false if none takes it. */
    private boolean startOutside(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName target = intent.resolveActivity(app.getPackageManager());
        if (target == null) {
            return false;
        }
        app.startActivity(intent.setComponent(target));
        settle();
        return true;
    }

    /**
     * Shares files into the app from another app's share sheet: ACTION_SEND (one file) or ACTION_SEND_MULTIPLE, typed
     * image/* or video/*; no file shares the newest photo of the camera folder.
     */
    public String share(java.io.File... files) {
        if (files.length == 0) {
            java.io.File[] camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DCIM), "Camera").listFiles((d, n) -> n.toLowerCase().endsWith(".jpg"));
            if (camera == null || camera.length == 0) {
                return "no photo on the phone";
            }
            java.util.Arrays.sort(camera, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            files = new java.io.File[] {camera[0]};
        }
        ArrayList<android.net.Uri> uris = new ArrayList<>();
        java.util.Set<String> kinds = new java.util.TreeSet<>();
        for (java.io.File f : files) {
            uris.add(android.net.Uri.fromFile(f));
            kinds.add(f.getName().toLowerCase().matches(".*\\.(mp4|3gp|mov|webm|mkv)") ? "video/*" : "image/*");
        }
        Intent send = uris.size() == 1
                ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.setType(kinds.size() == 1 ? kinds.iterator().next() : "*/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startOutside(send) ? "shared " + uris.size() : "no app takes " + send.getType();
    }

    /**
     * Flight mode off (on = true) or on: what the phone reports to the app, whether the server can be reached, and the
     * connectivity broadcast the system sends to the app's receivers.
     */
    public void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        server.unreachable = !on;
        shadowOf(cm).setActiveNetworkInfo(null); // none active; the phone still lists its Wi-Fi and mobile networks
        android.net.NetworkInfo info = null;
        for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
            info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED
                    : android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, on,
                    on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(type, info);
        }
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(info); // Wi-Fi
        }
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        settle();
    }

    /** The user signs in at the provider's screen (Facebook, Google): the provider's next token is that sign-in's. */
    public void signIn(String provider, String email, String name) throws java.io.IOException {
        String enc = "UTF-8";
        String answer = fetch(System.getProperty("JANRAIN_URL").replace("auth_info", "signin"), "provider="
                + java.net.URLEncoder.encode(provider, enc) + "&email=" + java.net.URLEncoder.encode(email, enc)
                + "&name=" + java.net.URLEncoder.encode(name, enc), null);
        if (!answer.startsWith("200 ")) {
            throw new java.io.IOException("the provider refused the sign-in: " + answer);
        }
        signin.SignInProvider.nextToken = answer.substring(4);
    }

    // ---- what every phone has: permission prompts, the media store and camera folder, the camera app, the pickers,
    // ---- the address book

    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The system's permission prompt that shows, and the activity that asked (its fragments get the answer through it). */
    Intent prompt;
    Activity promptFrom;
    /** The photo that the next picker hands back: the Nth newest (1 = the newest; 0: the user cancels the picker). */
    int pickNth = 1;
    private static int shots;

    {
        // the display's frames come as the phone's clock moves on, so an endless animation runs no frame ahead of time
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // the launcher takes the app's badge count for its icon
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                badge = i.getIntExtra("badge_count", 0);
            }
        }, new android.content.IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), android.content.Context.RECEIVER_EXPORTED);
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // no Play services on the phone: binding to their advertising-id service fails, as where none is installed
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.gms.ads.identifier.service.START");
        // the app's process starts afresh: no transfer listener of an earlier run's upload service is left in the S3
        // SDK's static map (Robolectric keeps library statics between runs)
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.util.ReflectionHelpers
                .loadClass(PhoneHost.class.getClassLoader(), "com.amazonaws.mobileconnectors.s3.transferutility.TransferStatusUpdater"),
                "listeners")).clear();
        keepAnswers();
        // the phone's media player plays a clip on the phone or one that the stand-in serves; the newest one shows
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(PhoneHost::media);
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        // a back and a front camera, as the in-app camera looks for them
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == 0 ? 90 : 270;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** What the other app receives of an intent (a chooser's: of the intent inside it): action, type, text, files. */
    static String received(Intent intent) {
        Intent in = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (in == null) {
            return "";
        }
        StringBuilder b = new StringBuilder("; the other app receives ").append(in.getAction());
        if (in.getType() != null) {
            b.append(", type ").append(in.getType());
        }
        if (in.getCharSequenceExtra(Intent.EXTRA_TEXT) != null) {
            b.append(", text \"").append(in.getCharSequenceExtra(Intent.EXTRA_TEXT)).append('"');
        }
        Object streams = in.getExtras() == null ? null : in.getExtras().get(Intent.EXTRA_STREAM);
        for (Object u : streams instanceof List ? (List<?>) streams : java.util.Collections.singletonList(streams)) {
            if (u instanceof Uri) {
                b.append(", file ").append(u).append(" (").append("file".equals(((Uri) u).getScheme())
                        ? new File(((Uri) u).getPath()).length() + " bytes" : "not a file").append(')');
            }
        }
        return b.toString();
    }

    /**
     * The phone's Fresco: the app carries the image pipeline's native libraries, the host's Java has none, so each
     * {@code Fresco.initialize(context)} of the app keeps its buffers in Java memory and uses no native code.
     */
    @org.robolectric.annotation.Implements(value = com.facebook.drawee.backends.pipeline.Fresco.class, isInAndroidSdk = false)
    public static class PhoneFresco {
        @org.robolectric.annotation.Implementation
        protected static void initialize(android.content.Context context) {
            com.facebook.imagepipeline.core.ImagePipelineConfig.Builder pipeline = com.facebook.imagepipeline.core
                    .ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY);
            if (!org.robolectric.shadows.ShadowView.useRealGraphics()) {
                // Robolectric's legacy decoder ignores the bitmap that Fresco hands it to decode into (a phone's fills
                // it), and Fresco then fails every image; here an image is decoded into a bitmap of its own
                pipeline.setImageDecoder((image, length, quality, options) -> new com.facebook.imagepipeline.image
                        .CloseableStaticBitmap(android.graphics.BitmapFactory.decodeStream(image.getInputStream()),
                        com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser.getInstance(), quality,
                        image.getRotationAngle()));
            }
            com.facebook.drawee.backends.pipeline.Fresco.initialize(context,
                    pipeline.experiment().setNativeCodeDisabled(true).build());
        }
    }

    /** The phone's cameras: a picture taken is a real JPEG, as `photo` makes (Robolectric's camera hands an empty one). */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class PhoneCamera extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject
        android.hardware.Camera real;

        @Override
        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            try {
                ImageIO.write(picture(), "jpg", b);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(b.toByteArray(), real);
            }
        }
    }

    /** Writes a clip as the phone's camera records it: an MP4 with one video track (1280×720), ten frames a second. */
    static void writeClip(File clip, long ms) throws java.io.IOException {
        com.googlecode.mp4parser.authoring.TrackMetaData meta = new com.googlecode.mp4parser.authoring.TrackMetaData();
        meta.setTimescale(1000);
        meta.setWidth(1280);
        meta.setHeight(720);
        com.coremedia.iso.boxes.SampleDescriptionBox stsd = new com.coremedia.iso.boxes.SampleDescriptionBox();
        stsd.addBox(new com.coremedia.iso.boxes.sampleentry.VisualSampleEntry("avc1"));
        long[] durations = new long[(int) Math.max(1, ms / 100)];
        java.util.Arrays.fill(durations, ms / durations.length);
        java.util.List<com.googlecode.mp4parser.authoring.Sample> frames = new java.util.ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            frames.add(new com.googlecode.mp4parser.authoring.SampleImpl(java.nio.ByteBuffer.wrap(new byte[64])));
        }
        com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
        movie.addTrack(new com.googlecode.mp4parser.authoring.AbstractTrack("clip") {
            public com.coremedia.iso.boxes.SampleDescriptionBox getSampleDescriptionBox() {
                return stsd;
            }

            public long[] getSampleDurations() {
                return durations;
            }

            public com.googlecode.mp4parser.authoring.TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                return "vide";
            }

            public java.util.List<com.googlecode.mp4parser.authoring.Sample> getSamples() {
                return frames;
            }

            public void close() {
            }
        });
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(clip)) {
            new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** The phone's video recorder: it records a real clip, as long as the recording ran (Robolectric's writes none). */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class PhoneRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        private long started;

        @Override
        @org.robolectric.annotation.Implementation
        protected void start() {
            super.start();
            started = android.os.SystemClock.uptimeMillis();
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void stop() {
            super.stop();
            try {
                File clip = new File(getOutputPath());
                writeClip(clip, android.os.SystemClock.uptimeMillis() - started);
                decode(clip);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** The newest media player. */
    android.media.MediaPlayer player;

    /** What the phone's media player knows of a source (a file on the phone, an http link): its length, from the file. */
    static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo media(org.robolectric.shadows.util.DataSource ds) {
        String source = org.robolectric.util.ReflectionHelpers.getField(ds, "dataSource");
        try (java.io.InputStream in = source.startsWith("http") ? new java.net.URL(source).openStream()
                : new java.io.FileInputStream(Uri.parse(source).getPath())) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) mp4Duration(bytes.toByteArray()), 0);
        } catch (Exception e) {
            return null; // nothing it can read: setDataSource fails
        }
    }

    /** The state of the newest media player that is not released, and where it is in its clip. */
    String playerState() {
        org.robolectric.shadows.ShadowMediaPlayer p = player == null ? null : shadowOf(player);
        if (p == null || p.getState() == org.robolectric.shadows.ShadowMediaPlayer.State.END) {
            return "";
        }
        return "player: " + p.getState() + (p.getMediaInfo() == null ? ""
                : " at " + player.getCurrentPosition() + " of " + p.getDurationRaw() + " ms") + "\n";
    }

    /** The phone's decoder scales a frame to fit a size; Robolectric's retriever has no scaled frame with bitmap params. */
    @org.robolectric.annotation.Implements(android.media.MediaMetadataRetriever.class)
    public static class PhoneRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        @org.robolectric.annotation.Implementation
        protected android.graphics.Bitmap getScaledFrameAtTime(long timeUs, int option, int w, int h,
                android.media.MediaMetadataRetriever.BitmapParams params) {
            android.graphics.Bitmap f = getFrameAtTime(timeUs, option);
            float scale = f == null ? 0 : Math.min((float) w / f.getWidth(), (float) h / f.getHeight());
            return f == null ? null : android.graphics.Bitmap.createScaledBitmap(f, Math.round(f.getWidth() * scale),
                    Math.round(f.getHeight() * scale), true);
        }
    }

    /** A surface view has its surface (the camera's preview draws on it); Robolectric's holder has none. */
    @org.robolectric.annotation.Implements(android.view.SurfaceView.class)
    public static class PhoneSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            final android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(0));

            @Override
            public android.view.Surface getSurface() {
                return surface;
            }
        };

        @Override
        @org.robolectric.annotation.Implementation
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The phone's Google accounts, as its account settings hold them (each has granted the Picasa albums' token). */
    final List<android.accounts.Account> accounts = new ArrayList<>();
    /** Held while the phone runs: the lifecycle registry keeps its callbacks weakly. */
    private final androidx.test.runner.lifecycle.ActivityLifecycleCallback accountStore = (screen, stage) -> {
        // the system keeps one account store; Robolectric keeps one per context, so each screen's gets the accounts
        android.accounts.AccountManager am = android.accounts.AccountManager.get(screen);
        for (int i = 0; stage == androidx.test.runner.lifecycle.Stage.PRE_ON_CREATE && i < accounts.size(); i++) {
            shadowOf(am).addAccount(accounts.get(i));
            am.setAuthToken(accounts.get(i), "oauth2:https://picasaweb.google.com/data/", "token-" + accounts.get(i).name);
        }
    };

    /** Adds a Google account to the phone, as the user does in its settings. */
    public void addGoogleAccount(String email) {
        if (accounts.isEmpty()) {
            androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(accountStore);
        }
        accounts.add(new android.accounts.Account(email, "com.google"));
    }

    private static String[] asked(Intent request) {
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        return names == null ? new String[0] : names;
    }

    /** What the system or another app does with an intent for no component; false when nothing on the phone takes it. */
    private boolean answeredByPhone(Intent intent) {
        String action = String.valueOf(intent.getAction());
        Activity caller = top();
        if (action.equals(REQUEST_PERMISSIONS)) {
            prompt = intent;
            promptFrom = caller;
            log.add("permission prompt: " + String.join(", ", asked(intent)));
            boolean all = true;
            for (String p : asked(intent)) {
                all &= RuntimeEnvironment.getApplication().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            }
            if (all) {
                answerPrompt(true); // already allowed: the system answers without asking
            }
            return true;
        }
        try {
            if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                // the camera app: the picture it takes goes to the output the caller gave, or back as a thumbnail
                Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Intent data = new Intent();
                if (out != null) {
                    try (java.io.OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
                        ImageIO.write(picture(), "jpg", o);
                    }
                } else {
                    data.putExtra("data", android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
                }
                log.add("the camera app took a picture for " + caller.getClass().getSimpleName());
                answerLater(caller, intent, Activity.RESULT_OK, data);
                return true;
            }
            String type = String.valueOf(intent.getType()) + intent.getDataString();
            if ((action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK)) && type.contains("image")) {
                // the system's photo picker: the user picks a photo of the phone's gallery
                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri picked = null;
                try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(images,
                        new String[] {"_id"}, null, null, "datetaken DESC, _id DESC")) {
                    if (c.moveToPosition(pickNth - 1)) {
                        picked = Uri.withAppendedPath(images, c.getString(0));
                    }
                }
                log.add("the photo picker " + (pickNth == 0 ? "was cancelled" : picked == null ? "has no photo; cancelled"
                        : "picked " + picked));
                pickNth = 1;
                answerLater(caller, intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        picked == null ? null : new Intent().setData(picked));
                return true;
            }
        } catch (java.io.IOException e) {
            log.add("the phone could not answer " + intent + ": " + e);
            return true;
        }
        return false;
    }

    /** The other app's answer reaches the caller once the caller is back on screen, as on a phone. */
    private static void answerLater(Activity caller, Intent request, int resultCode, Intent data) {
        new android.os.Handler(Looper.getMainLooper()).post(() -> shadowOf(caller).receiveResult(request, resultCode, data));
    }

    /** The user answers the permission prompt (allow or deny), and the app that asked gets the answer. */
    public boolean answerPrompt(boolean allow) {
        if (prompt == null) {
            return false;
        }
        Intent request = prompt;
        String[] names = asked(request);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        prompt = null;
        if (!promptFrom.isDestroyed()) {
            shadowOf(promptFrom).receiveResult(request, Activity.RESULT_OK,
                    new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        }
        settle();
        return true;
    }

    /** A picture as a camera takes it: a real JPEG, a different one each time. */
    static java.awt.image.BufferedImage picture() {
        int n = ++shots;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                img.setRGB(x, y, (x + n * 37) % 256 << 16 | (y + n * 11) % 256 << 8 | n * 53 % 256);
            }
        }
        return img;
    }

    /**
     * Puts a photo (FILE, or one the camera takes) or a video into the camera folder and the media store, as taking one
     * with the phone's camera does. Returns the file on the phone.
     */
    public static File putMedia(File from, boolean video) throws java.io.IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        File f = new File(dir, (video ? "VID_" : "IMG_") + now + "_" + (shots + 1) + (video ? ".mp4" : ".jpg"));
        if (from != null) {
            java.nio.file.Files.copy(from.toPath(), f.toPath());
            shots++;
        } else {
            ImageIO.write(picture(), "jpg", f);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("datetaken", now);
        v.put("bucket_id", dir.getPath().hashCode());
        v.put("bucket_display_name", "Camera");
        if (video) {
            v.put("duration", decode(f));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /**
     * The phone's video decoder: its media retriever gets the clip's length, size and rotation (from the first track
     * header with a size) and its frame, each second and at the middle, by path and by file uri. Returns the length.
     */
    static long decode(File f) throws java.io.IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(f.toPath());
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(bytes);
        int w = 0, h = 0, rotation = 0;
        for (int i = 4; i + 4 < b.limit() && w == 0; i++) {
            if (b.getInt(i) == 0x746b6864) { // "tkhd", which ends with its matrix, width and height
                int end = i - 4 + b.getInt(i - 4);
                w = b.getInt(end - 8) >> 16;
                h = b.getInt(end - 4) >> 16;
                rotation = ((int) Math.round(Math.toDegrees(Math.atan2(b.getInt(end - 40), b.getInt(end - 44)))) + 360) % 360;
            }
        }
        long ms = mp4Duration(bytes);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff6699cc);
        for (String source : new String[] {f.getPath(), Uri.fromFile(f).toString()}) {
            int[] keys = {android.media.MediaMetadataRetriever.METADATA_KEY_DURATION,
                    android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
            long[] values = {ms, w, h, rotation};
            for (int k = 0; k < keys.length; k++) {
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, keys[k], String.valueOf(values[k]));
            }
            for (long s = 0; s <= ms / 1000; s++) {
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, s * 1_000_000, frame);
            }
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, ms * 500, frame); // a thumbnail's
        }
        return ms;
    }

    /** An MP4's length in milliseconds, from its movie header (mvhd), as the media scanner reads it. */
    static long mp4Duration(byte[] bytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(bytes);
        for (int i = 4; i + 36 < b.limit(); i++) {
            if (b.getInt(i) == 0x6d766864) { // "mvhd"
                boolean wide = b.get(i + 4) == 1;
                long scale = b.getInt(i + (wide ? 24 : 16)) & 0xffffffffL;
                long length = wide ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
                return scale == 0 ? 0 : length * 1000 / scale;
            }
        }
        return 0;
    }

    /** What the phone's small providers share: they answer queries and inserts only. */
    abstract static class PhoneProvider extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's media store: the photos and videos on the phone, as the system's media provider lists them. */
    public static class PhoneMediaStore extends PhoneProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, duration INTEGER, media_type INTEGER, _display_name TEXT, mime_type TEXT,"
                    + " date_added INTEGER, date_modified INTEGER, is_pending INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("(SELECT * FROM files WHERE media_type=" + (uri.getPathSegments().contains("video") ? 3 : 1) + ")");
            if (uri.getLastPathSegment().matches("\\d+")) {
                q.appendWhere("_id=" + uri.getLastPathSegment());
            }
            return q.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("media_type", uri.getPathSegments().contains("video") ? 3 : 1);
            long id = db.insert("files", null, values);
            if (!values.containsKey("_data")) { // a picture the app saves (insertImage): a new file in Pictures
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        values.getAsString("_display_name") + "-" + id + ".jpg");
                f.getParentFile().mkdirs();
                db.execSQL("UPDATE files SET _data=? WHERE _id=?", new Object[] {f.getPath(), id});
            }
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return openFileHelper(uri, mode);
        }

    }

    /** The phone's address book (the contacts provider): each contact with one email address, starred. */
    public static class PhoneContacts extends PhoneProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, starred TEXT DEFAULT '1',"
                    + " photo_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables("(SELECT *, _id AS contact_id, data1 AS data, display_name AS data4 FROM data)"); // Email.DISPLAY_NAME is data4
            return q.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
        }

    }

    /** Adds a contact with an email address to the phone's address book. */
    public static void addContact(String name, String email) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", email);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI, v);
    }
}
