/*
 * Prepares and drives each Robolectric run of the app. A static block starts the backend once and
 * publishes its base URL in the youyuan.server property, and createClassLoaderConfig keeps the
 * backend package out of the sandbox so both class loads share that one server. Tests call start
 * or signIn to launch and then open each intent the app asks for, because nothing is started for
 * them. settle and waitFor are the only places that pump the main looper and track AsyncTasks
 * through the shared RUNNING counter, so every step that starts network work must be followed by
 * one of them.
 */
package com.obreza.youyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.Sha1Hasher;
import com.obreza.youyuan.utility.YouYuanApplication;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The host's part of a run, shared by the start launcher and the tests: the backend stand-in on a
 * loopback port with the server setting pointed at it (before the application starts), the platform
 * flag that LocalActivityManager needs under Robolectric, and the launcher's own moves: start an
 * activity that the app asked for, let the main thread and the background tasks run.
 */
public class HostRunner extends RobolectricTestRunner {

    /**
     * Counts AsyncTask bodies handed to the serial executor that have not finished; settle treats
     * the app as quiet only at zero, across all activities of a test.
     */
    static final AtomicInteger RUNNING = new AtomicInteger();

    static {
        // Loaded once outside the sandbox and again inside it: the first load starts the backend
        if (System.getProperty("youyuan.server") == null) {
            try {
                // The started server's base URL becomes the youyuan.server setting;
                // AccountRulesTest swaps this same property to make the server unreachable.
                System.setProperty("youyuan.server", BackendServer.start(0).baseUrl());
            } catch (java.io.IOException e) {
                // Failing to start the server fails loading of this class, so no test of the run
                // starts.
                throw new IllegalStateException(e);
            }
        }
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // One backend for the whole run, outside the sandbox
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend").build();
    }

    /** Starts the app as its launcher icon does and returns the screen that it lands on. */
    public static Activity start() {
        try {
            // If a flag class or the setFlag method is missing from the Android jar in use, start
            // throws IllegalStateException instead of running without the flag.
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
            Object fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl")
                    .getConstructor().newInstance();
            fake.getClass().getMethod("setFlag", String.class, boolean.class).invoke(fake,
                    "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
            Field field = flags.getDeclaredField("FEATURE_FLAGS");
            field.setAccessible(true);
            field.set(null, fake);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Also installs the counting executor on the first call, so tasks that LaunchActivity
        // starts are tracked by the settle calls that follow.
        settle();
        // setup() takes LaunchActivity through create, start and resume; its next activity is only
        // recorded, so waitForStart picks that intent up and open builds it.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = waitForStart(15000);
        return open(next);
    }

    /**
     * Starts the app with a member account: the account is registered on the backend as the e-mail
     * sign-up does, then the login screen logs in with it. Returns the main screen.
     */
    public static MainActivity signIn(String username, String password) throws Exception {
        register(username, password);
        LoginActivity login = (LoginActivity) start();
        login.usernameField.setText(username);
        login.passwordField.setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The login click is not settled here; waitForStart polls until the main screen's intent
        // appears, for up to 10 seconds.
        return (MainActivity) open(waitForStart(10000));
    }

    /** Gives the device a network location fix, as its location service would. */
    public static void giveLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The network provider is enabled before the fix is simulated, and settle then runs the
        // updates queued on the main looper.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /** Runs the main thread and the background tasks until both are quiet. */
    public static void settle() {
        // The override is installed once and found afterwards in ShadowPausedAsyncTask's static
        // field, so later calls do not wrap the executor again.
        if (ReflectionHelpers.getStaticField(ShadowPausedAsyncTask.class, "executorOverride") == null) {
            // Every AsyncTask still runs on the platform's serial executor; this counts it until done
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                RUNNING.incrementAndGet();
                // Tasks still run one at a time in order on SERIAL_EXECUTOR; the wrapper only
                // counts them, and the finally keeps the count right when a task throws.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        RUNNING.decrementAndGet();
                    }
                });
            });
        }
        // Stops after three passes in a row with no running task and an idle main looper, because
        // a finished task posts its result to the looper and that may start another task; any busy
        // pass resets the count. Example: busy, idle, idle, busy, idle, idle, idle stops after
        // pass seven. After 30 seconds it returns without failing even if work remains.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            sleep(5);
        }
    }

    /** Lets the main thread and the background run until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // The condition is tested before each pass, so one already true returns after a single
        // settle; a timeout throws AssertionError rather than returning.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // The final settle lets the work started by the awaited event run out before the caller
        // goes on.
        settle();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    public static Intent waitForStart(long millis) {
        // The one-element array carries the intent out of the lambda; getNextStartedActivity
        // removes what it returns, so each call consumes one started activity.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Creates, starts and resumes the activity that an intent names, as the platform does. */
    public static Activity open(Intent intent) {
        try {
            // An intent without a component makes getComponent() null and fails here, and a class
            // that is not an Activity fails in asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The given intent is what the screen later sees from getIntent().
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that a view tree shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is dropped with all its children;
        // empty texts are skipped, and the order is depth-first with a parent before its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        // Unlike texts, this ignores visibility and returns the first match depth-first;
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen that MainActivity shows in its content area. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T current(MainActivity main) {
        // The unchecked cast only fails, with ClassCastException, where the caller assigns the
        // result to a wrong type.
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    public static YouYuanApplication app() {
        return (YouYuanApplication) RuntimeEnvironment.getApplication();
    }

    /** Registers an e-mail account on the backend as the e-mail sign-up does; returns its id (0 if taken). */
    public static long register(String username, String password) throws Exception {
        // The password goes out as its SHA-1 hash, and the address is derived from the username,
        // so a taken name also means a taken address; optLong gives 0 when the answer has no
        // userId.
        return post("register.php", "username", username, "password",
                Sha1Hasher.getInstance().hashSha1(password), "email", username + "@example.com").optLong("userId");
    }

    /** Posts a form to the backend as another user's app would; kv holds names and values. */
    public static JSONObject post(String page, String... kv) {
        List<BasicNameValuePair> form = new ArrayList<>();
        // kv alternates names and values; an odd length makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        // Only the page name varies, and the form is sent through the app's own
        // HttpHelper.postForm, so these requests take the same path as the app's.
        return HttpHelper.postForm("http://api.example/" + page, form);
    }

    /** The drawable resource that an image view shows (-1: not a resource, e.g. a downloaded picture). */
    public static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the sleep just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}
