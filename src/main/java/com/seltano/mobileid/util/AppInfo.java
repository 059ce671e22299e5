/*
 * Holds app and user values and passes them between Android components as a Parcelable, with
 * Lombok @Data generating accessors, equals, hashCode and toString. writeToParcel and the Parcel
 * constructor handle the same eleven fields in the same order with matching types. Adding,
 * removing or reordering a field must change both of them together, or later values are read into
 * the wrong fields.
 */
package com.seltano.mobileid.util;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class AppInfo implements Parcelable {
    public String gubun;
    public String name;
    public String uid;
    public String deptCode;
    public String balance;
    public String deviceId;
    public int refreshTime;
    public String save_flag; //N Y
    public String save_info; //저장된 정보 Y 일경우 리턴
    public String save_gubun; //저장구분값
    public String save_number; //저장 핸드폰번호


    public AppInfo() {
        super();
    }

    /**
     * Must mirror writeToParcel exactly; for example, refreshTime is the seventh value and is read
     * with readInt after six readString calls.
     */
    protected AppInfo(Parcel in) {
        gubun = in.readString();
        name = in.readString();
        uid = in.readString();
        deptCode = in.readString();
        balance = in.readString();
        deviceId = in.readString();
        refreshTime = in.readInt();
        save_flag = in.readString();
        save_info = in.readString();
        save_gubun = in.readString();
        save_number = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, so no file descriptors are declared in the flattened content.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gubun);
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(deptCode);
        dest.writeString(balance);
        dest.writeString(deviceId);
        // Written as an int between strings, so its position and type must match the readInt in
        // the constructor.
        dest.writeInt(refreshTime);
        dest.writeString(save_flag);
        dest.writeString(save_info);
        dest.writeString(save_gubun);
        dest.writeString(save_number);

    }
}
