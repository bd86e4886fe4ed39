/*
 * Walks the sign-in paths from the launcher intent through the app's own screens against the test
 * backend. The paths are launch and activation, account login, signing in from the stored user on
 * a later launch, registration with the protocol step, and the home tabs with the exit dialog.
 * Screens are chained by taking each next started intent from the shadow application and starting
 * it with TestSupport.start. Each test therefore follows the app's own navigation rather than
 * opening screens directly. The backend is reset once per class, and setUp calls
 * TestSupport.forgetOpenHelper before every test.
 */
package com.midenix.pelrorel.signin;

import static com.midenix.pelrorel.TestSupport.app;
import static com.midenix.pelrorel.TestSupport.loginAs;
import static com.midenix.pelrorel.TestSupport.runUntil;
import static com.midenix.pelrorel.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.OnePeanutContract;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.model.response.Step0Reponse;
import com.midenix.pelrorel.one.chat.OneMessageFragment;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.home.OneMySpaceFragment;
import com.midenix.pelrorel.one.myspace.noti.OneSpaceNotifyFragment;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.one.myspace.signature.OneSpaceEditSignatureActivity;
import com.midenix.pelrorel.one.recommend.OneRecommendFragment;
import com.midenix.pelrorel.one.signinlogin.OneRegistActivity;
import com.midenix.pelrorel.one.signinlogin.OneRegistProtocolActivity;
import com.midenix.pelrorel.one.signinlogin.OneSimpleLoginActivity;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.view.activityimpl.LogInActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Start, account login, auto login, register and home, run from the launcher through
 * the app's own screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninJobsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestSupport.reset();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test. The tests read the saved user through the content resolver, and
        // the wrong-password test expects none there.
        TestSupport.forgetOpenHelper();
    }

    /** The manifest's launcher intent, launched as the home screen would. */
    private static OneSimpleLoginActivity launch() {
        return start(OneSimpleLoginActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    private static Intent nextStarted() {
        // Pops the next recorded start, so each call consumes one intent. Where an intent must
        // stay queued, the tests use peekNextStartedActivity instead.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Linear search of the backend's users table by nickname. It returns the first match, so
     * duplicate nicknames resolve to the earliest row, and it returns null when there is no match.
     */
    private static JSONObject serverUser(String nickName) {
        for (Object o : server.table("users")) {
            if (nickName.equals(((JSONObject) o).getString("nickName"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void startActivatesAsksStep0AndTogglesVolume() throws Exception {
        // Counted before launch, so the wait below can see a new activation row from this launch.
        int activationsBefore = server.table("activations").size();
        assertNotNull(MyApplication.getInstance());
        OneSimpleLoginActivity activity = launch();
        // Waits for three things together: the welcome buttons visible, a new activation stored
        // and a step0 request logged.
        runUntil(() -> activity.findViewById(R.id.ll_new_lr).getVisibility() == View.VISIBLE
                && server.table("activations").size() > activationsBefore
                && server.requests().contains("/v1/step0.dx"));
        // registerDate stored by MyApplication's start work; the preference listener copies "did"
        TestSupport.idleUntil(() -> !SharePreferenceUtil.getString("registerDate", "").isEmpty()
                && SharePreferenceUtil.getString("did", null) != null);

        AudioManager audio = (AudioManager) app().getSystemService(Application.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        activity.findViewById(R.id.ib_voice).performClick();
        int after = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The voice button toggles mute on STREAM_MUSIC. The XOR needs exactly one of the two
        // readings to be zero, for example volume 7 then 0, or 0 then a positive value.
        assertTrue("one of the two is muted", before == 0 ^ after == 0);
        activity.findViewById(R.id.ib_voice).performClick();
        // A second click must bring back the original muted or unmuted state.
        assertEquals(before == 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    @Test
    public void accountLoginSavesUserAndGoesHome() throws Exception {
        // loginAs returns the home activity, so a non-null result means login reached the home
        // screen.
        assertNotNull(loginAs("13800000504", "pass504"));
        User saved = OnePeanutContract.getNewestUser(app().getContentResolver());
        assertEquals("504", saved.getUserId());
        assertEquals("13800000504", saved.getMobileNo());
        assertEquals("pass504", saved.getPassword());
        assertEquals("504", UserPreference.getUserId());
        // The locally kept token must equal the one the backend stored for this user.
        assertEquals(serverUser("Lily").getString("token"), UserPreference.getToken());
        // Read with a default of true, so false proves login wrote the flag.
        assertFalse(SharePreferenceUtil.getBoolean("IS_EXIT", true));
        assertEquals("Lily", MyApplication.getInstance().getUserView().getNickName());
        assertEquals("504", MyApplication.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        OneSimpleLoginActivity welcome = launch();
        runUntil(() -> welcome.findViewById(R.id.ll_new_lr).getVisibility() == View.VISIBLE);
        welcome.findViewById(R.id.login_with_account).performClick();
        LogInActivity login = start(LogInActivity.class, nextStarted());
        type(login, R.id.login_account, "505");
        type(login, R.id.login_password, "not-the-password");
        login.findViewById(R.id.login_submit).performClick();
        // The message arrives after the network reply, so the latest toast is polled.
        TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // peek consumes nothing, and null means the failed login started no screen.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertNull(OnePeanutContract.getNewestUser(app().getContentResolver()));
        // With a default of true, this shows the failed login did not clear the flag.
        assertTrue(SharePreferenceUtil.getBoolean("IS_EXIT", true));
    }

    @Test
    public void nextLaunchSignsInWithTheSavedUser() throws Exception {
        loginAs("501", "pass501");
        String firstToken = UserPreference.getToken();
        // next launch: the launcher screen finds the stored user and signs in without typing
        OneSimpleLoginActivity again = launch();
        // No typing happens. The stored user alone makes the launcher screen sign in and start
        // home.
        runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        start(OneHomeActivity.class, nextStarted());
        assertTrue(again.isFinishing());
        assertEquals(View.GONE, again.findViewById(R.id.ll_new_lr).getVisibility());
        assertEquals("501", UserPreference.getUserId());
        // A different token proves a fresh login request rather than reuse of the saved token.
        assertFalse(firstToken.equals(UserPreference.getToken()));
        assertEquals(serverUser("Leo").getString("token"), UserPreference.getToken());
    }

    @Test
    public void registerCreatesUserAndGoesHome() throws Exception {
        OneSimpleLoginActivity welcome = launch();
        // The private step0Response field is read by reflection to wait until the step0 reply is
        // stored. The register button passes it on as the step0 extra, which is asserted non-null
        // below.
        java.lang.reflect.Field reply = OneSimpleLoginActivity.class.getDeclaredField("step0Response");
        reply.setAccessible(true);
        runUntil(() -> {
            try {
                return welcome.findViewById(R.id.ll_new_lr).getVisibility() == View.VISIBLE && reply.get(welcome) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        welcome.findViewById(R.id.btn_regist).performClick();
        Intent toRegist = nextStarted();
        Step0Reponse step0 = (Step0Reponse) toRegist.getSerializableExtra("step0");
        assertNotNull(step0);
        OneRegistActivity regist = start(OneRegistActivity.class, toRegist);
        EditText nick = (EditText) regist.findViewById(R.id.regist_nickname);
        // The nickname field is prefilled from the step0 reply before the test overwrites it.
        assertEquals(step0.getNickName(), nick.getText().toString());
        nick.setText("Anna");
        ((RadioButton) regist.findViewById(R.id.regist_sex_woman)).setChecked(true);
        type(regist, R.id.regist_password, "secret1");

        // the protocol: open it, agree, the answer ticks the box
        regist.findViewById(R.id.regist_protocol_link).performClick();
        Intent toProtocol = nextStarted();
        OneRegistProtocolActivity protocol = start(OneRegistProtocolActivity.class, toProtocol);
        assertFalse(((TextView) protocol.findViewById(R.id.regist_protocol_content)).getText().toString().isEmpty());
        protocol.findViewById(R.id.agree_btn).performClick();
        // The agree button finishes with result code 4435, and receiveResult hands that result to
        // the register screen as if the protocol screen had returned.
        assertEquals(4435, shadowOf(protocol).getResultCode());
        shadowOf(regist).receiveResult(toProtocol, 4435, shadowOf(protocol).getResultIntent());
        assertTrue(((android.widget.CheckBox) regist.findViewById(R.id.regist_agree)).isChecked());

        regist.findViewById(R.id.regist_submit).performClick();
        // Uses peek, so the home intent stays queued for nextStarted below.
        TestSupport.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        OneHomeActivity home = start(OneHomeActivity.class, nextStarted());
        assertTrue(regist.isFinishing());
        assertTrue("FinishRegistActivityEvent closes the sign-in screen", welcome.isFinishing());

        JSONObject created = serverUser("Anna");
        assertNotNull(created);
        // The woman radio button checked above is stored as sex 1 on the backend.
        assertEquals(1, created.getIntValue("sex"));
        assertEquals("secret1", created.getString("password"));
        User saved = OnePeanutContract.getNewestUser(app().getContentResolver());
        assertEquals(created.getString("userId"), saved.getUserId());
        assertEquals(created.getString("userId"), UserPreference.getUserId());
        assertFalse(SharePreferenceUtil.getBoolean("IS_EXIT", true));
        // a new user has no photo: my space keeps its default picture
        home.findViewById(R.id.home_tab_myspace).performClick();
        // Lets the tab switch and the profile load finish before the picture is read.
        TestSupport.settle();
        assertNotNull(((ImageView) home.findViewById(R.id.myspace_icon)).getDrawable());
    }

    @Test
    public void homeTabsMySpaceAndExit() throws Exception {
        OneHomeActivity home = loginAs("504", "pass504");
        // Home opens on the recommend tab, and fragment finds each tab's fragment by its tag.
        assertTrue(fragment(home, OneHomeActivity.TAB_RECOMMEND) instanceof OneRecommendFragment);
        home.findViewById(R.id.home_tab_message).performClick();
        assertTrue(fragment(home, OneHomeActivity.TAB_MESSAGE) instanceof OneMessageFragment);
        // Switching tabs hides the previous fragment rather than removing it, so it is still found
        // by its tag.
        assertTrue(fragment(home, OneHomeActivity.TAB_RECOMMEND).isHidden());
        home.findViewById(R.id.home_tab_notify).performClick();
        assertTrue(fragment(home, OneHomeActivity.TAB_NOTIFY) instanceof OneSpaceNotifyFragment);
        home.findViewById(R.id.home_tab_myspace).performClick();
        Fragment mySpace = fragment(home, OneHomeActivity.TAB_MYSPACE);
        assertTrue(mySpace instanceof OneMySpaceFragment);
        assertFalse(mySpace.isHidden());

        TextView nickName = (TextView) home.findViewById(R.id.myspace_nickname);
        // The profile loads from the server, so the nickname is waited for before the other fields
        // are read.
        TestSupport.idleUntil(() -> "Lily".equals(nickName.getText().toString()));
        assertEquals("Looking for someone kind.", ((TextView) home.findViewById(R.id.myspace_sign)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.myspace_occupation)).getText().toString().contains("护士"));

        home.findViewById(R.id.myspace_nickname).performClick();
        Intent edit = nextStarted();
        assertEquals(OneSpaceEditSignatureActivity.class.getName(), edit.getComponent().getClassName());
        // The nickname click opens the signature editor with KEY_FLAG 8199 and the current
        // nickname in the sign extra.
        assertEquals(8199, edit.getIntExtra("KEY_FLAG", 0));
        assertEquals("Lily", edit.getStringExtra("sign"));
        home.findViewById(R.id.myspace_settings).performClick();
        assertEquals(OneSpaceSetActivity.class.getName(), nextStarted().getComponent().getClassName());

        // back asks; confirm leaves the app
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back alone does not finish the activity; it only shows the confirm dialog.
        assertFalse(home.isFinishing());
        View confirm = null;
        // The confirm button is taken from a support DialogFragment that has a view; if several
        // match, the last one wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null) {
                confirm = f.getView().findViewById(R.id.mydialog_confirm_btn);
            }
        }
        assertNotNull("exit dialog shown", confirm);
        confirm.performClick();
        // Only the confirm button finishes the home activity.
        assertTrue(home.isFinishing());
    }

    /**
     * Tags are "tab" followed by the tab constant, so a constant of 2 gives the tag "tab2".
     */
    private static Fragment fragment(FragmentActivity activity, int tab) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab" + tab);
    }
}
