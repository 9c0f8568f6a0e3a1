/*
 * Holds one wallpaper's fields, fills them from a server JSON item in parse or through setters,
 * and carries them across screens by writing and reading a Parcel in a fixed order. parse never
 * sets action, so a parsed item starts at 0.
 */
package com.prisanex.ccas.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One wallpaper from the server's lists or the local my_paper table, made Parcelable so lists of
 * them can be passed to the browser screen.
 */
public class WallpaperDTO implements Parcelable {
    public static final String TAG = "WallpaperDTO";

    private String id;
    private String name;
    private String photoUrl;
    private String thumbUrl;
    /**
     * Points the wallpaper costs; 0 means free.
     */
    private int score;
    private long timestamp;
    /**
     * The my_paper flag: 0 normal, 1 waiting to be added on the server, 2 deleted.
     */
    private int action;

    /**
     * Reads a server item, e.g. {"id":"7","name":"Sea","photoUrl":..,"thumbUrl":..,"score":0,
     * "timestamp":1400000000000}. A missing key throws.
     */
    public static WallpaperDTO parse(JSONObject wallpaper) throws Exception {
        WallpaperDTO wallpaperDTO = new WallpaperDTO();

        // org.json's getString also accepts a number, so "id":7 becomes "7".
        wallpaperDTO.setId(wallpaper.getString("id"));
        wallpaperDTO.setName(wallpaper.getString("name"));
        wallpaperDTO.setPhotoUrl(wallpaper.getString("photoUrl"));
        wallpaperDTO.setThumbUrl(wallpaper.getString("thumbUrl"));
        // score has no setter, so only parse and the Parcel constructor give it a value; objects
        // built with the no-arg constructor keep 0, which reads as free.
        wallpaperDTO.score = wallpaper.getInt("score");
        wallpaperDTO.setTimestamp(wallpaper.getLong("timestamp"));

        return wallpaperDTO;
    }

    /**
     * Parcelable requires this public static field named CREATOR; the platform calls it to rebuild
     * instances from a Parcel.
     */
    public static final Creator<WallpaperDTO> CREATOR = new Creator<WallpaperDTO>() {
        @Override
        public WallpaperDTO createFromParcel(Parcel source) {
            return new WallpaperDTO(source);
        }

        @Override
        public WallpaperDTO[] newArray(int size) {
            return new WallpaperDTO[size];
        }
    };

    /**
     * Public, unlike the Parcel constructor, so callers can build an instance field by field
     * through the setters.
     */
    public WallpaperDTO() {}

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private WallpaperDTO(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.photoUrl = source.readString();
        this.thumbUrl = source.readString();
        this.score = source.readInt();
        this.timestamp = source.readLong();
        this.action = source.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class must be written here and read in the Parcel constructor at
        // the same position, or every later field is read from the wrong bytes.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.photoUrl);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.score);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.action);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getScore() {
        return score;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
