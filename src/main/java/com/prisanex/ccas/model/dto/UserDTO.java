package com.prisanex.ccas.model.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user: a guest (type 0) or an account from the server's qtUserBean. It is saved as
 * the JSON of toJsonString, which parse reads back.
 */
public class UserDTO {
    public static final String TAG = "UserDTO";

    /**
     * 0 guest, 1 phone, 2 QQ, 3 WeChat, 4 Weibo.
     */
    private int type;
    /**
     * The uid sent to the server; local data is kept per uuid.
     */
    private String uuid;
    /**
     * The id shown to the user.
     */
    private String userId;
    private String nickname;
    private String photoUrl;
    private String phoneNum;
    private String secretId;
    private String secretKey;

    /**
     * Reads a qtUserBean or a toJsonString result. uuid, type, userId, nickname and photoUrl are
     * required; phoneNum, secretId and secretKey may be absent (null).
     */
    public static UserDTO parse(JSONObject user) throws Exception {
        UserDTO userDTO = new UserDTO();

        // Required keys throw JSONException when missing, and no partial user is returned.
        userDTO.setUuid(user.getString("uuid"));
        // getInt also accepts a numeric string such as "1".
        userDTO.setType(user.getInt("type"));
        userDTO.setUserId(user.getString("userId"));
        userDTO.setNickname(user.getString("nickname"));
        userDTO.setPhotoUrl(user.getString("photoUrl"));
        // With a null fallback, an absent key stays null and is not turned into an empty string.
        userDTO.setPhoneNum(user.optString("phoneNum", null));
        userDTO.setSecretId(user.optString("secretId", null));
        userDTO.setSecretKey(user.optString("secretKey", null));

        return userDTO;
    }

    /**
     * Writes the fields under the names parse reads; null fields are left out.
     */
    public String toJsonString() throws JSONException {
        JSONObject user = new JSONObject();

        // A null uuid, userId, nickname or photoUrl would be left out as well, and parse would
        // then throw on the saved JSON.
        user.put("uuid", uuid);
        user.put("type", type);
        user.put("userId", userId);
        user.put("nickname", nickname);
        user.put("photoUrl", photoUrl);
        user.put("phoneNum", phoneNum);
        user.put("secretId", secretId);
        user.put("secretKey", secretKey);

        return user.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * phoneNum, secretId and secretKey have no getters; they leave the object only through
     * toJsonString.
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
