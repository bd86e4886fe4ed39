/*
 * Runs a launch screen that either logs in the newest locally stored user automatically or shows
 * sign-up and login buttons, depending on the IS_EXIT preference (default true). When that
 * preference is false, the video is hidden. Once the start-image animation ends, the newest user
 * is loaded on a background pool and checkReadyRunnable hands it to LogInPresenter. When it is
 * true, a step0 request runs and the bottom buttons appear after the animation. The activity is
 * the view for both presenters: getPhone and getPwd expose the loaded user's credentials, and the
 * interface callbacks such as startHome and step0Result receive their results. It also manages the
 * music stream volume through a mute button that is kept in step with the hardware volume keys.
 */
package com.midenix.pelrorel.one.signinlogin;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.OnePeanutContract;
import com.midenix.pelrorel.event.FinishRegistActivityEvent;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.model.response.Step0Reponse;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.presenter.LogInPresenter;
import com.midenix.pelrorel.presenter.WelecomPrestener;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.LocalImageHelper;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.util.StringUtil;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.util.UmsUitl;
import com.midenix.pelrorel.view.ILogInView;
import com.midenix.pelrorel.view.IWelecomView;
import com.midenix.pelrorel.view.activityimpl.LogInActivity;
import com.yy.analytics.UmsAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Set;

/**
 * 简易登陆页面
 */
public class OneSimpleLoginActivity extends OneBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,  ILogInView, IWelecomView {
    /**
     * Sends the activation call in onCreate. It sends the step0 request only when IS_EXIT is true,
     * and that reply arrives in step0Result.
     */
    private WelecomPrestener welecomPresenter;

    /**
     * Newest stored user, written by the background task after the start animation. It is null
     * before then, or when none is stored, and in that case getPhone and getPwd return null.
     */
    User user;
    /**
     * Holds what the next toggleVolume will do, not the current state: true means the stream is
     * audible and the next toggle mutes it. Example: starting at volume 0 sets it true, and the
     * first toggleVolume then mutes and flips it to false.
     */
    private boolean muted = false;
    private RelativeLayout loginLayout;
    private RelativeLayout videoLayout;
    private ImageView voiceButton;
    private AudioManager audioManager;
    /**
     * Level to restore when unmuting. A value of 0 makes toggleVolume fall back to half the stream
     * maximum, for example 7 when the maximum is 15.
     */
    private int savedVolume;
    private boolean isFirstLaunch;

    private ImageView startImage;
    ImageView startLogo;
    /**
     * Read from the IS_EXIT preference with default true. It picks the auto-login path (false) or
     * the buttons path (true), both in onCreate and again when the start animation ends.
     */
    boolean isExit;
    /**
     * Null until step0Result runs, and passed as-is to the register flow. A tap before the reply
     * arrives, or on the auto-login path where step0 is never requested, therefore passes null.
     */
    private Step0Reponse step0Response;

    View videoView;
    ImageView videoPreviewPic;

    LinearLayout bottomLayout;
    private ImageView sinaLoginButton;
    private ImageView qqLoginButton;
    private ImageView wechatLoginButton;
    private Button signinButton;
    private Button accountLoginButton;
    LogInPresenter logInPresenter;
    private ImageView logoImage;
    private ImageView sloganImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalImageHelper.init(MyApplication.getInstance());
        setContentView(R.layout.one_activity_simple_login);
        // Registration happens before the early finish below, so onDestroy's unregister has a
        // matching registration even when this instance closes at once.
        EventBus.getDefault().register(this);
        welecomPresenter = new WelecomPrestener(this);
        welecomPresenter.activate();
        UmsAgent.postActivation(getApplicationContext());
        boolean isExitExtra = getIntent().getBooleanExtra("IS_EXIT", false);
        LogUtil.i("video_splash","oncreate to ...");
        // Finishes an instance started inside an existing task unless it was sent with IS_EXIT,
        // opened through a URI scheme, or relaunched by startToSimpleLogin with Splash_from set to
        // splash.
        if(!isExitExtra && !isTaskRoot() && StringUtil.isEmpty(getIntent().getScheme()) && !"splash".equals(getIntent().getStringExtra("Splash_from"))){
            LogUtil.i("video_splash","istaskroot to ...");
            finish();
            return;
        }
        Uri uri = getIntent().getData();
        // A deep link with host goingDate is recorded in the static Constants.browsable_host.
        if(uri != null && "goingDate".equals(uri.getHost())){
            Constants.browsable_host = "goingDate";
        }

