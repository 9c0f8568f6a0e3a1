package com.zz.sdk.core.common.http;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * 手机唯一标识ID管理类MID和应用唯一ID管理类BID
 * <p>
 * 工具类, 主要负责标识号码的生成, 读取和存储
 */
public class IdentityManager {

    private String mBid;
    private String mMid;

    private static IdentityManager sInstance;

    private IdentityManager() {

    }

    public static IdentityManager getInstance() {
        if (sInstance == null) {
            synchronized (IdentityManager.class) {
                if (sInstance == null) {
                    sInstance = new IdentityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取应用ID, BID随机生成并单独内置文件存储, 保证在应用中该值唯一, 重新安装
     * 或清除数据该值也将会重置
     */
    public synchronized String getBid() {
        SC:
        for (int i = 0; TextUtils.isEmpty(mBid); i++) {
            switch (i) {
                case 0:
                    // 读取内置文件
                    mBid = InternalProp.getInstance().read(InternalProp.PROP_APP_BID);
                    break;
                case 1:
                    // 重新创建bid并将值存放在内部存储里
                    mBid = randomUUID();
                    InternalProp.getInstance().write(InternalProp.PROP_APP_BID, mBid);
                    break;
                default:
                    break SC;
            }
        }
        return mBid;
    }

    /**
     * 获取设备的MID号码, 智能初始化, 如果之前存在则直接获取存在的MID(分别在内置和外置文件获取,然后刷新回去);
     * 如果不存在,则生成一个新的
     */
    public static synchronized String getMid() {
        if (sInstance == null) {
            getInstance();
        }
        if (!TextUtils.isEmpty(sInstance.mMid)) {
            return sInstance.mMid;
        }
        for (int i = 0; TextUtils.isEmpty(sInstance.mMid); i++) {
            try {
                switch (i) {
                    case 0:
                        // 读取内置文件
                        sInstance.mMid = sInstance.readInternalMid();
                        break;
                    case 1:
                        // 尝试读取外置文件
                        sInstance.mMid = sInstance.readExternalMid();
                        break;
                    case 2:
                        // 读取老版本mid
                        sInstance.mMid = sInstance.getOldMid();
                        break;
                    case 3:
                        sInstance.mMid = sInstance.createMid();
                        break;
                    default:
                        return sInstance.mMid;
                }
            } catch (Throwable e) {
                LogUtils.e("DSP_UTILS", "", e);
            }
        }
        sInstance.writeInternalMid(sInstance.mMid);
        sInstance.writeExternalMid(sInstance.mMid);

        return sInstance.mMid;
    }

    // 读取内置文件
    private String readInternalMid() {
        return readMid(InternalProp.getInstance(), InternalProp.PROP_APP_MID);
    }

    // 将mid写入内置文件
    private void writeInternalMid(final String origMid) {
        writeMid(InternalProp.getInstance(), InternalProp.PROP_APP_MID, origMid);
    }

    // 依次读取各个外置文件, 直到读到有效的mid
    private String readExternalMid() {
        String originMid = null;
        for (int i = 0; TextUtils.isEmpty(originMid); i++) {
            switch (i) {
                case 0:
                    originMid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_META);
                    break;
                case 1:
                    originMid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_ANDROID);
                    break;
                case 2:
                    originMid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_CONFIG);
                    break;
                case 3:
                    originMid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_DATA);
                    break;
                default:
                    return originMid;
            }
        }
        return originMid;
    }

