/*
 * Holds a user's profile as the server sends it and passes it between screens as a Parcelable.
 * Most fields are strings and ints written and read one by one in a fixed order. The interest list
 * is the exception: writeToParcel turns it into a JSON array string with fastjson, and the Parcel
 * constructor parses that string back into GetPersonalDataOptionsBean objects. Any field added
 * later has to go into both methods at the same position.
 */
package com.midenix.pelrorel.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A user's profile as the server answers it (fastjson), passed between screens as a Parcelable.
 */
public class UserView implements Parcelable {
    private String userId;
    private String mobileNo;
    private String nickName;
    private int sex;
    private int age;
    private String city;
    private String sign;
    private String occupation;
    private int occupationId;
    private String education;
    private int educationId;
    private String affective;
    private int height;
    private int weight;
    private int vipLevel;
    private String userIcon;
    private int iconStatus;
    private String voice;
    /** The test group the server put the user in ("A", "B", ...). */
    private String abGroup;
    /**
     * This is the only field that is neither a String nor a primitive, so it is carried as JSON
     * text instead of with a typed Parcel call. Null stays null through the round trip.
     */
    private List<GetPersonalDataOptionsBean> interest;

    /**
     * Gives fastjson and other callers a way to create an empty instance, since the only other
     * constructor takes a Parcel.
     */
    public UserView() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getOccupationId() {
        return occupationId;
    }

    public void setOccupationId(int occupationId) {
        this.occupationId = occupationId;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public int getEducationId() {
        return educationId;
    }

    public void setEducationId(int educationId) {
        this.educationId = educationId;
    }

    public String getAffective() {
        return affective;
    }

    public void setAffective(String affective) {
        this.affective = affective;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getIconStatus() {
        return iconStatus;
    }

    public void setIconStatus(int iconStatus) {
        this.iconStatus = iconStatus;
    }

    public String getAbGroup() {
        return abGroup;
    }

    public void setAbGroup(String abGroup) {
        this.abGroup = abGroup;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public List<GetPersonalDataOptionsBean> getInterest() {
        return interest;
    }

    public void setInterest(List<GetPersonalDataOptionsBean> interest) {
        this.interest = interest;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with the interest JSON
     * string. Parcel reads are positional, so any mismatch shifts every later field.
     */
    protected UserView(Parcel in) {
        userId = in.readString();
        mobileNo = in.readString();
        nickName = in.readString();
        sex = in.readInt();
        age = in.readInt();
        city = in.readString();
        sign = in.readString();
        occupation = in.readString();
        occupationId = in.readInt();
        education = in.readString();
        educationId = in.readInt();
        affective = in.readString();
        height = in.readInt();
        weight = in.readInt();
        vipLevel = in.readInt();
        userIcon = in.readString();
        iconStatus = in.readInt();
        voice = in.readString();
        abGroup = in.readString();
        // A null string means the writer had a null list. Checking for it avoids handing null to
        // parseArray and keeps null distinct from an empty list, which is written as "[]" and read
        // back as an empty list.
        String interestJson = in.readString();
        // For example, a list of two options is written as a JSON array of two objects. It is
        // parsed back into two new GetPersonalDataOptionsBean instances, not the sender's objects.
        interest = interestJson == null ? null : JSON.parseArray(interestJson, GetPersonalDataOptionsBean.class);
    }

    /**
     * Must mirror the Parcel constructor field for field. The interest string goes last, after
     * abGroup, on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(mobileNo);
        dest.writeString(nickName);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(city);
        dest.writeString(sign);
        dest.writeString(occupation);
        dest.writeInt(occupationId);
        dest.writeString(education);
        dest.writeInt(educationId);
        dest.writeString(affective);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeInt(vipLevel);
        dest.writeString(userIcon);
        dest.writeInt(iconStatus);
        dest.writeString(voice);
        dest.writeString(abGroup);
        // fastjson serializes the list as text. Only properties of the option bean that fastjson
        // can both write and read survive the trip.
        dest.writeString(interest == null ? null : JSON.toJSONString(interest));
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild a UserView. newArray serves parcelled arrays.
     */
    public static final Creator<UserView> CREATOR = new Creator<UserView>() {
        @Override
        public UserView createFromParcel(Parcel in) {
            return new UserView(in);
        }

        @Override
        public UserView[] newArray(int size) {
            return new UserView[size];
        }
    };
}