        logInPresenter = new LogInPresenter(this);
        isFirstLaunch = SharePreferenceUtil.getBoolean("isFirst", true);
        isExit = SharePreferenceUtil.getBoolean("IS_EXIT", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        sinaLoginButton = (ImageView) findViewById(R.id.login_with_sina);
        qqLoginButton = (ImageView) findViewById(R.id.login_with_qq);
        wechatLoginButton = (ImageView) findViewById(R.id.login_with_wechat);
        signinButton = (Button) findViewById(R.id.login_with_sigin);
        accountLoginButton = (Button) findViewById(R.id.login_with_account);
        logoImage = (ImageView) findViewById(R.id.simple_login_logo);
        sloganImage = (ImageView) findViewById(R.id.simple_login_slogn);
        loginLayout = (RelativeLayout) findViewById(R.id.simple_login_layout);
        startImage = (ImageView) findViewById(R.id.simple_login_start_image);
        startLogo = (ImageView) findViewById(R.id.simple_login_start_logo);
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        voiceButton = (ImageView) findViewById(R.id.ib_voice);
        bottomLayout= (LinearLayout) findViewById(R.id.ll_new_lr);
        backImage = (ImageView) findViewById(R.id.iv_bac);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Setting the height to the screen width makes the video area square, for example 1080 by
        // 1080 pixels on a screen 1080 pixels wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dm.widthPixels);
        videoLayout.setLayoutParams(lp);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        savedVolume = getStreamVolume();
        // Seeds muted so the toggleVolume call below reapplies the current level. At 0 it mutes
        // and shows the closed icon; otherwise it sets savedVolume and shows the open icon.
        if (savedVolume == 0) {
            muted = true;
        } else {
            muted = false;
        }
        // The first-launch flag is cleared here only when simple registration is off; otherwise it
        // stays true for later launches.
        if (isFirstLaunch && !ToolsUtil.isSimpleRegist()) {
            SharePreferenceUtil.saveBoolean("isFirst", false);
        }
        toggleVolume();
        videoView = findViewById(R.id.video_layout_v);
        videoPreviewPic = (ImageView) findViewById(R.id.video_prepare_pic_v);
        // On the auto-login path no step0 request is made and readyToProceed is set right away, so
        // checkReadyRunnable can go ahead on its first run.
        if (!isExit) {
            videoView.setVisibility(View.GONE);
            readyToProceed = true;
        } else {
            welecomPresenter.step0();
        }

        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        signinButton.setOnClickListener(this);
        accountLoginButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        final Animation startImageAnimation = AnimationUtils.loadAnimation(this, R.anim.one_simple_login_start);
        final Animation logoAnimation = AnimationUtils.loadAnimation(this,R.anim.one_simple_login_logo);

        // The logo appears 500 ms after the start image begins animating, so the two animations
        // are staggered.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLogo.setVisibility(View.VISIBLE);
                startLogo.setAnimation(logoAnimation);
            }
        }, 500);

        startImage.setAnimation(startImageAnimation);
        startImageAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isExit is read when the animation ends, so either branch of the launch choice
                // starts only after the start image has finished.
                if (!isExit) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The content resolver query runs on the short thread pool.
                            // onPostExecute then posts the check back on the main thread.
                            user = OnePeanutContract.getNewestUser(getContentResolver());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            handler.post(checkReadyRunnable);
                        }
                    }.executeOnExecutor(ThreadManager.getShortPool().getPool());

                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    // The plain login button is shown only when ToolsUtil.isDebug() is true. It
                    // opens LogInActivity without finishing this screen.
                    if (ToolsUtil.isDebug()) {
                        findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    /**
     * Restarts this screen with Splash_from set to splash, which lets the new instance pass the
     * task-root check in onCreate.
     */
    public void startToSimpleLogin() {
        startActivity(new Intent(this, OneSimpleLoginActivity.class).putExtra("Splash_from", "splash"));
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_voice:
                toggleVolume();
                break;
            case R.id.login_with_sigin:
                finish();
                break;
            // Unlike btn_login, account login finishes this screen after starting LogInActivity.
            case R.id.login_with_account:
                startActivity(new Intent(this,LogInActivity.class));
                finish();
                break;
            case R.id.btn_login:
                startActivity(new Intent(this,LogInActivity.class));
                break;
            case R.id.btn_regist:
                IntentUtils.toFullInfoV2(OneSimpleLoginActivity.this, null, step0Response);
                UmsUitl.onClick("register_btn_click");
                break;
        }
    }

    private int getStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // 设置静音或有声,静音时按钮背景为不发声按钮,有声时按钮背景为发声按钮
    private void toggleVolume() {
        // Applies the state that muted names, then flips it. setStreamVolume gets flags 0, so no
        // system volume panel is requested.
        if (muted == true) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            voiceButton.setImageResource(R.drawable.voice_close);
        } else {
            // A saved level of 0 would unmute to silence, so half the maximum is used instead.
            if (savedVolume == 0) {
                savedVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            voiceButton.setImageResource(R.drawable.voice_open);
        }
        muted = !muted;
    }

    final Handler handler = new Handler();

    private ImageView backImage;

    @Override
    public String getPhone() {
        // Login identifier: the mobile number, or the user id when the mobile number is empty, or
        // null when no user was loaded.
        return user == null ? null : StringUtil.isEmpty(user.getMobileNo()) ? user.getUserId() : user.getMobileNo();
    }

    @Override
    public String getPwd() {
        return user == null ? null : user.getPassword();
    }

    @Override
    public String getThirdPartyId() {
        return null;
    }

    @Override
    public void showToast(String msg) {
        ToolsUtil.showToast(this, msg);
    }

    @Override
    public void moveToNext(Class<? extends Activity> toClass) {
        startActivity(new Intent(this, toClass));
        finish();
    }

    @Override
    public void startLogin() {
    }

    @Override
    public void startHome() {
        startActivity(new Intent(this, OneHomeActivity.class));
        finish();
    }

    @Override
    public void thirdPartyLogin() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "OOKEY-onActivityResult");
        // Only logs each returned extra. A missing intent or missing extras returns early, and
        // nothing else is acted on.
        if (data==null){
            return;
        }
        Bundle extras=data.getExtras();
        if (extras==null){
            return;
        }
        Set<String> set=extras.keySet();
        for (String key:set){
            LogUtil.e(TAG,"OOKEY--" + key + "  value>>>"+extras.get(key));
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void activateSuccess() {
    }

    @Override
    public void step0Result(Step0Reponse reponse) {
        // Kept for the register button; it arrives only on the IS_EXIT path where step0 is
        // requested.
        this.step0Response = reponse;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(FinishRegistActivityEvent event) {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 对应音量减操作
            savedVolume = getStreamVolume();
            // onKeyDown runs before the key is applied. At level 1 this press reaches 0, so
            // savedVolume, the muted flag and the icon switch to silent ahead of the change.
            if (getStreamVolume() == 1) {
                savedVolume = 0;
                muted = false;
                voiceButton.setImageResource(R.drawable.voice_close);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 对应音量加操作
            savedVolume = getStreamVolume() + 1;
            if (getStreamVolume() == 0) {
                muted = true;
                voiceButton.setImageResource(R.drawable.voice_open);
            }
        }
        // Calling super lets the system still apply the key after the fields above are updated.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen also marks it ready, so a pending checkReadyRunnable can go ahead.
        readyToProceed = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Gate for checkReadyRunnable, set in onCreate on the auto-login path and again in onPause.
     */
    boolean readyToProceed = false;
    // 等待可以继续后，用本地最新的用户自动登录
    final Runnable checkReadyRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i("video_splash", "run。。。。。。");
            // While not ready, the runnable reposts itself with no delay and keeps polling on the
            // main thread. In the shown flow it is posted only when isExit was false, where this
            // is already true.
            if (readyToProceed) {
                if (user != null) {
                    LogUtil.i(TAG,"the user's phone = " + user.getMobileNo() + " and user id = " + user.getUserId());
                    // The user is stored on the application before login runs. Login is posted to
                    // run after this runnable and checks isExit again before calling the
                    // presenter.
                    MyApplication.getInstance().setUser(user);
                    UIUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isExit) {
                                logInPresenter.login();
                            }
                        }
                    }, 0);
                } else {
                    LogUtil.i(TAG,"no user use");
                    // With no stored user, the screen only switches to fullscreen and stays open.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                handler.postDelayed(checkReadyRunnable, 0);
            }
        }
    };

}
