/*
 * Drives login, registration, password recovery, password change and logout through the real
 * activities. Each next screen is opened from the intent the previous one started. Server round
 * trips are awaited with idleMainUntil on a toast, a finishing activity or a code the server
 * recorded. Purely local checks are asserted right after the click. The private helpers at the end
 * submit passwords the same way on every form that takes them.
 */
package com.fenvora.medical.bjzy.patient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvora.medical.bjzy.patient.AppTestCase;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardCloseDeptFragment;
import com.fenvora.medical.bjzy.patient.ui.card.MPCardTestListFragment;
import com.fenvora.medical.bjzy.patient.ui.regist.RegisterCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, driven through the app's own screens against the stand-in server. */
public class AccountTest extends AppTestCase {

    /** Empty name, empty password and a wrong password are refused; the right one logs in and closes. */
    @Test
    public void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Both fields are empty here, and the name is checked first, so only its toast appears.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.username, "13800000001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password needs a server reply, so the test waits for its toast rather than
        // asserting at once.
        idleMainUntil(() -> "登录失败：用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open and the user logged out.
        assertFalse(login.isFinishing());
        assertFalse(UserHelper.getInstance().getIsLogedIn());

        logInOn(login, "123456");
        assertEquals("张伟", UserHelper.getInstance().getUserModel().getBaseinfo().getRealname());
        assertEquals("13800000001", UserHelper.getInstance().getLocalUserName());
    }

    /** Login's register → phone → code (a wrong one refused, resent) → password → login with the new account. */
    @Test
    public void register() throws Exception {
        String phone = "13900000009";
        // clickText returns the login activity, and openNextStarted waits for the register phone
        // screen it starts.
        Activity phoneStep = openNextStarted(clickText(Robolectric.buildActivity(LoginActivity.class).setup().get(), "注册新用户"));
        assertEquals("注册", text(phoneStep, R.id.text_title));
        clickText(phoneStep, "下一步");
        // Clicking next with an empty phone field is refused locally with a toast.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(phoneStep, R.id.phonetext, phone);

        RegisterCodeActivity codeStep = openNextStarted(clickText(phoneStep, "下一步"));
        // The countdown shows its full 60 before any looper time has passed.
        assertEquals("60秒", text(codeStep, R.id.secondtimer));
        // The code is sent in the background; the test reads the one the server recorded for this
        // phone.
        idleMainUntil(() -> server.lastCode(phone) != null);
        String first = server.lastCode(phone);
        type(codeStep, R.id.verifiText, "12345");
        codeStep.findViewById(R.id.btn_submitcode).performClick();
        idleMainUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code is refused, the submit button stays disabled.
        assertFalse(codeStep.findViewById(R.id.btn_submitcode).isEnabled());
        clickText(codeStep, "重新发送");
        assertEquals("验证码已重新发送", ShadowToast.getTextOfLatestToast());
        // Waiting for a code different from the first proves the resend reached the server before
        // it is typed.
        idleMainUntil(() -> !first.equals(server.lastCode(phone)));
        type(codeStep, R.id.verifiText, server.lastCode(phone));

        Activity pwdStep = openNextStarted(clickText(codeStep, "下一步"));
        typeNewPassword(pwdStep, "abcdef", "abcdef");
        // Finishing the password step returns to login with the new phone already filled in, as
        // checked below.
        LoginActivity login = openNextStarted(clickText(pwdStep, "完成"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, text(login, R.id.username));
        logInOn(login, "abcdef");
        assertEquals(phone, UserHelper.getInstance().getUserModel().getBaseinfo().getPhone());
    }

    /** Login's forgot password → phone → code → new password (short / unequal refused) → it logs in. */
    @Test
    public void forgotPassword() throws Exception {
        String phone = "13800000002";
        Activity phoneStep = openNextStarted(clickText(Robolectric.buildActivity(LoginActivity.class).setup().get(), "忘记密码"));
        type(phoneStep, R.id.phonetext, phone);
        Activity codeStep = openNextStarted(clickText(phoneStep, "下一步"));
        assertEquals("找回密码", text(codeStep, R.id.text_title));
        idleMainUntil(() -> server.lastCode(phone) != null);
        type(codeStep, R.id.verifiText, server.lastCode(phone));

        Activity pwdStep = openNextStarted(clickText(codeStep, "下一步"));
        assertEquals("找回密码", text(pwdStep, R.id.text_title));
        // The short and mismatched passwords are tried before the valid pair, on the same form.
        refusesShortAndUnequal(pwdStep, "完成");
        typeNewPassword(pwdStep, "new123", "new123");
        LoginActivity login = openNextStarted(clickText(pwdStep, "完成"));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        logInOn(login, "new123");
        assertEquals("李娜", UserHelper.getInstance().getUserModel().getBaseinfo().getRealname());
    }

    /** Mine's 设置 → 修改密码: a wrong old password (server), short and unequal new ones are refused; then it changes. */
    @Test
    public void changePasswordFromSettings() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mine).performClick();
        // The Mine tab's views exist only after the tab's fragment is shown, so the test waits
        // until the setting row is found.
        idleMainUntil(() -> main.findViewById(R.id.setting) != null);
        main.findViewById(R.id.setting).performClick();
        SettingsActivity settings = openNextStarted(main);
        settings.findViewById(R.id.item_1).performClick();
        // nextStarted consumes the intent, which is kept so the form can be opened twice below.
        Intent modify = nextStarted(settings, ModifyPasswordActivity.class);

