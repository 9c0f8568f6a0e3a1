/*
 * Produces a device ID that is meant to stay the same over time. It is cached in memory, in
 * Settings.System, and in three properties files on external storage. getMID reads these stores in
 * a fixed order and takes the first non-empty value. When every store is empty, createMID derives
 * a value from the Android ID, the IMEI and the Wi-Fi MAC, or from a random UUID, and writes it to
 * the stores. checkMIDSD_MOUNTED later rewrites any store that is empty or holds a different
 * value. One ContentResolver and the MAC address are read once, then kept in static fields.
 */
package com.prisanex.ccas.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.UUID;

/**
 * Device's Unique ID.
 */
public class DeviceIDFactory { 

	protected static final String PREFS_FILE = "s_id.xml";  
	protected static final String PREFS_DEVICE_ID = "s_id_key2";
	

    /**
     * Filled from the first non-null Context passed to getContentResolver, then reused for every
     * later Settings call.
     */
    private static ContentResolver resolver=null;
	/**
	 *  Builds the seed for the uuid16 value.
	 * @param context
	 * @return
	 */
	private static String getUUID16Seed(Context context){
		// A null Android ID or IMEI is still concatenated below, as the text "null".
		String androidSecureId = getSecureString(context, ANDROID_ID);
		String deviceID = SystemUtils.getDeviceIMEI();
		String macSeed = getMAC(context);
		String seed = null;
		// A seed exists only when a MAC of at least 12 characters is known. Otherwise this returns
		// null, and createUUID16 falls back to a random UUID.
		if(macSeed!=null){
			if(macSeed.length()>=12){//12个数
				seed = androidSecureId +	deviceID + macSeed;
			}
		}
		return seed;
	}
	

	/**
	 * The properties key under which the ID is stored in each file on external storage.
	 */
	private static final String  ZZ_ERROR_TAG="mid";
	private static final String SDKMID_NAME = "MID.properties";
	private static final String SDKMID_TAG = "ssid";
	private static final String MID_PATH_TF_ZZ = "/temp";
	private static final String MID_PATH_TF_SYS = "/system";
	
	/**
	 * Combined with PREFS_DEVICE_ID and SDKMID_NAME, this names the file
	 * "s_id_key2-MID.properties" in this folder.
	 */
	private static final String ANDROID_SD_SYSTEM_PATH = "/.android/.system";

