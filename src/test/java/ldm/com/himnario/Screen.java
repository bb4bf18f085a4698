package ldm.com.himnario;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import ldm.com.himnario.activity.general.Animation;
import ldm.com.himnario.activity.hymnal.ViewFinderHimnal;
import ldm.com.himnario.activity.main.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: runs the main looper until a condition holds, reads the screen and follows taps. */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper (and the app's background tasks) until the condition holds, 10 s at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    /** From now on, till the test ends, the app's background tasks wait in the returned queue for runTasks. */
    public static Queue<Runnable> holdTasks() {
        Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /** Runs the held background tasks here, then what they handed to the main looper. */
    public static void runTasks(Queue<Runnable> tasks) {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does, checks the splash started, and waits for the first hymnal's songs. */
    public static ActivityController<Main> startMain() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        final Main main = controller.get();
        assertEquals(Animation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        until(() -> texts(main.getWindow().getDecorView()).contains("Alabad a Dios"));
        return controller;
    }

    /** Opens a drawer section of Main, as a tap on its item does. */
    public static void openSection(Main main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** The texts of the TextViews under root that show on screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, true);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean shownOnly) {
        if (shownOnly && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, shownOnly);
            }
        }
    }

    /** The view with this id that shows on screen, among those under root. */
    public static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            @SuppressWarnings("unchecked") T found = (T) root;
            return found;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of one row of the list, shown or not. */
    public static List<String> row(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        collect(list.getAdapter().getView(position, null, list), texts, false);
        return texts;
    }

    /** The texts of every row of the list, shown or not. */
    public static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(row(list, i));
        }
        return texts;
    }

    /** Taps the list's first row that shows the text, as a finger would. */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps a song of Main's first hymnal list and waits for its viewer to show it. */
    public static ViewFinderHimnal openSong(Main main, final String name) throws Exception {
        tapRow(main.findViewById(R.id.lv_hymnal), name);
        final ViewFinderHimnal viewer = next(main, ViewFinderHimnal.class);
        until(() -> viewer.getTitle().toString().endsWith(name));
        return viewer;
    }

    /** Starts the activity that the given one asked for, after checking it is of the expected class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
