package com.jalvitra.welreno_atk_3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvitra.welreno_atk_3.user.UserHelper;
import com.jalvitra.welreno_atk_3.user.response.RLogin;
import com.jalvitra.welreno_atk_3.util.EncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its launcher Activity, with taps and typing on its own views, against the backend
 * replacement that README command 1 starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Random RANDOM = new Random();
    protected static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGNQaHgARwzEcQBkUhgBQc3Y3wAAAABJRU5ErkJggg==");
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void forgetLastTest() throws ReflectiveOperationException {
        // UserHelper keeps the login in memory, and Robolectric keeps that between tests; so does
        // FileProvider keep the folders of the first test's app, which each test has anew.
        UserHelper.Companion.getInstance().setRLogin(null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void finish() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the app and waits until the splash has given way to the main screen. */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.jalvitra.welreno_atk_3.main.MainFragment));
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers come back on it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending requests finish when nothing on screen tells that they have. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view with this id that is on screen now, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T shown(int id) {
        return (T) find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected void click(int id) {
        View view = shown(id);
        if (view == null) throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    /** Taps a tab of the bottom strip: 0 倾诉, 1 我的. */
    protected void tab(int index) {
        ViewGroup strip = shown(R.id.tab);
        strip.getChildAt(index).performClick();
        idle();
    }

    protected void type(int id, String text) {
        TextView view = shown(id);
        view.setText(text);
    }

    protected String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The end of a pull to refresh. Robolectric draws nothing, so the spinner never settles and
     * never hands the pull to the layout's listener: it is handed on here.
     */
    protected void refresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Taps the row of the list dialog that shows this text. */
    protected void pick(String text) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_rcv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText().toString())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The next activity that the app starts for a result, once it has started it. */
    protected Intent next() {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0].intent;
    }

    /** Answers the activity started for a result as that app would, writing a PNG where it is told to. */
    protected Intent answer(String action, int result, Intent data) throws java.io.IOException {
        Intent asked = next();
        assertEquals(action, asked.getAction());
        Uri out = asked.getParcelableExtra("output");
        if (out != null && result == Activity.RESULT_OK) {
            // The camera's uri is the FileProvider's, whose folder names are those in externalCacheDir.
            Files.write(("content".equals(out.getScheme()) ? new File(activity.getExternalCacheDir(), out.getPath())
                    : new File(out.getPath())).toPath(), PNG);
        }
        shadowOf(activity).receiveResult(asked, result, data);
        idle();
        return asked;
    }

    // The backend replacement, called directly to set up what a test starts from.

    protected static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    protected static JsonObject post(String call, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(base() + "api/" + call).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new Gson().fromJson(read(c.getInputStream()), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The latest code that the SMS stand-in holds for the phone. */
    protected static String smsCode(String phone) {
        try {
            return read(new URL(base() + "sms?phone=" + phone).openStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user with this phone and password and logs in, as the server answers it. */
    protected static RLogin registered(String phone, String password) {
        post("verificationCode", "country_code", "0086", "userName", phone, "smsAction", "register");
        String md5 = EncryptUtils.encryptMD5ToString(password);
        post("register", "country_code", "0086", "userName", phone, "passwd", md5, "vcode", smsCode(phone));
        JsonObject login = post("login", "country_code", "0086", "userName", phone, "passwd", md5, "login_type", "1");
        return new Gson().fromJson(login.get("data"), RLogin.class);
    }

    /** A saved login, as the app keeps it after logging in. */
    protected static RLogin loggedIn(String phone, String password) {
        RLogin login = registered(phone, password);
        SpHelper.Companion.getInstance().putUserInfoToLocal(login);
        return login;
    }

    private static String base() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_url);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
