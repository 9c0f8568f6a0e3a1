package com.prisanex.ccas.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One wallpaper category from the server's label list, made Parcelable so it can be passed to the
 * category screen.
 */
public class CategoryDTO implements Parcelable {
    public static final String TAG = "CategoryDTO";

    private String id;
    private String name;
    private String photoUrl;

    /**
     * Reads a server item, e.g. {"id":"5","name":"Nature","photoUrl":"http://..."}. A missing key
     * throws.
     */
    public static CategoryDTO parse(JSONObject category) throws Exception {
        CategoryDTO categoryDTO = new CategoryDTO();

        // getString also accepts a number, so "id":5 is read as "5".
        categoryDTO.id = category.getString("id");
        categoryDTO.name = category.getString("name");
        categoryDTO.photoUrl = category.getString("photoUrl");

        return categoryDTO;
    }

    /**
     * Required by Parcelable to rebuild instances on the receiving side.
     */
    public static final Creator<CategoryDTO> CREATOR = new Creator<CategoryDTO>() {
        @Override
        public CategoryDTO createFromParcel(Parcel source) {
            return new CategoryDTO(source);
        }

        @Override
        public CategoryDTO[] newArray(int size) {
            return new CategoryDTO[size];
        }
    };

    /**
     * Only parse and the parcel constructor create instances.
     */
    private CategoryDTO() {}

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private CategoryDTO(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.photoUrl = source.readString();
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads in this order, so a new field goes into both at the same
        // place.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.photoUrl);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
