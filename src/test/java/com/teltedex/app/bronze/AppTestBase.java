package com.teltedex.app.bronze;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.teltedex.app.bronze.component.splash.DynamicLinkActivity;
import com.teltedex.sdk.core.SdkTestBase;
import com.teltedex.sdk.ui.common.component.splash.VroongTmsSplashActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Runs the app from its launcher against the server stand-in. The run supplies the device's parts:
 * granted location and call permissions, GPS on, Firebase configured and Play services connected.
 */
public abstract class AppTestBase extends SdkTestBase {

    @Before public void device() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("bronze").setApiKey("local").build());
        }
    }

    /** Starts the launcher activity and follows the app's own starts until the given screen shows. */
    protected <T extends Activity> T launchUntil(Class<T> screen) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DynamicLinkActivity.class);
        return follow(launch, screen);
    }

    /** Opens the given intent's activity, then each activity it starts, until the given screen shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent, Class<T> screen) {
        for (int step = 0; step < 10 && intent != null; step++) {
            Activity activity = open(intent);
            if (activity instanceof VroongTmsSplashActivity) {
                ((VroongTmsSplashActivity) activity).onConnected(null); // Play services' part
            }
            if (screen.isInstance(activity)) return (T) activity;
            intent = nextStarted();
        }
        throw new AssertionError(screen.getSimpleName() + " did not show");
    }

    /** Logs in as the seeded driver on the login screen and follows the app to its main screen. */
    protected com.teltedex.app.bronze.component.main.MainActivity logInFrom(
            com.teltedex.sdk.ui.common.component.auth.VroongTmsAuthActivity login) {
        type(login, R.id.email, server.email());
        type(login, R.id.password, server.password());
        click(login, R.id.btn_login);
        com.teltedex.app.bronze.component.main.MainActivity main =
                follow(nextStarted(), com.teltedex.app.bronze.component.main.MainActivity.class);
        settle();
        return main;
    }

    protected Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            log(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, waiting for background work to end first. */
    protected Intent nextStarted() {
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            settle();
        }
        return next;
    }

    /** Lets the main looper and the app's background calls run for a moment. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    /** The drag and swipe callback of the list's ItemTouchHelper, as a finger reaches it. */
    protected static ItemTouchHelper.Callback touchCallback(RecyclerView list) {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                try {
                    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no touch helper");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Logs what the screen shows: each visible text. */
    protected static String log(Activity activity) {
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + shown);
        return shown.toString();
    }

    /** Each visible text of the view and its children, in the form log gives. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /** The first row of the list that shows the text, scrolled into view as a user would. */
    protected static RecyclerView.ViewHolder holderWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (texts(holder.itemView).contains(text)) return holder;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
