/*
 * Checks that each kind of failure ends in its own toast text, with the progress dialog closed and
 * the login screen still usable. The first test signs up a phone by post, then tries a wrong
 * password and an offline login before a real one. The second sends calls that get a 500, a body
 * that isn't a Response, a read timeout, a refused connection and a plain error through fails.
 * fails opens the page's progress dialog before subscribing, so every check needs ToastConsumer to
 * close it. The network goes off when the shadow ConnectivityManager's active network is cleared,
 * and comes back when the saved value is put back.
 */
package com.jalvitra.welreno_atk_3;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvitra.welreno_atk_3.network.Response;
import com.jalvitra.welreno_atk_3.network.RxUtils;
import com.jalvitra.welreno_atk_3.user.LoginWayFragment;
import com.jalvitra.welreno_atk_3.user.UserHelper;
import com.jalvitra.welreno_atk_3.util.EncryptUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Errors end in their text, the progress dialog closes and the screen stays usable. */
public class ErrorTest extends AppTest {
    @Test
    public void loginShowsServerAndOfflineErrorsThenStillLogsIn() {
        // md5 is the hashed form that the register post takes; the login screen is later typed the
        // plain "secret1".
        String phone = newPhone(), md5 = EncryptUtils.encryptMD5ToString("secret1");
        post("verificationCode", "country_code", "0086", "userName", phone, "smsAction", "register");
        // The verificationCode post must come first, because register is sent with the code that
        // smsCode gives for this phone.
        post("register", "country_code", "0086", "userName", phone, "passwd", md5, "vcode", smsCode(phone));
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        click(R.id.login_phone);
        type(R.id.detv_phone, phone);
        type(R.id.detv_password, "wrong1");
        assertEquals("密码错误", login());
        ConnectivityManager cm = App.context.getSystemService(ConnectivityManager.class);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // up is kept so the same network info can be restored after the offline try; a null active
        // network means no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.detv_password, "secret1");
        assertEquals(activity.getString(R.string.network_error), login());
        shadowOf(cm).setActiveNetworkInfo(up);
        // This login is expected to succeed, so it waits for the form to go away instead of going
        // through login(), which waits for an error toast.
        click(R.id.rcb_login);
        waitFor(() -> shown(R.id.rcb_login) == null);
        // A first login still: the offline try never reached the server.
        assertEquals(1, UserHelper.Companion.getInstance().getRLogin().getUserInfo().getFirstLogin());
    }

    @Test
    public void eachKindOfFailureShowsItsTextAndClosesTheDialog() throws Exception {
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        // get() fails the test if no LoginWayFragment is attached; its progress dialog and toasts
        // are the ones each failure goes through.
        BaseFragment page = (BaseFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginWayFragment).findFirst().get();
        // Answers getCoupon with status 500, anything else with a body that isn't a Response.
        ServerSocket http = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The thread serves one connection at a time and returns once accept or a read throws,
        // which closing http in finally brings about.
        new Thread(() -> {
            while (true) try (Socket s = http.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Only the request line is read for routing: a path containing getCoupon gets 500,
                // everything else 200.
                String status = in.readLine().contains("getCoupon") ? "500 X" : "200 OK";
                // Header lines are read up to the blank line so the whole request is consumed
                // before the answer is written.
                while (!in.readLine().isEmpty()) { }
                // Content-Length 12 is exactly the length of {"code":"x"}; Connection: close ends
                // the exchange after this one answer.
                s.getOutputStream().write(("HTTP/1.1 " + status
                        + "\r\nContent-Length: 12\r\nConnection: close\r\n\r\n{\"code\":\"x\"}").getBytes());
            } catch (IOException e) {
                return;
            }
        }).start();
        // silent is never accepted from, so a request connects through the backlog but gets no
        // answer and runs past the 500 ms read timeout.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        try {
            PhoneCallApi api = api(http.getLocalPort());
            fails(page, api.getCoupon(new HashMap<>()), R.string.httperror);
            fails(page, api.logout(new HashMap<>()), R.string.httperror);
            fails(page, api(silent.getLocalPort()).logout(new HashMap<>()), R.string.timeout);
            // Once closed, the port refuses connections, and that case is expected to show the
            // network-error text.
            silent.close();
            fails(page, api(silent.getLocalPort()).logout(new HashMap<>()), R.string.network_error);
            // An error that is neither HTTP nor network maps to the load-failed text.
            fails(page, Observable.<Response<Object>>error(new IllegalStateException()), R.string.loadfailed);
        } finally {
            http.close();
            silent.close();
        }
        // After every failure the page still responds: tapping phone login shows the phone field.
        click(R.id.login_phone);
        assertTrue(shown(R.id.detv_phone) != null);
    }

    /**
     * No wait follows subscribe, so the checks rely on the error having reached ToastConsumer,
     * closing the dialog and toasting, by the time subscribe returns.
     */
    private <T> void fails(BaseFragment page, Observable<Response<T>> call, int text) {
        page.showProgressDialog();
        call.compose(RxUtils.<T>resultData()).subscribe(x -> { }, new ToastConsumer(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(text), toast());
    }

    /** The app's api on another port, with a short read timeout. */
    private static PhoneCallApi api(int port) {
        // A fresh Retrofit per port lets one test point at both servers; the 500 ms read timeout
        // keeps the silent case short.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .client(new OkHttpClient.Builder().readTimeout(500, TimeUnit.MILLISECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(PhoneCallApi.class);
    }

    private String login() {
        shown(R.id.rcb_login).performClick(); // the answer waits on the main looper
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing right after the click, which holds because the answer
        // is handled later on the main looper.
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
        return toast();
    }
}
