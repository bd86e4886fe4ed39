/*
 * Shows the signed-in user's profile and album and opens an editor for each field. Each refresh
 * first draws the cached user from the application, then asks the server for fresh user data and
 * redraws, and loads the album into the photo view. It runs on resume, when the fragment is
 * unhidden by the home tab switch, and on each OneRefreshSpaceDataEvent. Avatar changes come back
 * as an ImageCropEvent, which is uploaded and written into the cached user before a refresh. The
 * EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.midenix.pelrorel.one.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.image.ImageLoader;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.myspace.Event.ImageCropEvent;
import com.midenix.pelrorel.one.myspace.Event.OneRefreshSpaceDataEvent;
import com.midenix.pelrorel.one.myspace.album.OneSpaceEditIconDialog;
import com.midenix.pelrorel.one.myspace.album.OneSpacePhotoView;
import com.midenix.pelrorel.one.myspace.editinfo.OneHeightOrWeightSelectActivity;
import com.midenix.pelrorel.one.myspace.editinfo.OneMultiSelectActivity;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.one.myspace.signature.OneSpaceEditSignatureActivity;
import com.midenix.pelrorel.one.myspace.uploadimg.OneUploadIconResponse;
import com.midenix.pelrorel.presenter.LogInPresenter;
import com.midenix.pelrorel.presenter.Presenter;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.StringUtil;
import com.midenix.pelrorel.util.ToolsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.Arrays;

/**
 * 我的空间: my avatar, nickname, self-intro, album and profile fields, each opening its editor,
 * and the settings. It reloads from the server when shown and when a page says my data changed.
 */
