/*
 * Parses the target of an ad interaction: a link URL, a deep link, and phone, mail and SMS
 * targets. Ad360CreativeEntity fills its interaction object from parseJsonObject here; every field
 * is a string read through JSONUtils.optString, and no field is required or checked against
 * another.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360InteractionObjectEntity {

    /**
     * The five fields are read independently; parsing does not choose among them, so deciding
     * which target to act on is left to the code reading the entity.
     */
    private String mUrl; // 链接地址
    private String mDeepLink; // DeepLink
    private String mPhone; // 唤起电话
    private String mMail; // 唤起邮箱
    private String mMsg; // 唤起短信

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        this.mDeepLink = deepLink;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getMail() {
        return mMail;
    }

    public void setMail(String mail) {
        this.mMail = mail;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    /**
     * Null for a null or empty array; otherwise the JSON-object elements in order, possibly none.
     */
    public static List<Ad360InteractionObjectEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360InteractionObjectEntity> mInteractionObjectEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mInteractionObjectEntityList = new ArrayList<Ad360InteractionObjectEntity>();
            Ad360InteractionObjectEntity mInteractionObjectEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mInteractionObjectEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mInteractionObjectEntity != null) {
                    mInteractionObjectEntityList.add(mInteractionObjectEntity);
                }
            }
        }
        return mInteractionObjectEntityList;
    }

    public static Ad360InteractionObjectEntity parseJsonObject(JSONObject jsonObject) {
        Ad360InteractionObjectEntity mInteractionObjectEntity = null;

        // Null input gives null, which is what Ad360CreativeEntity stores when
        // "interaction_object" is present but not an object.
        if (jsonObject != null) {
            mInteractionObjectEntity = new Ad360InteractionObjectEntity();
            // INTERACTION_OBJECT
            mInteractionObjectEntity.setUrl(JSONUtils.optString(jsonObject, "url"));
            mInteractionObjectEntity.setDeepLink(JSONUtils.optString(jsonObject, "deep_link"));
            mInteractionObjectEntity.setPhone(JSONUtils.optString(jsonObject, "phone"));
            mInteractionObjectEntity.setMail(JSONUtils.optString(jsonObject, "mail"));
            mInteractionObjectEntity.setMsg(JSONUtils.optString(jsonObject, "msg"));
        }
        return mInteractionObjectEntity;
    }
}
