/*
 * Application subclass that sets up the process at start and then holds process-wide state,
 * reached through the static getInstance. onCreate publishes the instance and registers itself for
 * default-preference changes. It then configures APIClient and hands analytics, settings,
 * first-run date and crash-report setup to the long thread pool. It also schedules a local video
 * scan ten seconds later. Other code reads and writes the user, the activity list, the media lists
 * and the game counters through plain getters and setters, and only getInstance is synchronized.
 */
package com.midenix.pelrorel.application;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.flyup.common.utils.LogUtil;
import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.APIClient;
import com.flyup.ui.ModelApplication;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.config.data.SettingManager;
import com.midenix.pelrorel.data.UserProvider;
import com.midenix.pelrorel.model.bean.AudioBean;
import com.midenix.pelrorel.model.bean.BaseVideoBean;
import com.midenix.pelrorel.model.bean.Interest;
import com.midenix.pelrorel.model.bean.Topic;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.model.bean.UserTerm;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.GetEGirlListResponse;
import com.midenix.pelrorel.model.response.VedioBean;
import com.midenix.pelrorel.model.response.lightinteraction.GetLoginReadyDataResponse;
import com.midenix.pelrorel.net.NetWorkConstants;
import com.midenix.pelrorel.util.CrashReportProxy;
import com.midenix.pelrorel.util.IMConnect;
import com.midenix.pelrorel.util.LocalImageHelper;
import com.midenix.pelrorel.util.MediaFileUtil;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;
import com.yy.analytics.UmsAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends ModelApplication implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = MyApplication.class.getSimpleName();

    public static boolean isChatPage = false;

    /**
     * Static and public, so the list is shared across the process and callers change it in place;
     * this class never replaces it.
     */
    public static List<GetLoginReadyDataResponse.LightTouchBean> onLineUsersLightTouchBeans = new ArrayList<>();
    /**
     * Stays null until the delayed scan in onCreate finishes or setLocalVideoBeans is called.
     */
    List<BaseVideoBean> videoBeans;

    /**
     * 全局Application对象
     */
    private static MyApplication instance;
    /**
     * 用户数据
     */
    private User user = new User();
    private UserTerm userTerm;
    /**
     * Activities are kept in the order addActivity was called, and getTopActivity treats the last
     * element as the top.
     */
    private LinkedList<Activity> activities = new LinkedList<>();
    private double longitude;
    private double latitude;

    private boolean inMainStack = false;

    private List<AudioBean> audios = new ArrayList<>();
    private List<VedioBean> videos = new ArrayList<>();

    private List<Topic> topics = new ArrayList<>();
    private List<Interest> userInterests;
    private static List<String> likes = new ArrayList<>();

    public boolean foreground = false;

    private String socketServerUrl;
    private boolean showMessageDialog = false;

    private Activity currentActivity = null;
    long firstLoginTime = 0;

    /**
     * setEGirlList stores ids here as decimal strings, and the list only grows; nothing in this
     * class clears it.
     */
    public List<String> eGirlLists = new ArrayList<String>();

    public int bigTimes = 0;//大冒险次数
    public int truthTimes = 0;//真心话次数
    private int freeTime;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    /**
     * 进程启动
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Analytics scenario type and debug logging are switched on only when ToolsUtil reports a
        // debug build.
        if (ToolsUtil.isDebug()) {
            MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setDebugMode(true);
        }
        // The instance must be published before the next lines, because APIClient.init and the
        // background task read it back through getInstance().
        instance = this;
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Integer.valueOf throws NumberFormatException if the string from ToolsUtil.getFid is not
        // a whole number, and that would abort application start.
        APIClient.init(ToolsUtil.host(), NetWorkConstants.URL_VIDEO_UPLOAD_HOST, NetWorkConstants.URL_IMAGE_UPLOAD_HOST, ToolsUtil.getVersion(), getPackageName(), Integer.valueOf(ToolsUtil.getFid(getInstance())), ToolsUtil.getPublishTime());

        // Slower setup runs on the long pool so onCreate returns without waiting, so code running
        // right after start can reach these services before they are initialised.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                UmsAgent.init(MyApplication.getInstance(),
                        "/log/clientBehavior.dx",
                        "/log/appLog.dx",
                        "tcsp",
                        ToolsUtil.getVersion(),
                        ToolsUtil.getFid(MyApplication.getInstance()), ToolsUtil.getPublishTime(), false);

                SettingManager.getInstance().loadData();

                // The date is written only when the key is absent or empty, so it keeps the day of
                // the first launch, formatted as yyyy-MM-dd in the default locale.
                String registerDate = SharePreferenceUtil.getString("registerDate", "");
                if (registerDate.equals("")) {
                    SharePreferenceUtil.saveString("registerDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                }
                CrashReportProxy.init(MyApplication.getInstance());

            }
        });

        // 10 * 1000 ms delays the media scan by ten seconds after start, and getVideoBeans returns
        // null until onPostExecute has run on the main thread.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // executeOnExecutor runs the task on the long pool's executor instead of
                // AsyncTask's default serial one.
                new AsyncTask() {


                    @Override
                    protected Object doInBackground(Object[] params) {

                        return MediaFileUtil.getVideo();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Unchecked cast: doInBackground returns the result of
                        // MediaFileUtil.getVideo(), so the object is that list.
                        videoBeans = (List<BaseVideoBean>) o;
                    }
                }.executeOnExecutor(ThreadManager.getLongPool().getPool());
            }
        }, 10 * 1000);


        LocalImageHelper.init(getInstance());

        // Only onLowMemory does anything, and it just logs.
        getInstance().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                LogUtil.i(TAG, "内存低.");
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public int getFreeTime() {
        return freeTime;
    }

    /**
     * Runs the scan on the calling thread, unlike the delayed background scan in onCreate.
     */
    public void setLocalVideoBeans() {
        videoBeans = MediaFileUtil.getVideo();
    }


    public List<BaseVideoBean> getVideoBeans() {
        return videoBeans;
    }

    /**
     * Always returns false, whatever ToolsUtil.isDebug reports in onCreate.
     */
    @Override
    protected boolean isDebug() {
        return false;
    }

    /**
     * Reconnects the socket after a user change; any exception is printed and swallowed, so a
     * failed connect never reaches the caller.
     */
    @Override
    protected void onUserChange() {
        try {
            LogUtil.i(TAG, "onUserChange: " + UserPreference.getUserId());
            IMConnect.connectSocketServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get user
     *
     * @return user data
     */
    public User getCurrentUser() {
        // setUser(User) accepts null, so the user is recreated lazily here and callers always get
        // a non-null object.
        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * set user
     *
     * @param user data
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 获取实例
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public List<VedioBean> getVedios() {
        return videos;
    }

    public void setVedios(List<VedioBean> vedios) {
        this.videos = vedios;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public UserView getUserView() {
        return UserProvider.getInstance().getUserView();
    }

    public List<String> getLikes() {
        // When likes is null, each call returns a new empty list, so anything added to it is not
        // kept.
        return likes == null ? new ArrayList<String>() : likes;
    }

    /**
     * userView must be non-null: after it is stored in UserProvider, its icon and mobile number
     * are copied onto the current user, which is created if absent.
     */
    public void setUserView(UserView userView) {

        UserProvider.getInstance().setUserView(userView);
        getCurrentUser().setPortrait_path(userView.getUserIcon());
        getCurrentUser().setMobileNo(userView.getMobileNo());
    }

    /**
     * 将Activity写入栈
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 将指定的Activity移除栈
     */
    public void removeActivity(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得Activity
     */
    public List<Activity> getActivitys() {
        return activities;
    }

    /**
     * Falls back to the application context when no activity is registered, so callers always get
     * a usable Context, though not always an Activity.
     */
    public Context getTopActivity() {
        if (activities == null || activities.size() == 0) {
            return MyApplication.getInstance();
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * 退出全部activity
     */
    public void exit() {
        try {

            // Finishes each listed activity that is not already finishing but leaves the list as
            // it is; entries leave it only through removeActivity.
            for (Activity activity : activities) {
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return 0.0d;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return 0.0d;
    }

    public boolean isShowMessageDIalog() {
        return showMessageDialog;
    }

    public void setShowMessageDIalog(boolean showMessageDialog) {
        this.showMessageDialog = showMessageDialog;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public UserTerm getmUserTerm() {
        // Created lazily so callers never see null, even after setmUserTerm(null).
        if (userTerm == null)
            userTerm = new UserTerm();
        return userTerm;
    }

    public void setmUserTerm(UserTerm userTerm) {
        this.userTerm = userTerm;
    }

    public void setUser(UserView userView) {
        // A null userView is ignored; otherwise only the portrait path and its state are copied,
        // unlike setUserView, which also copies the mobile number.
        if (userView != null) {
            if (user == null)
                user = new User();
            user.setPortrait_path(userView.getUserIcon());
            user.setPortrait_path_state(userView.getIconStatus());
        }
    }

    public boolean isInMainStack() {
        return inMainStack;
    }

    public void setInMainStack(boolean inMainStack) {
        this.inMainStack = inMainStack;
    }

    public List<Interest> getUserInterests() {
        return userInterests;
    }

    public void setUserInterests(List<Interest> userInterests) {
        this.userInterests = userInterests;
    }

    public long getFirstLoginTime() {
        return firstLoginTime;
    }

    public void setFirstLoginTime(long firstLoginTime) {
        this.firstLoginTime = firstLoginTime;
    }

    public void quitAcount() {
        IMConnect.disconnect();
    }

    public void setEGirlList(GetEGirlListResponse response) {
        // Appends each id as its decimal string without clearing first, so a repeated call adds
        // duplicates; isEGirl matches on that string form, so id 42 is found by isEGirl("42").
        for (Integer id : response.getElist()) {
            eGirlLists.add(String.valueOf(id));
        }
    }

    public boolean isEGirl(String id) {
        return eGirlLists.contains(id);
    }

    public String getSocketServerUrl() {
        return socketServerUrl;
    }

    public void setSocketServerUrl(String socketServerUrl) {
        this.socketServerUrl = socketServerUrl;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            String device_id = sharedPreferences.getString("device_id", "");
            com.midenix.pelrorel.util.LogUtil.i(TAG, "device_id = " + device_id);
            SharePreferenceUtil.saveString("did", device_id);

        } catch (Exception e) {
            com.midenix.pelrorel.util.LogUtil.i(TAG, "DDI init error");
            e.printStackTrace();
        }
    }

}
