package com.ixravex.app1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravex.app1.Activity.AccountManagerActivity;
import com.ixravex.app1.Activity.ChangePasswordActivity;
import com.ixravex.app1.Activity.FindPasswordActivity;
import com.ixravex.app1.Activity.FindPasswordByEmailActivity;
import com.ixravex.app1.Activity.LoginActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.NewPhoneRegistActivity;
import com.ixravex.app1.Activity.NewRegistByEmailActivity;
import com.ixravex.app1.Activity.RegisterByPhoneActivity;
import com.ixravex.app1.Activity.VerifyEmailActivity;
import com.ixravex.app1.Activity.WebBrowserActivity;
import com.ixravex.app1.util.SharedPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import shopserver.AccountMembers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: log in, register, reset and change the password, bind phone and e-mail, log out. */
public class AccountTest extends ShopTestBase {

    @Before
    public void clearToasts() {
        // Starts each test with no recorded toasts, so a toast can only match if this test showed
        // it.
        ShadowToast.reset();
    }

    /** Waits until the toast was shown, then forgets the toasts so far. */
    private static void expectToast(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
        // Resetting after the match lets the same text be expected again later in the same test,
        // as the repeated 登录成功 and 验证码发送成功 checks need.
        ShadowToast.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and builds the screen it starts, with the intent its caller built. */
    private static <T extends Activity> T open(Activity from, View tapped, Class<T> screen) {
        tapped.performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so each tap is
        // matched to the screen it started, and building with that intent carries the caller's
        // extras over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started a different screen from the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tapInDialog(String label) {
        // Only the most recent dialog is searched, so the label must be on the dialog opened last.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
    }

    /** The account tab of the login screen, with the account and password typed and sent. */
    private static LoginActivity passwordLogin(LoginActivity login, String account, String password) {
        type(login, R.id.log_username, account);
        type(login, R.id.log_psd, password);
        login.findViewById(R.id.log_log).performClick();
        return login;
    }

    private static LoginActivity passwordLogin(String account, String password) {
        // Builds a fresh login screen on each call, so every attempt starts on a new screen.
        return passwordLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
    }

    /** Logs in with the password, then opens the account screen as the mine tab's header does. */
    private AccountManagerActivity account(String account, String password) throws Exception {
        passwordLogin(account, password);
        expectToast("登录成功");
        // The account screen is built directly with an explicit intent, so only the session saved
        // by the login fills it.
        return Robolectric.buildActivity(AccountManagerActivity.class, new Intent(app, AccountManagerActivity.class)).setup().get();
    }

    /** The main screen after the user tapped the mine tab and logged in on the login screen it opened. */
    private MainFrameActivity mineTabAfterLogin() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // While logged out, the mine tab opens the login screen, and open asserts that.
        LoginActivity login = open(main, main.findViewById(R.id.threeTab), LoginActivity.class);
        passwordLogin(login, "13800000001", "cake123");
        expectToast("登录成功");
        // A successful login must hand RESULT_OK back to the main screen and close itself.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // The mine tab fills in asynchronously, so the test polls until the points hint and the
        // unpaid count from the server appear.
        waitFor(() -> "有120积分可用".equals(text(main, R.id.score_hint)) && "1".equals(text(main, R.id.unpayNum)));
        return main;
    }

    @Test
    public void passwordLoginStoresSessionAndShowsMineTab() throws Exception {
        MainFrameActivity main = mineTabAfterLogin();
        assertEquals("小蛋糕", text(main, R.id.name));
        assertTrue(SharedPrefs.isLoggedIn(app));
        assertEquals("1001", SharedPrefs.getUid(app));
        // The stored password is the decimal String.hashCode of the plain text, so the expected
        // value is "cake123".hashCode() written as a string.
        assertEquals("" + "cake123".hashCode(), SharedPrefs.getPassword(app));
    }

    @Test
    public void passwordLoginChecksInputsAndRefusesWrongPassword() throws Exception {
        // A single space counts as an empty account and gets the account prompt; the same login
        // screen is then reused for the next two cases.
        LoginActivity login = passwordLogin(" ", "cake123");
        expectToast("请输入手机号码/注册邮箱或者用户名");
        passwordLogin(login, "cake@example.com", "");
        expectToast("请输入密码");
        passwordLogin(login, "cake@example.com", "cake321");
        expectToast("账号或密码不对");
        assertFalse(SharedPrefs.isLoggedIn(app));
        // A failed login must leave the screen open and store no session.
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tab2Layout switches to the SMS-code tab; idling the main looper lets the switch run
        // before the tab's views are used.
        login.findViewById(R.id.tab2Layout).performClick();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.word2).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement link opens the in-app browser with the style extra set to 0.
        assertEquals(0, agreement.getIntExtra("style", -1));

