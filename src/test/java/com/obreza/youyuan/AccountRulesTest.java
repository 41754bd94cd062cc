/*
 * Drives the login and the two sign-up screens through their refusal paths and checks what each
 * leaves behind: toasts, cleared fields, no stored user id and no next screen. Each test starts a
 * fresh app through HostRunner against the loopback backend. The helpers logIn and toast press a
 * button, let the main looper and background tasks settle, and then wait for a named toast. The
 * last test signs in through Weibo, opens account management inside MainActivity's content area,
 * and checks that unlinking clears the stored configuration and restarts at the launch screen.
 */
package com.obreza.youyuan;

import static com.obreza.youyuan.HostRunner.app;
import static com.obreza.youyuan.AccountJobsTest.click;
import static com.obreza.youyuan.AccountJobsTest.confirm;
import static com.obreza.youyuan.HostRunner.current;
import static com.obreza.youyuan.AccountJobsTest.moreTab;
import static com.obreza.youyuan.AccountJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.HashSet;
import java.util.Set;

import com.obreza.youyuan.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths that the account jobs rest on. */
@RunWith(HostRunner.class)
public class AccountRulesTest {

    /**
     * Fills both fields, presses the login button and settles, so any task the click starts has
     * run to its end before the caller checks its toast.
     */
    static void logIn(LoginActivity login, String name, String password) {
        login.usernameField.setText(name);
        login.passwordField.setText(password);
        login.findViewById(R.id.loginButton).performClick();
        HostRunner.settle();
    }

    /** Waits for the answer of a task that ends in this toast. */
    static void toast(String text) {
        // Polls ShadowToast's latest text, so an earlier toast with the same text already
        // satisfies it; after 20 seconds waitFor throws AssertionError.
        HostRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void loginHintsAndResultCodes() throws Exception {
        HostRunner.register("codes6", "pw");
        LoginActivity login = (LoginActivity) HostRunner.start();
        // An empty name with a password is answered by the screen itself with the username hint as
        // a toast.
        logIn(login, "", "pw");
        toast(login.getString(R.string.login_username_hint));
        logIn(login, "codes6", "");
        toast(login.getString(R.string.login_password_hint));
        assertNull(ShadowDialog.getLatestDialog()); // nothing connects, so no "connecting" dialog
        String server = System.getProperty("youyuan.server");
        int closed;
        // Binding to port 0 picks a free port, and closing the socket at the end of the try leaves
        // a port where nothing listens, so the login request cannot connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Collects every thread on which the username field changes; the assertion below fails if
        // any of those changes ran off the main thread.
        Set<Thread> changedOn = new HashSet<>();
        login.usernameField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { changedOn.add(Thread.currentThread()); }
        });
        System.setProperty("youyuan.server", "http://127.0.0.1:" + closed); // the server can't be reached
        try {
            logIn(login, "codes6", "pw");
        } finally {
            System.setProperty("youyuan.server", server);
        }
        // A dialog did appear during the failed attempt, since getLatestDialog is no longer null,
        // but it is closed again and the login screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals(Set.of(Looper.getMainLooper().getThread()), changedOn); // views only on the main thread
        logIn(login, "nobody6", "pw"); // 10001
        toast("\u7528\u6237\u540D\u9519\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165");
        // For an unknown name the username field is cleared.
        assertEquals("", login.usernameField.getText().toString());
        logIn(login, "codes6", "wrong"); // 10002
        toast("\u5BC6\u7801\u9519\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165");
        // For a wrong password only the password field is cleared and the name stays.
        assertEquals("codes6", login.usernameField.getText().toString());
        assertEquals("", login.passwordField.getText().toString());
        // After all these failures no user id is stored and no activity was started.
        assertEquals(User.UNSET_ID, app().getUserProfile().getUserId());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void registrationRefusesBadAndTakenAddresses() throws Exception {
        HostRunner.register("taken6", "pw");
        RegisterByMailActivity mail = (RegisterByMailActivity) HostRunner.open(new Intent(app(), RegisterByMailActivity.class));
        mail.nameEdit.setText("other6");
        mail.passwordEdit.setText("pw");
        mail.emailEdit.setText("not-a-mail");
        click(mail, "注册");
        toast("请填写正确的邮箱");
        // HostRunner.register derives taken6's address from its name, so this address matches an
        // account that already exists and the backend refuses it.
        mail.emailEdit.setText("taken6@example.com");
        click(mail, "注册");
        toast(mail.getString(R.string.mail_registered));
        RegisterByMobileActivity mobile = (RegisterByMobileActivity) HostRunner.open(
                new Intent(app(), RegisterByMobileActivity.class));
        mobile.nameEdit.setText("phone6");
        mobile.passwordEdit.setText("pw");
        // A five-digit number fails the screen's own phone check and gives a toast before any
        // request.
        mobile.phoneEdit.setText("12345");
        click(mobile, "注册");
        toast("请填写正确的手机号码");
        mobile.phoneEdit.setText("13900000016");
        click(mobile, "注册");
        // A free number succeeds and the screen starts an activity carrying the turnto extra; the
        // steps below try a second name with the same number.
        assertTrue(HostRunner.waitForStart(15000).hasExtra("com.obreza.youyuan.turnto"));
        mobile = (RegisterByMobileActivity) HostRunner.open(new Intent(app(), RegisterByMobileActivity.class));
        mobile.nameEdit.setText("phone6b");
        mobile.passwordEdit.setText("pw");
        mobile.phoneEdit.setText("13900000016");
        click(mobile, "注册");
        toast(mobile.getString(R.string.mobile_registered));
        // The refused number is cleared from the phone field.
        assertEquals("", mobile.phoneEdit.getText().toString());
    }

    @Test
    public void unlinkingAWeiboOnlyAccountLogsOutAndRestarts() {
        // Starts at the login screen with no account, so the account created by the Weibo sign-in
        // has only the Weibo link.
        LoginActivity login = (LoginActivity) HostRunner.start();
        login.findViewById(R.id.weiboBtn).performClick();
        Intent weibo = HostRunner.waitForStart(15000);
        AccountJobsTest.authorize(weibo);
        // The result given back is RESULT_CANCELED, yet the next started intent is still opened as
        // MainActivity, so the sign-in continues past this result.
        shadowOf(login).receiveResult(weibo, Activity.RESULT_CANCELED, null);
        MainActivity main = (MainActivity) HostRunner.open(next());
        shadowOf(app()).clearNextStartedActivities(); // the first-run help
        click(moreTab(main), "帐号管理");
        // The account screen lives inside MainActivity's LocalActivityManager, so it is read
        // through current() rather than from a started intent.
        WeiboAccountActivity account = (WeiboAccountActivity) current(main);
        assertEquals("解除绑定", account.statusTextView.getText().toString());
        account.weiboTextView.performClick();
        confirm();
        // Confirming the dialog unlinks the account, and the app then starts LaunchActivity.
        Intent restart = next();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // The youyuan_config preferences are emptied, so the relaunch finds no saved login and
        // ends at LoginActivity.
        assertEquals(0, app().getSharedPreferences("youyuan_config", 0).getAll().size());
        HostRunner.open(restart);
        assertEquals(LoginActivity.class.getName(), HostRunner.waitForStart(15000).getComponent().getClassName());
    }
}
