// Stands in for the Android device and system around the app under Robolectric: it starts the
// backend stand-in, launches the app, keeps the activity stack (starts what the app asks for,
// destroys what finishes), binds real services, lets time pass and reads or draws the screen.
// Used by AppStart (the start command) and by the tests.
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** Virtual time per step of run(), and the real time slept per step (network and Timer threads). */
    private static final long STEP = 10, SLEEP = 5;

    /** One activity on the stack and how far it is in its life: 3 resumed, 2 paused, 1 stopped, 0 destroyed. */
    private static final class Rec {
        final ActivityController<? extends Activity> c;
        int state = 3;
        Rec(ActivityController<? extends Activity> c) { this.c = c; }
    }

    private static final List<Rec> stack = new ArrayList<>();
    private static final List<Intent> external = new ArrayList<>();
    private static Application app;
    private static int toasts;
    private static long toastAt;

    private Host() {}

    /** The state lives as long as the test's application: a new test starts with an empty device. */
    private static Application app() {
        Application a = RuntimeEnvironment.getApplication();
        if (a != app) {
            app = a;
            stack.clear();
            external.clear();
            toasts = 0;
            // Robolectric 4.18 creates the real service on bindService and hands its binder over.
            System.setProperty("robolectric.bindRealServices", "true");
            // A phone-sized display (1080x1920) unless the test chose one.
            if (RuntimeEnvironment.getQualifiers().contains("w320dp-h470dp")) {
                RuntimeEnvironment.setQualifiers("+sw360dp-w360dp-h640dp-xxhdpi");
            }
        }
        return a;
    }

    /** Backend up, the user allows the permissions, the launcher icon is tapped. */
    public static Activity launch() {
        Backend.start();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), "com.branovan.airfaceclient.SplashActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** Starts an activity as the system would, then lets the main thread settle. */
    private static Activity start(Intent intent) {
        app();
        Activity a = open(intent);
        pump();
        return a;
    }

    /** The user leaves: every activity is destroyed, top first (its services unbound, its subscriptions ended). */
    public static void close() {
        settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss(); // the system removes the windows an activity leaves behind
            }
        }
        while (!stack.isEmpty()) {
            to(stack.remove(stack.size() - 1), 0);
        }
        OkHttpUtils.getOkHttpClient().dispatcher().cancelAll();
        shadowOf(Looper.getMainLooper()).idle(); // the services unbound above end
        // like a process that ends: the app's timers still running post to a bus nobody reads any more
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the app run until no request is in flight and the main thread stays idle for a while (5 s at most). */
    public static void settle() {
        int[] quiet = {0};
        runUntil(() -> (OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) >= 20, 5000);
    }

    /** Intents for other apps (ACTION_VIEW, ACTION_DIAL, ...) that the app started. */
    public static List<Intent> external() {
        app();
        return external;
    }

    public static Activity top() {
        app();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
    }

    /** The latest dialog showing above the top activity, or null. */
    public static Dialog dialog() {
        Activity top = top();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && activityOf(d.getContext()) == top) {
                return d;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) {
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null && top() != null) {
            v = top().findViewById(id);
        }
        return (T) v;
    }

    /** A tap on a view of the showing dialog or the top screen. */
    public static void click(int id) {
        View v = find(id);
        if (v == null || !v.isShown()) {
            throw new AssertionError("no visible view " + app().getResources().getResourceEntryName(id)
                    + " on " + screen());
        }
        if (v.isEnabled()) {
            v.performClick();
        }
        pump();
    }

    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Lets the app run until cond holds (true) or maxMillis of virtual time have passed (false). */
    public static boolean runUntil(BooleanSupplier cond, long maxMillis) {
        app();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + maxMillis;
        while (true) {
            pump();
            if (cond.getAsBoolean()) {
                return true;
            }
            long left = end - SystemClock.uptimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                Thread.sleep(SLEEP);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            main.idleFor(Math.min(STEP, left), TimeUnit.MILLISECONDS);
        }
    }

    /** The visible texts of the top screen and of a dialog above it, and a toast on screen; printed too. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        if (a == null) {
            sb.append("(no activity)\n");
        } else {
            sb.append(a.getClass().getSimpleName()).append('\n');
            texts(a.getWindow().getDecorView(), sb);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        Toast t = ShadowToast.getLatestToast();
        long shownFor = t != null && t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
        if (t != null && SystemClock.uptimeMillis() - toastAt <= shownFor) {
            sb.append("[toast] ").append(toast()).append('\n');
        }
        System.out.print(sb);
        return sb.toString();
    }

    /** Draws the top screen (and a dialog above it) to target/screens/<name>.png, or to the given path. */
    public static File png(String file) {
        File f = file.contains("/") ? new File(file) : new File("target/screens", file + ".png");
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0xFF000000);
        if (top() != null) {
            View decor = top().getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
            decor.draw(canvas);
        }
        Dialog d = dialog();
        if (d != null) {
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(((int) (lp.dimAmount * 255) << 24));
            }
            View dv = d.getWindow().getDecorView();
            dv.measure(spec(lp.width, w), spec(lp.height, h));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f.getAbsoluteFile();
    }

    private static int spec(int size, int max) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(max, size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String s = tv.getText().toString();
            if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                s = s.replaceAll(".", "•");
            }
            if (s.isEmpty() && tv.getHint() != null && tv.getHint().length() > 0) {
                s = "(" + tv.getHint() + ")";
            }
            if (v instanceof CompoundButton) {
                s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
            }
            if (!s.isEmpty()) {
                sb.append(s.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Runs the main thread, starts the activities the app asked for, destroys the finished ones. */
    private static void pump() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (boolean busy = true; busy; ) {
            main.idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
                busy = true;
            }
            List<Rec> gone = new ArrayList<>();
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).c.get().isFinishing()) {
                    Rec r = stack.remove(i);
                    to(r, Math.min(r.state, 2));
                    gone.add(r);
                }
            }
            if (!gone.isEmpty()) {
                tasks(null);
                if (!stack.isEmpty()) {
                    orient(top().getRequestedOrientation());
                    to(stack.get(stack.size() - 1), 3);
                }
                for (Rec r : gone) {
                    to(r, 0);
                }
                busy = true;
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            toastAt = SystemClock.uptimeMillis();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return null;
        }
        Class<? extends Activity> cls;
        ActivityInfo info;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            info = app.getPackageManager().getActivityInfo(cn, 0);
        } catch (Exception e) {
            throw new RuntimeException("cannot start " + intent, e);
        }
        int flags = intent.getFlags();
        Rec below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((flags & clearTask) == clearTask) {
            while (!stack.isEmpty()) {
                to(stack.remove(stack.size() - 1), 0);
            }
            below = null;
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Rec r = stack.get(i);
                if (r.c.get().getComponentName().equals(cn) && !r.c.get().isFinishing()) {
                    // brought to front: the ones above it finish, it gets the intent
                    to(below, 2);
                    List<Rec> above = new ArrayList<>(stack.subList(i + 1, stack.size()));
                    stack.subList(i + 1, stack.size()).clear();
                    tasks(null);
                    orient(r.c.get().getRequestedOrientation());
                    to(r, 2);
                    r.c.newIntent(intent);
                    to(r, 3);
                    for (int k = above.size() - 1; k >= 0; k--) {
                        above.get(k).c.get().finish();
                        to(above.get(k), 0);
                    }
                    return r.c.get();
                }
            }
        }
        if (below != null) {
            to(below, 2);
        }
        tasks(cn);
        orient(info.screenOrientation);
        Rec r = new Rec(Robolectric.buildActivity(cls, intent).setup());
        stack.add(r);
        if (below != null) {
            to(below, 1);
        }
        return r.c.get();
    }

    /** Moves an activity through its lifecycle to the given state. */
    private static void to(Rec r, int state) {
        while (r != null && r.state != state) {
            if (r.state > state) {
                if (r.state == 3) {
                    r.c.pause();
                } else if (r.state == 2) {
                    r.c.stop();
                } else {
                    r.c.destroy();
                }
                r.state--;
            } else {
                if (r.state == 1) {
                    r.c.restart();
                } else {
                    r.c.resume();
                }
                r.state++;
            }
        }
    }

    /** The user holds the phone as the top activity asks: landscape, or else upright. */
    private static void orient(int requested) {
        boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        String q = land ? "land" : "port";
        if (!RuntimeEnvironment.getQualifiers().contains("-" + q + "-")) {
            RuntimeEnvironment.setQualifiers("+" + q);
        }
    }

    /** What ActivityManager.getRunningTasks reports: the app's one task, top is the given or current top. */
    private static void tasks(ComponentName top) {
        List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        if (top != null || !stack.isEmpty()) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            t.topActivity = top != null ? top : stack.get(stack.size() - 1).c.get().getComponentName();
            t.baseActivity = stack.isEmpty() ? t.topActivity : stack.get(0).c.get().getComponentName();
            t.numActivities = stack.size() + (top != null ? 1 : 0);
            list.add(t);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
    }
}