    // 将mid写入所有外置文件
    private void writeExternalMid(String origMid) {
        for (int i = 0; ; i++) {
            switch (i) {
                case 0:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_META, origMid);
                    break;
                case 1:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_ANDROID, origMid);
                    break;
                case 2:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_CONFIG, origMid);
                    break;
                case 3:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_DATA, origMid);
                    break;
                default:
                    return;
            }
        }
    }

    // 读取mid
    private String readMid(StringProp prop, String key) {
        String data = prop.read(key);
        data = deserializeMid(data);
        if (!verifyMid(data)) {
            data = null;
        }
        return data;
    }

    // 写入mid
    private void writeMid(StringProp prop, String key, String data) {
        data = serializeMid(data);
        if (!TextUtils.isEmpty(data)
                && !data.equals(prop.read(key))) {
            prop.write(key, data);
        }
    }

    /**
     * 获取老版本的MID
     *
     * @return 返回旧版本的MID, 原来有可能不存在
     */
    private String getOldMid() {
        String oldMid = null;
        try {
            // 从老版本数据库读取
            File localDb = getContext().getDatabasePath("Basis.db");
            if (localDb.exists() && localDb.isFile()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(localDb.getAbsolutePath(),
                        null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery(
                        "SELECT sql_value FROM setting_basis WHERE sql_key='DeviceDao.MID'",
                        null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        oldMid = cursor.getString(0);
                    }
                    cursor.close();
                }
                db.close();
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "[#]<MID>获取老版本MID失败[#]", e);
        }
        try {
            if (TextUtils.isEmpty(oldMid)) {
                // 从外置存储的老版本properties文件读取
                File sharedFolder = new File(Environment.getExternalStorageDirectory()
                        .getPath(), "/.android/.system/s_id_key2-MID.properties");
                if (sharedFolder.exists() && sharedFolder.isFile()) {
                    FileInputStream in = new FileInputStream(sharedFolder);
                    try {
                        Properties pp = new Properties();
                        pp.load(in);
                        oldMid = pp.getProperty("mid", null);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "[#]<MID>获取老版本MID失败[#]", e);
        }
        return oldMid;
    }

    // MID生成: "ssid" + 32位UUID
    private String createMid() {
        String ssid = "ssid";
        try {
            final String serialNumber = DeviceUtils.getIMSI(getContext());
            if (verifySerialNumber(serialNumber)) {
                return ssid + toUUID(serialNumber + Build.MODEL);
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "", e);
        }
        return ssid + randomUUID();
    }

    // 反序列化MID, 用于文件读取MID
    private String deserializeMid(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                data = new String(Base64.decode(data, Base64.NO_WRAP));
                MidInfo midInfo = MidInfo.parseJSONObject(data);
                if (midInfo != null
                        && IdentityManager.getCRC(midInfo.getData()) == midInfo
                        .getCode()) {
                    data = midInfo.getData();
                } else {
                    data = null;
                }
            } else {
                data = null;
            }
        } catch (Throwable e) {
            data = null;
            LogUtils.e("DSP_UTILS", "", e);
        }
        return data;
    }

    // 序列化MID, 用于文件写入MID
    private String serializeMid(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            MidInfo midInfo = new MidInfo();
            midInfo.setCode(getCRC(data));
            midInfo.setData(data);
            data = StringUtils.toString(MidInfo.produceJSONObject(midInfo));
            if (TextUtils.isEmpty(data)) {
                data = "";
            }
            data = new String(Base64.encodeToString(data.getBytes(),
                            Base64.NO_WRAP));
        } catch (Throwable e) {
            data = null;
            LogUtils.e("DSP_UTILS", "", e);
        }
        return data;
    }

    // 校验MID是否合法
    private boolean verifyMid(final String mid) {
        if (!TextUtils.isEmpty(mid)) {
            Pattern p = Pattern.compile("(ssid|uuid)[\\d\\w]{16,32}");
            Matcher m = p.matcher(mid);
            return m.matches();
        } else {
            return false;
        }
    }

    // 判断系列号是否合法
    private boolean verifySerialNumber(final String sn) {
        if (!TextUtils.isEmpty(sn)) {
            String serialNumber = null;
            Pattern p = Pattern.compile("");
            Matcher m = p.matcher(sn);
            while (m.find()) {
                if (serialNumber == null) {
                    serialNumber = m.group();
                } else if (!serialNumber.equals(m.group())) {
                    return true;
                }
            }
        }
        return false;
    }

    // 随机生成不带"-"的UUID
    public static String randomUUID() {
        return (UUID.randomUUID().toString().replaceAll("-", ""));
    }

    public static String toUUID(final String origin) throws Throwable {
        return (UUID.nameUUIDFromBytes(origin.getBytes()).toString()
                .replaceAll("-", ""));
    }

    public static long getCRC(final String data) throws Throwable {
        CRC32 crc = new CRC32();
        crc.update(data.getBytes("UTF-8"));
        return crc.getValue();
    }

    private static Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

}
