/*
 * Signs the user in by logging in or registering, keeps the session and profile on success, and
 * can reload the profile later. Both login and regist read the password from the view into a field
 * and send the request with this presenter as the callback. onSuccess handles only the login and
 * register paths: it shows the server's refusal, or calls signedIn and then opens home. signedIn
 * builds a User from the reply and the kept password, saves it, updates UserPreference and sets
 * MyApplication's session objects. getUserDatas fetches the profile, stores it in MyApplication,
 * then passes the reply on to an optional callback.
 */
package com.midenix.pelrorel.presenter;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.OnePeanutContract;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.LoginResponse;
import com.midenix.pelrorel.model.response.UserInfoResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.IMConnect;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.util.StringUtil;
import com.midenix.pelrorel.view.ILogInView;

/**
 * Signs in (login with the view's account and password, or register) and, on the server's yes,
 * stores the user, the session and the profile before the view goes home.
 */
public class LogInPresenter extends Presenter {
    private static final String TAG = "LogInPresenter";
    private final ILogInView view;
    /**
     * Holds the password from the latest login or regist until the reply arrives; signedIn copies
     * it into the stored User.
     */
    private String password;

    public LogInPresenter(ILogInView view) {
        this.view = view;
    }

    public void login() {
        String account = view.getPhone();
        password = view.getPwd();
        // An empty account or password stops here with a toast, and no request is sent.
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
            view.showToast("请输入账号和密码");
            return;
        }
        // Only the account is trimmed; the password is sent exactly as typed.
        NetworkDataApi.getInstance().login(account.trim(), password, this);
    }

    /** Registers with the view's phone (may be empty) and password. */
    public void regist(String nickName, int sex) {
        password = view.getPwd();
        String phone = view.getPhone();
        // Unlike login, this sends no matter what was typed: a null phone goes out as "" and the
        // password is not checked.
        NetworkDataApi.getInstance().regist(nickName, sex, phone == null ? "" : phone.trim(), password, this);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        // Replies for other paths answer false, reporting them as not handled.
        if (!"/v1/login.dx".equals(url) && !"/v1/regist.dx".equals(url)) {
            return false;
        }
        // When the server refuses, its message is shown and the user stays on this screen, with
        // the reply counted as handled.
        if (!response.isSuccessful()) {
            view.showToast(response.getErrorMsg());
            return true;
        }
        // The cast relies on both the login and register paths answering with a LoginResponse.
        signedIn((LoginResponse) response);
        view.startHome();
        return true;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        // No path filter here, so a network failure on any url shows the toast and counts as
        // handled.
        view.showToast("网络连接失败,请稍后再试");
        return true;
    }

    private void signedIn(LoginResponse response) {
        UserView userView = response.getUserView();
        User user = new User();
        user.setUserId(response.getUserId());
        // A null mobile number is stored as "".
        user.setMobileNo(userView.getMobileNo() == null ? "" : userView.getMobileNo());
        user.setPassword(password);
        user.setToken(response.getToken());
        user.setNickname(userView.getNickName());
        user.setSex(userView.getSex());
        user.setPortrait_path(userView.getUserIcon());
        user.setVipLevel(userView.getVipLevel());
        user.setLogintime(System.currentTimeMillis());
        MyApplication app = MyApplication.getInstance();
        OnePeanutContract.saveUser(app.getContentResolver(), user);
        // The stored id must be read before setUser on the next line overwrites it; in the other
        // order, the comparison would always see the new id and be true.
        boolean sameUser = response.getUserId().equals(UserPreference.getUserId());
        UserPreference.setUser(response.getUserId(), response.getToken());
        if (sameUser) {
            // the id did not change, so onUserChange did not run: connect the IM socket here
            try {
                IMConnect.connectSocketServer();
            } catch (Exception e) {
                LogUtil.e(TAG, "IM connect failed: " + e);
            }
        }
        SharePreferenceUtil.saveBoolean("IS_EXIT", false);
        app.setUser(user);
        app.setUserView(userView);
        app.setUser(userView);
    }

    /** Reloads the signed-in user's profile from the server into MyApplication. */
    public static void getUserDatas() {
        getUserDatas(null);
    }

    /** As getUserDatas(), then hands the reply on to next (may be null). */
    public static void getUserDatas(final NetWorkCallBack<BaseResponse> next) {
        // The cast to UserInfoResponse happens before isSuccessful is checked, so every reply to
        // this request must be of that type.
        NetworkDataApi.getInstance().getUserInfo(new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                UserView userView = ((UserInfoResponse) response).getUserView();
                if (response.isSuccessful() && userView != null) {
                    MyApplication.getInstance().setUserView(userView);
                    MyApplication.getInstance().setUser(userView);
                }
                // With no next, this returns false; otherwise next's answer decides whether the
                // reply counts as handled.
                return next != null && next.onSuccess(url, response);
            }

            @Override
            public boolean onFailure(String url, HttpException exception) {
                // A failure changes nothing here; it is only passed on to next.
                return next != null && next.onFailure(url, exception);
            }
        });
    }
}
