/*
 * Holds one app-update record parsed from a server JSON object and can be passed between Android
 * components as a Parcelable. parse fills every field from a fixed JSON key except path, which
 * only a setter or the Parcel constructor can set. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.prisanex.ccas.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VersionDTO implements Parcelable  {
    public static final String TAG = "VersionDTO";

    private String versionName;
    private int versionCode;
    private String description;
    private String url;
    private String MD5;



    private int action;
    private String path;

    /**
     * Uses getString and getInt, so a missing or wrongly typed key throws and no partial object is
     * returned; the JSON keys differ from the field names, for example "updateType" fills action
     * and "downUrl" fills url.
     */
    public static VersionDTO parse(JSONObject wallpaper) throws Exception{
        VersionDTO wallpaperDTO = new VersionDTO();

        wallpaperDTO.setVersionName(wallpaper.getString("version"));
        wallpaperDTO.setVersionCode(wallpaper.getInt("versionCode"));
        wallpaperDTO.setDescription(wallpaper.getString("updateInfo"));
        wallpaperDTO.setUrl(wallpaper.getString("downUrl"));
        wallpaperDTO.setMD5(wallpaper.getString("md5"));
        wallpaperDTO.setAction(wallpaper.getInt("updateType"));

        return wallpaperDTO;
    }

    public static final Creator<VersionDTO> CREATOR = new Creator<VersionDTO>() {
        @Override
        public VersionDTO createFromParcel(Parcel source) {
            return new VersionDTO(source);
        }

        @Override
        public VersionDTO[] newArray(int size) {
            return new VersionDTO[size];
        }
    };

    public VersionDTO(){}

    /**
     * Read order must match writeToParcel field for field; adding a field means changing both
     * places together, or later values are read into the wrong fields.
     */
    private VersionDTO (Parcel source) {
        this.versionName = source.readString();
        this.versionCode = source.readInt();
        this.description = source.readString();
        this.url = source.readString();
        this.MD5 = source.readString();
        this.action = source.readInt();
        this.path = source.readString();
    }

    @Override
    public int describeContents() {
        // No flags are reported, since the written fields are strings and ints only.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.MD5);
        dest.writeInt(this.action);
        // path is written last even though parse never sets it, so it travels as null unless
        // setPath was called.
        dest.writeString(this.path);
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