	/**
	 * Writes the ID to external-root/path/fileName under ZZ_ERROR_TAG. It does nothing when
	 * external storage is not mounted.
	 */
	private static void saveUUID(String path,final String uuid,final String fileName){ 
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String U64File =
					Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + path
					+ File.separator + fileName;
			savePropertiesValue(U64File, ZZ_ERROR_TAG,  uuid);
		}
	} 

	/**
	 * Returns "" when storage is not mounted or nothing is stored. fileName is appended to the
	 * external storage root with no separator, so callers pass it with a leading "/".
	 */
	public static String getUUIDFrom_TF_File(String fileName){ 
		String tf_uuid = "";
		if(!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))){
		} else { 
			String U64File = Environment.getExternalStorageDirectory().getAbsolutePath()+fileName;
			File file = new File(U64File); 
			// A "MID.bin" file in the same folder takes precedence. Its content is moved into the
			// properties file.
			File oldFile = new File(file.getParentFile().getAbsoluteFile(), "MID.bin");
			if (oldFile.exists()) {
				StringBuffer sb = new StringBuffer();
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(oldFile));
					while (br.ready()) {
						// readLine drops the line breaks, so a multi-line file becomes one joined
						// string.
						sb.append(br.readLine());
					}
				} catch (Exception e) {
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The file is deleted even when reading failed. In that case sb stays empty and
				// nothing is migrated.
				oldFile.delete();
				if (sb.length() > 0) {
					tf_uuid = sb.toString();
					savePropertiesValue(U64File, ZZ_ERROR_TAG,  tf_uuid);
				}
			} else {
				tf_uuid =  getPropertiesValue(U64File,ZZ_ERROR_TAG);

			}
		} 
		return tf_uuid;
	}
	


	/**
	 * Returns the 16-character value already stored under UUID16_TAG if there is one. Otherwise it
	 * computes a new value and stores it.
	 */
	private static String createUUID16(Context context){
		String UUID16 = getSystemString(context,UUID16_TAG);
		if(UUID16==null||UUID16.length()==0){ 
			String uuid_seed = getUUID16Seed(context);
			String uuid = null;
			try {
				if(uuid_seed!=null){
					if(uuid_seed.length()>0){
						byte[] seed=uuid_seed.getBytes("UTF-8");
						// nameUUIDFromBytes hashes the bytes, so the same seed always gives the
						// same UUID.
						uuid = UUID.nameUUIDFromBytes(seed).toString();
					}
				}
			} catch (UnsupportedEncodingException e) { 
			}
			if(uuid==null){
				uuid = UUID.randomUUID().toString();
			}
			if(uuid!=null){
				// Example: "123e4567-e89b-12d3-a456-426614174000" loses its hyphens and becomes 32
				// hex characters. Its first 8 plus last 8 give "123e456714174000".
				uuid = uuid.replace("-", ""); 
				int maxLength = uuid.length();
				if(maxLength>8){
					UUID16 = uuid.substring(0, 8) + 
							uuid.substring(maxLength-8, maxLength);
					putSystemString(context, UUID16_TAG, UUID16);
				} 
			}	
		} 
		return UUID16; 
	}
 

	private static final String UUID16_TAG  = "_$$S_UUID16_$$_";
	/**
	 * The Settings.System key that holds the finished MID, which is "ssid" followed by the UUID16.
	 */
	private static final String strIdName = "_$$S_UUID$$__";//ID标识，如果存在直接返回
 

	/**
	 * Caches the MID for the life of the process. Once set, getMID returns it without touching any
	 * store.
	 */
	private static String myMid = null;
	private static String createMID(Context context) {
		// The result is always 20 characters: "ssid" plus the 16 characters from createUUID16, or
		// just "ssid" plus "null" if no UUID16 was produced.
		String mid = SDKMID_TAG + createUUID16(context);
		return mid;
	}
	
	/**
	 * This will get mid
	 * 
	 * @return Mid
	 */
	protected static String getMID(Context context){
		if (myMid == null || myMid.length() == 0) {
			String mid = null;
			mid = getSystemString(context, strIdName);
			if (mid != null && mid.length() > 0) {
				myMid = mid;
			} else {
				if(mid!=null&&mid.length()>0){
					myMid = mid;
					putSystemString(context, strIdName, myMid);
				}
				else {
					//				2、如果没有，则到/system/xx目录下查找
					mid = getUUIDFrom_TF_File(MID_PATH_TF_SYS + File.separator + SDKMID_NAME);
					if (mid != null && mid.length() > 0) {
						myMid = mid;
						putSystemString(context, strIdName, myMid);
					}
					else {
						//						3、如果/system/下没有，则到/temp目录下查找
						mid = getUUIDFrom_TF_File(MID_PATH_TF_ZZ + File.separator + SDKMID_NAME);
						if (mid != null && mid.length() > 0) {
							myMid = mid;
							// A hit in /temp rewrites only the /system file. Settings.System is
							// not updated here.
							saveUUID(MID_PATH_TF_SYS, myMid, SDKMID_NAME);
						}
						else {
							//						4、如果/temp/下没有，则到/.android/.system/下查找
							mid = getUUIDFrom_TF_File(ANDROID_SD_SYSTEM_PATH + 
									File.separator+PREFS_DEVICE_ID + "-"+SDKMID_NAME);
							if (mid != null && mid.length() > 0) {
								myMid = mid;
								putSystemString(context, strIdName, myMid);
								saveUUID(MID_PATH_TF_SYS, myMid, SDKMID_NAME);
								saveUUID(MID_PATH_TF_ZZ, myMid, SDKMID_NAME);
							} 
							//							5、如果/.android/.system/下没有，则生成
							else {
								// Only this branch writes to every store, so a new ID survives
								// loss of any single store.
								myMid = createMID(context); 
								putSystemString(context, strIdName, myMid);
								saveUUID(MID_PATH_TF_SYS, myMid, SDKMID_NAME);
								saveUUID(MID_PATH_TF_ZZ, myMid, SDKMID_NAME);
								saveUUID(ANDROID_SD_SYSTEM_PATH, myMid, PREFS_DEVICE_ID + "-"+SDKMID_NAME);
							}
						}
					} 
				}
			} 
		}
		return myMid;
	}
	/**
	 * Calls getMID first, so an ID always exists. Then each store that is empty or differs from
	 * that ID is overwritten.
	 */
	public void checkMIDSD_MOUNTED(Context context){
		String mid_path = MID_PATH_TF_SYS + File.separator + SDKMID_NAME;
		String myMid = getMID(context);//传递进来时已经是存在的
		String mid = getSystemString(context, strIdName);
		if(mid==null||mid.length()==0){
			putSystemString(context, strIdName, myMid);
		}
			
		mid = getUUIDFrom_TF_File(mid_path);
		if(mid==null||mid.length()==0||!mid.equals(myMid)){
			saveUUID(MID_PATH_TF_SYS, myMid, SDKMID_NAME);
		} 
		mid_path = MID_PATH_TF_ZZ+ File.separator+SDKMID_NAME;
		mid = getUUIDFrom_TF_File(mid_path);
		if(mid==null||mid.length()==0||!mid.equals(myMid)){
			saveUUID(MID_PATH_TF_ZZ, myMid, SDKMID_NAME);
		}
		mid_path = ANDROID_SD_SYSTEM_PATH+ File.separator + 
				PREFS_DEVICE_ID + "-"+SDKMID_NAME;
		mid = getUUIDFrom_TF_File(mid_path);
		if(mid==null||mid.length()==0||!mid.equals(myMid)){
			saveUUID(ANDROID_SD_SYSTEM_PATH, myMid, 
					PREFS_DEVICE_ID + "-"+SDKMID_NAME);
		} 
	}	
	
	/**
	 * @param path  XXXXX/xx.prop
	 * @param value
	 * @return
	 */
	private static boolean savePropertiesValue(String path, String key,
			String value) {
		  // Creates the parent folders and the file if they are missing. The write is attempted
		  // only if the file exists afterwards.
		  File file = new File(path);
		  boolean flag = false;
		  if(!file.getParentFile().exists()){
			  file.getParentFile().mkdirs();
		  }
		  if(file.getParentFile().exists()){
			  if(!file.exists()){
				  try {
					flag = file.createNewFile();
				} catch (IOException e) {
				  	e.printStackTrace();
				}
			  }else{
				  flag = true;
			  }
			  
		  }
		  if(flag){
	    	  FileInputStream fis = null;
	    	  FileOutputStream fos = null;  
	        try {  
	            fis = new FileInputStream(file);  
	            // 建立一个属性文件对象[Properties]  
	            Properties properties = new Properties();  
	            // 加载属性列表  
	            properties.load(fis);  
	            properties.setProperty(key, value);
	            fos = new FileOutputStream(file);
 	            // The key is also written as the file's comment header.
 	            properties.store(fos, key);  
	            
	        } catch (Exception e) {  
			    // Any load or store failure makes the method return false.
			    flag = false;
	        } finally {  
	            if (fis != null) {  
	                try {  
	                    fis.close();  
	                } catch (IOException e) {  
	                 	e.printStackTrace();
	                }                
	            }
	            if (fos != null) {  
	                try {  
	                	fos.close();  
	                } catch (IOException e) {  
	                	e.printStackTrace();
	                }                
	            }
	        }    
	        return flag;
		  }
          return flag;  
		 
	}

	/**
	 * This will get value from properties[key]
	 * 
	 * @param path
	 * @param KEY: mid

	 */
	private static String getPropertiesValue(String path, String KEY) {
		  String rValue = "";
		  File file = new File(path);
		  if(!file.exists()){
	    	  return "";  
		  }
	      FileInputStream fis = null;
	      try {  
	          fis = new FileInputStream(file);  
	          // 建立一个属性文件对象[Properties]  
	          Properties properties = new Properties();  
	          properties.load(fis);  
	          if(properties.containsKey(KEY)){  
	        	  rValue = properties.getProperty(KEY);
 	          }
		  } catch (Exception e) {
		   
		  } finally {  
			   if (fis != null) {  
			         try {  
			             fis.close();  
			         } catch (IOException e) {  
				      	e.printStackTrace();
			         } 
			   }
		  }
		  return rValue;  
	} 
	


    private static final String ANDROID_ID = "android_id";
	/*
     * Device's mac addres.
     */
    private static String mac = null;

    /** Get a Settings.Secure value, e.g. android_id */
    private static String getSecureString(Context context, String string) {
        return getSecureString(context, string, null);
    }
 
    /**
     * Returns defaultValue for a null context, a missing setting, or any exception from the
     * resolver.
     */
    private static String getSecureString(Context context, String string, String defaultValue) {
        String value = defaultValue;
        if (context != null) {
            ContentResolver resolver = getContentResolver(context);
            try {
                value = Settings.Secure.getString(resolver, string);
                if (value == null) {
                    value = defaultValue;
                }
            } catch (Exception e) {
            }
        }
        return value;
    } 
 
    private static ContentResolver getContentResolver(Context context) {
        if (resolver == null && context != null) {
            resolver = context.getContentResolver();
        }
        return resolver;
    }
 
    /**
     * Once a non-null MAC has been read it is never re-read. A null result is retried on the next
     * call.
     */
    private static String getMAC(Context context) {
        if (mac == null) { 
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        }
 
        return mac;
    }

    /**
     * Returns true only if Settings.System accepted the write. Exceptions are swallowed and give
     * false.
     */
    private static boolean putSystemString(Context context, String key, String value) {
        boolean flg = false;
        if (context != null) {
            ContentResolver resolver = getContentResolver(context);
            try {
                flg = Settings.System.putString(resolver, key, value);
            } catch (Exception e) {
            }
        }
        return flg;
    }
 
    private static String getSystemString(Context context, String key) {
        return getSystemString(context, key, null);
    }
 
    private static String getSystemString(Context context, String key, String defaultValue) {
        String value = defaultValue;
        if (context != null) {
            ContentResolver resolver = getContentResolver(context);
            try {
                value = Settings.System.getString(resolver, key);
                if (value == null) {
                    value = defaultValue;
                }
            } catch (Exception e) {
            }
        }
        return value;
    }
}
