package com.midenix.pelrorel.presenter;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.view.ISelectPictureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads picked pictures to the album on the server, one after another, and tells the view when
 * all are stored or when one fails.
 */
public class SelectPicturePresenter extends Presenter {

    private final ISelectPictureView view;
    private final List<String> pending = new ArrayList<>();
    private int uploadedCount;

    public SelectPicturePresenter(ISelectPictureView view) {
        this.view = view;
    }

    /** Starts uploading the files; the list is copied, so the caller may clear its own. */
    public void uploadPictures(List<String> paths) {
        pending.clear();
        pending.addAll(paths);
        uploadedCount = 0;
        uploadNext();
    }

    /** How many of the pictures of the last uploadPictures the server has stored. */
    public int getUploadedCount() {
        return uploadedCount;
    }

    private void uploadNext() {
        if (pending.isEmpty()) {
            view.onUploadPictureSuccess();
            return;
        }
        File file = new File(pending.get(0));
        if (!file.isFile()) {
            pending.clear();
            view.onUploadPictureFail();
            return;
        }
        NetworkDataApi.getInstance().uploadPhoto(file, this);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        if (NetworkDataApi.PATH_UPLOAD_PHOTO.equals(url)) {
            if (response != null && response.isSuccessful()) {
                uploadedCount++;
                pending.remove(0);
                uploadNext();
            } else {
                pending.clear();
                view.onUploadPictureFail();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        if (NetworkDataApi.PATH_UPLOAD_PHOTO.equals(url)) {
            pending.clear();
            view.onUploadPictureFail();
            return true;
        }
        return false;
    }
}
