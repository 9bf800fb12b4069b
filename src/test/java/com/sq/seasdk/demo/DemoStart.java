/*
 * Runs the demo interactively from system properties. run sets the device accounts, starts
 * MainActivity and prints its startup results. It then takes each press step in turn: it prints
 * the screen if it has changed, performs the step through act, runs the looper alongside real
 * time, and prints whatever new results, toasts and started activities appeared. Counters kept
 * across steps make each result and each toast print once. allViews and collect gather the visible
 * views of all windows, and idName and handlerName give the names that act matches and printScreen
 * shows.
 */
package com.sq.seasdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.SdkTestBase;

/**
 * The demo's start command (see README): starts the backend stand-in, launches MainActivity under
 * Robolectric, prints the buttons on screen and the SDK's log, then works through -Dpress: each
 * item presses the view whose android:onClick handler, id name or text it names, or types into
 * an EditText as idName=text. The app's clock runs along with real time, started pages open, each
 * new toast is printed, and -Dgoogle, -Dfacebook and -Dplayer put that account on the device. Not
 * part of the test suite (its name matches no test pattern).
 */
public class DemoStart extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // Sends the SDK's android.util.Log output to the console.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Each account comes from a -D property, and an unset property passes null.
        GoogleSignIn.setSignedInAccount(System.getProperty("google"));
        LoginManager.setSignedInAccount(System.getProperty("facebook"));
        PlayGames.setSignedInPlayer(System.getProperty("player"));
        Recording activity = startMain();
        // shown counts the results already printed, so each later call prints only the new ones.
        int shown = printResults(activity, 0);
        int toasts = 0;
        String screen = "";
        // Steps are separated by commas: -Dpress=login,sq_btn_fast makes two steps. With no
        // property, split gives one empty item, which is skipped below.
        for (String step : System.getProperty("press", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            screen = printScreen(screen);
            System.out.println("== " + step.trim());
            // Handlers declared with android:onClick are called by reflection, so their exceptions
            // arrive wrapped; the loop below prints the innermost cause, and the demo goes on with
            // the next step.
            try {
                act(step.trim());
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("!! " + step.trim() + " threw " + cause);
            }
            // For 3 s of wall time, advances the main looper by 20 ms and sleeps 20 ms per pass,
            // about 150 passes. This keeps the app's clock in step with real time so callbacks
            // from other threads and delayed posts run.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            shown = printResults(activity, shown);
            List<Toast> shownToasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // The toast's text is read from ShadowToast's private text field by reflection.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            // toasts persists across steps, so only toasts new since the last step are printed.
            for (; toasts < shownToasts.size(); toasts++) {
                System.out.println("-- toast: " + text.get(Shadow.extract(shownToasts.get(toasts))));
            }
            Intent started;
            // Drains every started intent. Each target class is loaded by name and must be an
            // Activity subclass, or asSubclass throws ClassCastException.
            while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println(">> started " + started.getComponent().getShortClassName() + " " + started.getExtras());
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup();
            }
        }
        printScreen(screen);
    }

    private static int printResults(Recording activity, int shown) {
        for (; shown < activity.results.size(); shown++) {
            Object[] r = activity.results.get(shown);
            System.out.println(">> onResult(" + r[0] + ", " + r[1] + ", " + r[2] + ")");
        }
        return shown;
    }

    private static void act(String step) {
        // With eq > 0 the step types text; with no '=' it presses. A step starting with '=' gives
        // eq == 0, fits neither branch and ends in the "nothing on screen" message.
        int eq = step.indexOf('=');
        String name = eq > 0 ? step.substring(0, eq) : step;
        // allViews lists the top window first, so a dialog's view wins over a same-named view
        // beneath it, and only the first match acts.
        for (View view : allViews()) {
            if (eq > 0 && view instanceof EditText && name.equals(idName(view))) {
                ((EditText) view).setText(step.substring(eq + 1));
                return;
            }
            // A press only matches clickable views, by onClick handler name, id name or displayed
            // text.
            if (eq < 0 && view.isClickable() && (name.equals(handlerName(view)) || name.equals(idName(view))
                    || (view instanceof TextView && name.equals(((TextView) view).getText().toString())))) {
                view.performClick();
                return;
            }
        }
        System.out.println("!! nothing on screen is named " + name);
    }

    /** Prints the buttons and text fields on screen, unless they are as last printed. */
    private static String printScreen(String last) {
        StringBuilder screen = new StringBuilder("-- on screen:\n");
        for (View view : allViews()) {
            if (view instanceof WebView) {
                screen.append("   [web page: ").append(Shadows.shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
            }
            if (view instanceof TextView && (view.isClickable() || view instanceof EditText)) {
                String handler = handlerName(view);
                String id = idName(view);
                screen.append("   [").append(((TextView) view).getText()).append("]")
                        .append(handler != null ? " onClick=" + handler : "")
                        .append(id != null ? " id=" + id : "").append('\n');
            }
        }
        // An unchanged screen is not reprinted; the new text is returned either way, to compare
        // with next time.
        if (!screen.toString().equals(last)) {
            System.out.print(screen);
        }
        return screen.toString();
    }

    /** Every view of every window (the activity and its dialogs), the top window first. */
    private static List<View> allViews() {
        List<View> views = new ArrayList<>();
        try {
            // WindowManagerGlobal is not public API and is reached by reflection. Its mViews list
            // holds the root view of each added window.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field roots = global.getDeclaredField("mViews");
            roots.setAccessible(true);
            // Iterates over a copy of the list. Each window's views are inserted at index 0, so
            // windows added later come first while each window keeps its own view order.
            for (Object root : new ArrayList<>((List<?>) roots.get(instance))) {
                List<View> window = new ArrayList<>();
                collect((View) root, window);
                views.addAll(0, window);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        // getResourceEntryName throws for an id that is not a resource, such as a generated one,
        // and that case gives null.
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The android:onClick method name that the layout gave a view, if any. */
    private static String handlerName(View view) {
        try {
            Object listener = Shadows.shadowOf(view).getOnClickListener();
            if (listener == null) {
                return null;
            }
            // Only the listener that android:onClick installs has an mMethodName field. Any other
            // listener throws NoSuchFieldException here and gives null.
            Field method = listener.getClass().getDeclaredField("mMethodName");
            method.setAccessible(true);
            return (String) method.get(listener);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