public class OneMySpaceFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed as the KEY_FROM_PAGE extra with every editor started through toMultiSelect and
     * toHeightOrWeight.
     */
    private static final int KEY_FROM_PAGE = 1;
    private ImageView iconImage;
    private TextView nickNameText;
    private TextView infoText;
    private TextView signText;
    private TextView occupationText;
    private TextView educationText;
    private TextView emotionText;
    private TextView heightText;
    private TextView weightText;
    private OneSpacePhotoView photoView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_fragment_my_space, container, false);
        iconImage = (ImageView) view.findViewById(R.id.myspace_icon);
        nickNameText = (TextView) view.findViewById(R.id.myspace_nickname);
        infoText = (TextView) view.findViewById(R.id.myspace_info);
        signText = (TextView) view.findViewById(R.id.myspace_sign);
        occupationText = (TextView) view.findViewById(R.id.myspace_occupation);
        educationText = (TextView) view.findViewById(R.id.myspace_education);
        emotionText = (TextView) view.findViewById(R.id.myspace_emotion);
        heightText = (TextView) view.findViewById(R.id.myspace_height);
        weightText = (TextView) view.findViewById(R.id.myspace_weight);
        photoView = (OneSpacePhotoView) view.findViewById(R.id.myspace_photos);
        photoView.setActivity(getActivity());
        // Every listed view routes to onClick, which branches on the view id; an id missing from
        // this array gets no click handler.
        int[] clickable = {R.id.myspace_icon, R.id.myspace_nickname, R.id.myspace_sign, R.id.myspace_occupation,
                R.id.myspace_education, R.id.myspace_emotion, R.id.myspace_height, R.id.myspace_weight, R.id.myspace_settings};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Registering here and unregistering in onDestroyView means events are only delivered
        // while this fragment's view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The home activity switches tabs by hide and show, which does not resume the fragment, so
        // an unhidden page refreshes here as well.
        if (!hidden) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSpaceData(OneRefreshSpaceDataEvent event) {
        refresh();
    }

    /** The avatar picked (mode 10) and cropped: upload it, then show the new one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIconCropped(ImageCropEvent event) {
        // Crop results posted with any other from value are ignored; only "10" is handled here.
        if (!"10".equals(event.from)) {
            return;
        }
        // The shared picked-image list is emptied before the path check, so an empty path also
        // clears it.
        Constants.mSelectedImage.clear();
        if (StringUtil.isEmpty(event.path)) {
            return;
        }
        NetworkDataApi.getInstance().uploadUserIcon(new File(event.path), new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                // A reply the server marks as failed only shows its error message; the cached user
                // stays unchanged and no refresh runs.
                if (!response.isSuccessful()) {
                    ToolsUtil.showToast(getActivity(), response.getErrorMsg());
                    return true;
                }
                // The new icon URL is written into the cached user and stored back, so refresh and
                // any other code reading the application user see it.
                UserView user = MyApplication.getInstance().getUserView();
                if (user != null) {
                    user.setUserIcon(((OneUploadIconResponse) response).getUserIcon());
                    MyApplication.getInstance().setUser(user);
                }
                refresh();
                return true;
            }
        });
    }

    /** Shows what is known at once, then asks the server for my profile and album. */
    private void refresh() {
        showUser(MyApplication.getInstance().getUserView());
        // The callback ignores the reply itself and redraws from the application's cached user.
        LogInPresenter.getUserDatas(new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                showUser(MyApplication.getInstance().getUserView());
                return true;
            }
        });
        // The album request needs the stored user id as a number; parseLong throws on a null or
        // non-numeric id.
        NetworkDataApi.getInstance().getUserPhotos(Long.parseLong(UserPreference.getUserId()), new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                // getView() is checked because the reply can arrive after the view was destroyed;
                // a failed reply leaves the current photos in place.
                if (response.isSuccessful() && getView() != null) {
                    photoView.setPhotoData(((OneGetUserPhotosResponse) response).getPhotos());
                }
                return true;
            }
        });
    }

    private void showUser(UserView user) {
        // A null user or no view leaves the texts as they are, so the first cached draw can be
        // skipped and the server callback fills them later.
        if (user == null || getView() == null) {
            return;
        }
        ImageLoader.loadCircle(iconImage, user.getUserIcon());
        nickNameText.setText(user.getNickName());
        // Empty or null city, occupation, education and affective values show "-" through text(),
        // and the age is passed as the format's first argument.
        infoText.setText(getString(R.string.myspace_info, user.getAge(), text(user.getCity())));
        signText.setText(user.getSign() == null || user.getSign().isEmpty() ? getString(R.string.myspace_sign_empty) : user.getSign());
        occupationText.setText(getString(R.string.myspace_occupation, text(user.getOccupation())));
        educationText.setText(getString(R.string.myspace_education, text(user.getEducation())));
        emotionText.setText(getString(R.string.myspace_emotion, text(user.getAffective())));
        // A height of 170 shows 170cm; zero or below shows "-", and the weight follows the same
        // rule with kg.
        heightText.setText(getString(R.string.myspace_height, user.getHeight() > 0 ? user.getHeight() + "cm" : "-"));
        weightText.setText(getString(R.string.myspace_weight, user.getWeight() > 0 ? user.getWeight() + "kg" : "-"));
    }

    private static String text(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }

    @Override
    public void onClick(View v) {
        // The cached user supplies the current value each editor starts with; when it is null,
        // every editor starts with an empty text or 0.
        UserView user = MyApplication.getInstance().getUserView();
        switch (v.getId()) {
            case R.id.myspace_icon:
                OneSpaceEditIconDialog dialog = OneSpaceEditIconDialog.getInstance();
                dialog.setListener(new OneSpaceEditIconDialog.OneSpaceEditIconListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        IntentUtils.toSelectPic(getActivity(), 1, 10, 0);
                    }
                });
                dialog.show(getChildFragmentManager(), "edit_icon");
                break;
            case R.id.myspace_nickname:
                // The nickname and the self-introduction share one editor; the KEY_FLAG extra of
                // 8199 is set only for the nickname, and the current value goes in the sign extra
                // either way.
                startActivity(new Intent(getActivity(), OneSpaceEditSignatureActivity.class)
                        .putExtra("KEY_FLAG", 8199).putExtra("sign", user == null ? "" : user.getNickName()));
                break;
            case R.id.myspace_sign:
                startActivity(new Intent(getActivity(), OneSpaceEditSignatureActivity.class)
                        .putExtra("sign", user == null ? "" : user.getSign()));
                break;
            case R.id.myspace_occupation:
                toMultiSelect(1, user == null ? 0 : user.getOccupationId());
                break;
            case R.id.myspace_education:
                toMultiSelect(2, user == null ? 0 : user.getEducationId());
                break;
            case R.id.myspace_emotion:
                // The affective text is looked up in the emotion string array and sent as its
                // position plus one, so the first entry sends 1 and a text not in the array sends
                // -1 + 1 = 0.
                toMultiSelect(3, user == null ? 0 : Arrays.asList(getResources().getStringArray(R.array.emotion)).indexOf(user.getAffective()) + 1);
                break;
            case R.id.myspace_height:
                toHeightOrWeight("KEY_SELECT_HEIGHT", user == null ? 0 : user.getHeight());
                break;
            case R.id.myspace_weight:
                toHeightOrWeight("KEY_SELECT_WEIGHT", user == null ? 0 : user.getWeight());
                break;
            case R.id.myspace_settings:
                startActivity(new Intent(getActivity(), OneSpaceSetActivity.class));
                break;
        }
    }

    private void toMultiSelect(int type, int id) {
        startActivity(new Intent(getActivity(), OneMultiSelectActivity.class)
                .putExtra("KEY_MULTI_EDIT_TYPE", type).putExtra("KEY_MULTI_EDIT_ID", id).putExtra("KEY_FROM_PAGE", KEY_FROM_PAGE));
    }

    private void toHeightOrWeight(String name, int value) {
        startActivity(new Intent(getActivity(), OneHeightOrWeightSelectActivity.class)
                .putExtra("KEY_SELECT_NAME", name).putExtra("KEY_SELECT_VALUE", value).putExtra("KEY_FROM_PAGE", KEY_FROM_PAGE));
    }
}