        Activity form = open(modify);
        type(form, R.id.old_password, "111111");
        typeNewPassword(form, "abcdef", "abcdef");
        clickText(form, "确定");
        // The form closes even when the server refuses the old password; only the toast tells the
        // outcome.
        idleMainUntil(form::isFinishing);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        Activity again = open(modify);
        type(again, R.id.old_password, "123456");
        refusesShortAndUnequal(again, "确定");
        typeNewPassword(again, "abcdef", "abcdef");
        clickText(again, "确定");
        idleMainUntil(again::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The flag is cleared so logInOn starts logged out and the new password must be accepted
        // by the server.
        UserHelper.getInstance().setIsLogedIn(false);
        logInOn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "abcdef");
    }

    /** Mine's logout returns to home, forgets the user, and home reloads the logged-out card list. */
    @Test
    public void logOutFromMine() throws Exception {
        loginAs("13800000003", "111111");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged in, home's first card slot holds the closed-department card and the third holds
        // none.
        idleMainUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_card_1)
                instanceof MPCardCloseDeptFragment);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_card_3));
        main.findViewById(R.id.btn_mine).performClick();
        idleMainUntil(() -> main.findViewById(R.id.btn_logout) != null);

        main.findViewById(R.id.btn_logout).performClick();
        // Logout clears the flag, user model and saved password at once, with no idling needed.
        assertFalse(UserHelper.getInstance().getIsLogedIn());
        assertNull(UserHelper.getInstance().getUserModel());
        assertEquals("", UserHelper.getInstance().getLocalPassword());
        // After logout the closed-department card moves to the fourth slot and the test list takes
        // the first.
        idleMainUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_card_4)
                instanceof MPCardCloseDeptFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof NewMainpageFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_card_1)
                instanceof MPCardTestListFragment);
        assertTrue(main.findViewById(R.id.btn_mainpage).isSelected());
    }

    /** Logs in on a login screen with the given password; it closes once the server accepts. */
    private static void logInOn(LoginActivity login, String password) throws InterruptedException {
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only once the server accepts, so this wait is the success
        // signal.
        idleMainUntil(login::isFinishing);
        assertTrue(UserHelper.getInstance().getIsLogedIn());
        // A successful login saves the typed password for the next automatic login.
        assertEquals(password, UserHelper.getInstance().getLocalPassword());
    }

    private static void typeNewPassword(Activity activity, String password, String again) {
        type(activity, R.id.password, password);
        type(activity, R.id.re_password, again);
    }

    /** The new-password form refuses 5 characters, then two passwords that differ, each with its toast. */
    private static void refusesShortAndUnequal(Activity form, String button) {
        // Five characters fail the length check before equality is compared.
        typeNewPassword(form, "new12", "new12");
        clickText(form, button);
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        // Both are six characters but differ in the last, so only the equality check fails.
        typeNewPassword(form, "new123", "new124");
        clickText(form, button);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }
}
