/*
 * Drives the balance screens against the test backend. Each test opens the balance page as a
 * freshly registered user and credits money through server calls. The app sees those credits only
 * after a refresh or reload. The first test checks records and the recharge flow with PayTask set
 * to answer paid. The second checks that the two pay-method boxes exclude each other, and that
 * failed payments leave the pay screen and post no OnPay.
 */
package com.jalvitra.welreno_atk_3;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.jalvitra.welreno_atk_3.event.OnPay;
import com.jalvitra.welreno_atk_3.user.response.RLogin;

import io.reactivex.disposables.Disposable;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Balance, recharge and pay. */
public class BalanceTest extends AppTest {
    /** A paid recharge, as the server books it when Alipay notifies it. */
    private static void credit(RLogin login, String money) {
        // The id is read from data.rechargeId of the raw JSON answer; if the field is missing this
        // throws and fails the test.
        String id = post("getRechargeId", "uid", login.getUid(), "accessToken", login.getAccessToken(), "money", money)
                .getAsJsonObject("data").get("rechargeId").getAsString();
        post("alipayNotify", "out_trade_no", id);
    }

    /**
     * Sends a gesture straight to the view: the first y is DOWN, the last is UP, and any in
     * between are MOVE, all at x 10 with one timestamp; with ys 5, 5 this is a DOWN then UP at y
     * 5, a tap.
     */
    private void touch(View view, int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, ys[i], 0));
        }
        idle();
    }

    private RLogin openBalance() {
        // A fresh random phone keeps this user's records apart from other tests; loggedIn saves
        // the login, so the app starts signed in.
        RLogin login = loggedIn(newPhone(), "secret1");
        start();
        tab(1);
        click(R.id.ll_balance);
        // Waits until the balance page is on screen before the caller asserts on it.
        waitFor(() -> shown(R.id.tv_balance) != null);
        return login;
    }

    @Test
    public void balanceShowsRecordsAndReloads() throws Exception {
        RLogin login = openBalance();
        // A new user starts at 0.00 with no records, so no row's type label is shown.
        assertEquals("0.00", text(R.id.tv_balance));
        assertNull(shown(R.id.tv_balance_type));
        // Booked on the server only; the screen keeps 0.00 until the pull to refresh asks again.
        credit(login, "10");
        refresh(shown(R.id.swipe_refresh));
        // The 10 credited comes back with two decimals: 10.00 as the balance and +10.00 on its
        // record.
        waitFor(() -> "10.00".equals(text(R.id.tv_balance)));
        assertEquals("充值", text(R.id.tv_balance_type));
        assertEquals("+10.00", text(R.id.tv_change));
        assertFalse(text(R.id.tv_date).isEmpty());

        // No refresh follows this credit; it shows up only once the recharge flow returns to the
        // balance page.
        credit(login, "5.5");
        click(R.id.tv_recharge);
        click(R.id.rcb_next);
        assertEquals("请输入金额", toast());
        type(R.id.et_amount, "0.5");
        click(R.id.rcb_next);
        // Any amount below 1 starts with 0, so 0.5 is refused here.
        assertEquals("金额不能以0开头", toast());
        type(R.id.et_amount, "20");
        click(R.id.rcb_next);
        assertEquals("充值", text(R.id.tv_type));
        // The pay screen shows the amount as typed, 20, not formatted to two decimals.
        assertEquals("20", text(R.id.tv_amount));
        // Reset in finally so that a failure here does not leave later tests paying.
        PayTask.setAnswerPaid(true);
        try {
            click(R.id.rcb_pay);
            // 15.50 is 10 + 5.5, the two server-side credits; the 20 paid in the app is not
            // included because nothing notifies the server for that order, so the latest record is
            // +5.50.
            waitFor(() -> shown(R.id.tv_balance) != null && "15.50".equals(text(R.id.tv_balance)));
        } finally {
            PayTask.setAnswerPaid(false);
        }
        assertEquals("+5.50", text(R.id.tv_change));
    }

    @Test
    public void unpaidRechargeKeepsThePayScreen() {
        openBalance();
        AtomicInteger paid = new AtomicInteger();
        // Counts OnPay posts for the whole flow; the count must stay 0 because no payment
        // completes.
        Disposable counting = RxBus.getInstance().toObservable(OnPay.class).subscribe(e -> paid.incrementAndGet());
        click(R.id.tv_recharge);
        type(R.id.et_amount, "8");
        click(R.id.rcb_next);
        CheckBox wx = shown(R.id.cb_weixin), ali = shown(R.id.cb_ali);
        click(R.id.ll_weixin);
        assertTrue(wx.isChecked());
        assertFalse(ali.isChecked());
        // A raw tap on the Alipay box while WeChat is chosen leaves it unchecked; the ll_ali row
        // click below is what switches it.
        touch(ali, 5, 5);
        assertFalse(ali.isChecked());
        click(R.id.rcb_pay);
        // With no WeChat app on the test device, paying by WeChat stops at this toast.
        waitFor(() -> "目前您的微信版本过低或未安装微信，需要安装微信才能使用".equals(toast()));
        click(R.id.ll_ali);
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked());
        click(R.id.rcb_pay);
        waitFor(() -> "支付未完成".equals(toast()));
        // Lets any requests started by the failed payment finish before checking that nothing
        // moved.
        settle();
        // Still on the pay screen, showing the 8 typed earlier.
        assertEquals("8", text(R.id.tv_amount));
        assertEquals(0, paid.get());
        // Disposed by hand because this subscription is on the process-wide RxBus and is not tied
        // to any fragment.
        counting.dispose();
    }
}
