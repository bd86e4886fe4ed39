/*
 * Wraps a user's photo list from the server. The outer response is not Parcelable; each PhotosBean
 * is, so single photos can be handed to another screen. PhotosBean writes its six fields in one
 * order (a long, four strings, then a long) and reads them back in the same order through its
 * Parcel constructor.
 */
package com.midenix.pelrorel.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.flyup.model.response.BaseResponse;

import java.util.ArrayList;

/**
 * A user's album as the server lists it, newest first.
 */
public class OneGetUserPhotosResponse extends BaseResponse {
    /**
     * Null when the reply has no photos field. The getter returns it unchanged, so callers must
     * check before iterating.
     */
    private ArrayList<PhotosBean> photos;

    public ArrayList<PhotosBean> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotosBean> photos) {
        this.photos = photos;
    }

    public static class PhotosBean implements Parcelable {
        /**
         * _id is a long, while userId is a String. The accessors keep the underscore as get_id and
         * set_id.
         */
        private long _id;
        private String userId;
        private String imagePath;
        private String smallImagePath;
        private String desc;
        /** ms since the epoch */
        private long createTime;

        /**
         * Used when filling a photo from the server reply or by hand; the Parcel constructor is
         * protected.
         */
        public PhotosBean() {
        }

        /**
         * Mirrors writeToParcel field for field. Swapping two string reads would, for example, put
         * imagePath into userId.
         */
        protected PhotosBean(Parcel in) {
            _id = in.readLong();
            userId = in.readString();
            imagePath = in.readString();
            smallImagePath = in.readString();
            desc = in.readString();
            createTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(_id);
            dest.writeString(userId);
            dest.writeString(imagePath);
            dest.writeString(smallImagePath);
            dest.writeString(desc);
            dest.writeLong(createTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this field by name to rebuild a PhotosBean; newArray serves parcelled
         * arrays.
         */
        public static final Creator<PhotosBean> CREATOR = new Creator<PhotosBean>() {
            @Override
            public PhotosBean createFromParcel(Parcel in) {
                return new PhotosBean(in);
            }

            @Override
            public PhotosBean[] newArray(int size) {
                return new PhotosBean[size];
            }
        };

        public long get_id() {
            return _id;
        }

        public void set_id(long _id) {
            this._id = _id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getSmallImagePath() {
            return smallImagePath;
        }

        public void setSmallImagePath(String smallImagePath) {
            this.smallImagePath = smallImagePath;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