        // A seven-digit number is rejected with the format toast.
        type(login, R.id.inputPhone, "1380000");
        login.findViewById(R.id.getCode).performClick();
        expectToast("您输入的手机号格式不对");
        type(login, R.id.inputPhone, "13800000001");
        login.findViewById(R.id.getCode).performClick();
        expectToast("验证码发送成功");
        String code = AccountMembers.lastCode(server, "13800000001");
        login.findViewById(R.id.fastIn).performClick();
        expectToast("请输入验证码");
        // The wrong code differs from the real one only in its first digit: 9 becomes 0 and any
        // other digit becomes 9, so 123456 is typed as 923456 and can never equal the sent code.
        type(login, R.id.inputCode, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        login.findViewById(R.id.fastIn).performClick();
        expectToast("验证码不对");
        type(login, R.id.inputCode, code);
        login.findViewById(R.id.fastIn).performClick();
        expectToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", SharedPrefs.getUid(app));
        // The getCode value of the stored user info must match the nickname shown on the mine tab.
        assertEquals("小蛋糕", SharedPrefs.getUserInfo().getCode());
    }

    @Test
    public void repeatedSmsAsksForCaptchaThenOffersVoiceCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tab2Layout).performClick();
        ShadowLooper.idleMainLooper();
        type(login, R.id.inputPhone, "13800000001");
        login.findViewById(R.id.getCode).performClick();
        expectToast("验证码发送成功");
        // Advancing the main looper by 30 seconds runs out the resend countdown, after which the
        // button reads 重新发送.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("重新发送", text(login, R.id.getCode));

        login.findViewById(R.id.getCode).performClick();
        // A repeated request opens a dialog whose 发送短信验证码 button is tapped; the server then
        // answers with the too-frequent toast and asks for an image captcha.
        tapInDialog("发送短信验证码");
        expectToast("验证码发送太频繁，请输入图片验证码");
        // The captcha dialog appears after the toast, so the test waits for a dialog with a 验证
        // label, then types the captcha the server last issued.
        waitFor(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "验证") != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.input)).setText(AccountMembers.lastCaptcha(server));
        tapInDialog("确定");
        expectToast("验证码发送成功");

        login.findViewById(R.id.getCode).performClick();
        tapInDialog("发送短信验证码");
        // The third request is refused for SMS; its dialog offers the free voice code, and 确定
        // sends that code instead, which lastCode still returns.
        waitFor(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "短信验证码发送次数过多，请使用免费语音验证码") != null);
        tapInDialog("确定");
        expectToast("验证码发送成功");
        type(login, R.id.inputCode, AccountMembers.lastCode(server, "13800000001"));
        login.findViewById(R.id.fastIn).performClick();
        expectToast("登录成功");
    }

    @Test
    public void registerWithPhoneCodeAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        NewPhoneRegistActivity regist = open(login, login.findViewById(R.id.regist), NewPhoneRegistActivity.class);
        type(regist, R.id.inputPhone, "13800000001");
        regist.findViewById(R.id.getCode).performClick();
        // 13800000001 already belongs to a user, so registration stops at the code step.
        expectToast("该手机号已经注册，请直接登录");

        type(regist, R.id.inputPhone, "13900000002");
        regist.findViewById(R.id.getCode).performClick();
        expectToast("验证码发送成功");
        type(regist, R.id.inputCode, AccountMembers.lastCode(server, "13900000002"));
        type(regist, R.id.password, "new456");
        regist.findViewById(R.id.fastIn).performClick();
        // Registration also logs the new user in: the stored uid must equal the server's new uid,
        // and the account screen shows the phone with no e-mail bound.
        expectToast("恭喜，注册成功！以后您可以用手机号登录生日管家了");
        assertTrue(regist.isFinishing());
        JSONObject user = AccountMembers.findUser(server, "13900000002");
        assertEquals("new456", user.getString("password"));
        assertEquals(String.valueOf(user.getInt("uid")), SharedPrefs.getUid(app));
        assertTrue(SharedPrefs.isLoggedIn(app));
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        assertEquals("13900000002", text(account, R.id.phone));
        assertEquals("未绑定", text(account, R.id.email));
    }

    @Test
    public void registerByEmailReturnsOkToThePhoneRegistration() throws Exception {
        NewPhoneRegistActivity regist = Robolectric.buildActivity(NewPhoneRegistActivity.class).setup().get();
        NewRegistByEmailActivity byEmail = open(regist, regist.findViewById(R.id.wordsTop), NewRegistByEmailActivity.class);
        type(byEmail, R.id.email, "tom@example.org");
        type(byEmail, R.id.password, "tom789");
        type(byEmail, R.id.passwordAgain, "tom789");
        byEmail.findViewById(R.id.submit).performClick();
        expectToast("恭喜，注册成功！以后您可以用邮箱登录了");
        assertEquals(Activity.RESULT_OK, shadowOf(byEmail).getResultCode());
        JSONObject user = AccountMembers.findUser(server, "tom@example.org");
        assertEquals(String.valueOf(user.getInt("uid")), SharedPrefs.getUid(app));

        // The e-mail screen was started for a result; feeding RESULT_OK back must make the phone
        // registration close with RESULT_OK as well.
        shadowOf(regist).receiveResult(shadowOf(regist).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(regist.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
    }

    @Test
    public void resetPasswordByPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.log_forget_psd).performClick();
        // Forgot-password opens a dialog with two routes, and the phone route is tapped here.
        FindPasswordActivity find = open(login, findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过手机号重置密码"),
                FindPasswordActivity.class);
        find.findViewById(R.id.change).performClick();
        expectToast("手机号为空");
        type(find, R.id.phone, "13800000001");
        find.findViewById(R.id.getCode).performClick();
        // No toast is awaited here; the test waits for the code button to be clickable again, then
        // reads the code the server issued.
        waitFor(() -> find.findViewById(R.id.getCode).isClickable());
        String code = AccountMembers.lastCode(server, "13800000001");
        type(find, R.id.code, code);
        type(find, R.id.password, "fresh2024");
        find.findViewById(R.id.change).performClick();
        expectToast("密码设置成功！");
        assertTrue(find.isFinishing());

        // The old password must stop working once the reset succeeds.
        passwordLogin("13800000001", "cake123");
        expectToast("账号或密码不对");
        passwordLogin("13800000001", "fresh2024");
        expectToast("登录成功");
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.log_forget_psd).performClick();
        FindPasswordByEmailActivity find = open(login, findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过注册邮箱重置密码"),
                FindPasswordByEmailActivity.class);
        type(find, R.id.email, "nobody@example.com");
        find.findViewById(R.id.sendEmail).performClick();
        expectToast("该邮箱还没有注册");
        type(find, R.id.email, "cake@example.com");
        find.findViewById(R.id.sendEmail).performClick();
        expectToast("更改密码邮件已成功发送到您指定的邮箱中!");
        assertTrue(find.isFinishing());

        // The reset is completed on the server by opening the mailed link with the mail's token
        // and a new password.
        AccountMembers.openMailLink(server, AccountMembers.lastMail(server, "cake@example.com").getString("token"), "mailed99");
        passwordLogin("cake@example.com", "cake123");
        expectToast("账号或密码不对");
        passwordLogin("cake@example.com", "mailed99");
        expectToast("登录成功");
    }

    @Test
    public void changePasswordChecksOldAndRepeatedPassword() throws Exception {
        AccountManagerActivity account = account("13800000001", "cake123");
        assertEquals("修改", text(account, R.id.password));
        ChangePasswordActivity change = open(account, account.findViewById(R.id.passwordLayout), ChangePasswordActivity.class);
        // Only a wrong old password is typed, so the old-password check is the first to fail.
        type(change, R.id.change_old, "cake000");
        change.findViewById(R.id.confirm).performClick();
        expectToast("输入的旧密码不正确，请重新输入");
        type(change, R.id.change_old, "cake123");
        type(change, R.id.change_code, "sweet1");
        type(change, R.id.change_code_re, "sweet2");
        change.findViewById(R.id.confirm).performClick();
        expectToast("两次输入的新密码不一样，请检查一下");
        type(change, R.id.change_code_re, "sweet1");
        change.findViewById(R.id.confirm).performClick();
        expectToast("修改密码成功!请记住新密码");
        assertTrue(change.isFinishing());
        // The new password's hash replaces the stored one, in the same form as at login.
        assertEquals("" + "sweet1".hashCode(), SharedPrefs.getPassword(app));

        // The nickname also works as the account name when logging in.
        passwordLogin("小蛋糕", "sweet1");
        expectToast("登录成功");
    }

    @Test
    public void bindPhoneFromAccountScreen() throws Exception {
        AccountManagerActivity account = account("flower@example.com", "flower123");
        // This account has no phone, so the phone row opens the bind screen; with a phone bound,
        // the same row opens the change screen, as the next test shows.
        assertEquals("未绑定", text(account, R.id.phone));
        RegisterByPhoneActivity bind = open(account, account.findViewById(R.id.phoneLayout), RegisterByPhoneActivity.class);
        // Pressing the action with no phone typed gives the empty-phone toast.
        bind.findViewById(R.id.btn_action).performClick();
        expectToast("请输入之前输入的手机号");
        type(bind, R.id.inputPhone, "13900000003");
        bind.findViewById(R.id.getCode).performClick();
        expectToast("发送成功！请查收");
        type(bind, R.id.inputCode, AccountMembers.lastCode(server, "13900000003"));
        bind.findViewById(R.id.btn_action).performClick();
        expectToast("恭喜，绑定手机成功，以后您也可以用手机号登录了。");
        // The new number now finds uid 1002 on the server, and the getAvatar value of the stored
        // user info must equal the bound number.
        assertEquals(1002, AccountMembers.findUser(server, "13900000003").getInt("uid"));
        assertEquals("13900000003", SharedPrefs.getUserInfo().getAvatar());
        assertTrue(SharedPrefs.getUserInfo().isBound());
    }

    @Test
    public void changeBoundPhoneFromAccountScreen() throws Exception {
        AccountManagerActivity account = account("13800000001", "cake123");
        assertEquals("13800000001", text(account, R.id.phone));
        NewPhoneRegistActivity change = open(account, account.findViewById(R.id.phoneLayout), NewPhoneRegistActivity.class);
        // The change screen's hint shows the number that is bound now.
        assertEquals("绑定手机号:13800000001", text(change, R.id.HintPhone));
        type(change, R.id.inputPhone, "13900000004");
        change.findViewById(R.id.getCode).performClick();
        expectToast("验证码发送成功");
        type(change, R.id.inputCode, AccountMembers.lastCode(server, "13900000004"));
        change.findViewById(R.id.action).performClick();
        expectToast("恭喜，更改绑定手机成功，以后请使用新手机号登录。");
        assertTrue(change.isFinishing());
        assertEquals(1001, AccountMembers.findUser(server, "13900000004").getInt("uid"));
        // After the change, the old number finds no user on the server.
        assertNull(AccountMembers.findUser(server, "13800000001"));
        assertEquals("13900000004", SharedPrefs.getUserInfo().getAvatar());
    }

    @Test
    public void verifyEmailFromAccountScreen() throws Exception {
        AccountManagerActivity account = account("13800000001", "cake123");
        // An unverified e-mail is shown with the （未验证） suffix in the account row.
        assertEquals("cake@example.com（未验证）", text(account, R.id.email));
        VerifyEmailActivity verify = open(account, account.findViewById(R.id.emailLayout), VerifyEmailActivity.class);
        assertEquals("cake@example.com", text(verify, R.id.content));
        type(verify, R.id.content, "cake@example");
        verify.findViewById(R.id.action).performClick();
        expectToast("您输入的邮箱格式不对");
        type(verify, R.id.content, "cake2@example.com");
        verify.findViewById(R.id.action).performClick();
        // The confirmation comes as a dialog rather than a toast, so the test waits for its 知道了
        // button; tapping it closes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了") != null);
        tapInDialog("知道了");
        assertTrue(verify.isFinishing());
        JSONObject mail = AccountMembers.lastMail(server, "cake2@example.com");
        // The server records a verify mail to the new address for uid 1001.
        assertEquals("verify", mail.getString("kind"));
        assertEquals(1001, mail.getInt("uid"));
    }

    @Test
    public void logoutClearsSessionAndLeavesMineTab() throws Exception {
        MainFrameActivity main = mineTabAfterLogin();
        // For a logged-in user, the mine tab's topBg header opens the account screen.
        AccountManagerActivity account = open(main, main.findViewById(R.id.topBg), AccountManagerActivity.class);
        assertEquals("小蛋糕", text(account, R.id.name));
        account.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation in a dialog first.
        tapInDialog("确定");
        expectToast("已退出登录");
        assertTrue(account.isFinishing());
        assertFalse(SharedPrefs.isLoggedIn(app));
        // Idling the looper lets the main screen react to the logout; its first fragment must then
        // be visible again.
        ShadowLooper.idleMainLooper();
        assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
    }
}
