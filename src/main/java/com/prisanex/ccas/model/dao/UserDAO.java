/*
 * Manages the signed-in user by keeping the current UserDTO in memory and in CacheDAO, and wraps
 * the account endpoints. The cached record is a wrapper holding the user JSON and an isEncrypted
 * flag. When it is encrypted, the key is derived from a device id that is generated once and then
 * cached, so later runs use the same key. When no usable record exists, getUser and logout create
 * a temporary user whose uuid also becomes the temp id. Account calls return parsed UserDTOs, and
 * most of them treat a non-zero code in the reply data as failure.
 */
package com.prisanex.ccas.model.dao;

import android.content.Context;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.Config;
import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.model.exception.CodeErrorException;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.StringUtils;
import com.prisanex.ccas.util.SystemUtils;

import org.json.JSONObject;

public class UserDAO extends BaseDAO
{
	public static final String TAG = "UserDAO";
	
	private static UserDAO instance = null;
	
	private Context mContext;
	
	/**
	 * This in-memory copy is set only after saveUser writes successfully. getUser returns it
	 * first, before touching the cache.
	 */
	private UserDTO user;
	
	public static synchronized UserDAO getInstance()
	{
		if(instance == null)
			instance = new UserDAO();
		return instance;
	}

	private UserDAO()
	{
		mContext = AppContext.getContext(); 
	}
	
	/**
	 * The id is cached on first use because it feeds the AES key. If a different id were produced
	 * later, stored encrypted data could not be decrypted, and getUser would replace it with a
	 * temp user.
	 */
	private String getDeviceId()
	{
		String deviceId = CacheDAO.getString("UserDAO.DEVICE_ID", null);
		if(deviceId == null)
		{
			deviceId = SystemUtils.getDeviceId();
			CacheDAO.saveString("UserDAO.DEVICE_ID", deviceId);
		}
		return deviceId;
	}
	
	public UserDTO getUser()
	{
		if(user != null)
			return user;
		
		// Any failure from here on, such as a missing key, bad JSON or a failed decryption, is
		// logged. Control then falls through to creating a new temporary user, which overwrites
		// the stored record.
		String userWrapperStr = CacheDAO.getString("UserDAO.USER_INFO", null);
		if(userWrapperStr != null)
		{
			try
			{
				JSONObject userWrapper = new JSONObject(userWrapperStr);
				String userStr = userWrapper.getString("user");
				boolean isEncrypted = userWrapper.getBoolean("isEncrypted");
				
				if(isEncrypted)
				{
					// The key is the StringUtils.encryptByMD5 result of the cached device id, the
					// same derivation saveUser uses to encrypt.
					String aesKey = StringUtils.encryptByMD5(getDeviceId());
					userStr = StringUtils.decryptByAES(userStr, aesKey);
				}
				JSONObject userJson = new JSONObject(userStr);
				
				UserDTO user = UserDTO.parse(userJson);
				return user;
			}
			catch(Exception e)
			{ LOG.error(TAG, "Get User Failed!", e); }
		}
			
		UserDTO tempUser = this.createTempUser();
		this.saveUser(tempUser);

		return tempUser;
	}
	
	/**
	 * Writes the wrapper that getUser reads, trying encryption first. If encryption fails, the
	 * plain JSON is stored with isEncrypted false. If even serialising fails, nothing is written
	 * and the in-memory user is cleared.
	 */
	public void saveUser(UserDTO user)
	{
		boolean isEncrypted = false;
		String userStr = null;
		
		try
		{
			String aesKey = StringUtils.encryptByMD5(getDeviceId());
			userStr = user.toJsonString(); 
			userStr = StringUtils.encryptByAES(userStr, aesKey);
			isEncrypted = true;
		}
		catch(Exception e)
		{
			LOG.error(TAG, "Save User Failed!", e);
			try
			{
				userStr = user.toJsonString();
			}
			catch(Exception e2)
			{
				LOG.error(TAG, "Save User Failed!", e2);
				this.user = null;
				return;
			}
		}
		
		try
		{
			JSONObject save = new JSONObject();
			save.put("isEncrypted", isEncrypted);
			save.put("user", userStr);
			
			CacheDAO.saveString("UserDAO.USER_INFO", save.toString());
			// Only a completed write updates the in-memory user, so the field never holds a user
			// that was not stored.
			this.user = user;
		}
		catch(Exception e)
		{ 
			LOG.error(TAG, "Save User Failed!", e);
			this.user = null;
		}
	}

	public String getTempId()
	{
		String tempId = CacheDAO.getString("UserDAO.TEMP_ID", "");
		return tempId;
	}
	
	public void saveTempId(String tempId)
	{
		CacheDAO.saveString("UserDAO.TEMP_ID", tempId);
	}
	
	/**
	 * Builds a guest user with type 0, a fresh random uuid, the localized temporary nickname,
	 * empty ids and null secrets. The uuid is recorded via saveTempId so that getTempId returns it
	 * later. This method does not save the user itself.
	 */
	private UserDTO createTempUser()
	{
		String uuid = StringUtils.randomUUID();
		UserDTO user = new UserDTO();
    	user.setType(0);
    	user.setUuid(uuid);
    	user.setUserId("");
    	user.setNickname(mContext.getString(R.string.temp_user_nickname));
    	user.setPhotoUrl("");
    	user.setPhoneNum("");
    	user.setSecretId(null);
    	user.setSecretKey(null);

    	this.saveTempId(uuid);
    	
    	return user;
	}

	/**
	 * Replaces the stored user with a new temporary one, which also generates a new temp id.
	 */
	public void logout()
	{
		UserDTO user = this.createTempUser();
		this.saveUser(user);
	}
	
	public String fetchVerifyCode(String phoneNum, String action) throws Exception
	{
		JSONObject request = new JSONObject();
		request.put("phoneNum", phoneNum);
		request.put("action", action);

		String url = Config.getServerUrl() + "/qtuser/api/v1/getCheckCode";
		// Uses the strict request, so a statusCode other than 200 also fails here. The data string
		// is returned as is, without a code check.
		String verifyCode = executeStrictPostRequest(url, request);
		return verifyCode;
	}
	
	public UserDTO loginPhone(String username, String password)	throws Exception
	{
    	JSONObject request = new JSONObject();
    	request.put("phoneNum", username);
    	// The password passes through StringUtils.encryptByMD5 before sending, as in register,
    	// forgetPwd and modifyPwd, so the server receives that form rather than the raw text.
    	request.put("password", StringUtils.encryptByMD5(password));
    	
    	String url = Config.getServerUrl() + "/qtuser/api/v1/login";
    	String responseStr = executePostRequest(url, request);
    	
    	JSONObject response = new JSONObject(responseStr);
    	int code = response.getInt("code");
    	// Failure has two layers. BaseDAO throws when success is false, and here a code other than
    	// 0 inside the data becomes CodeErrorException.
    	if(code != 0)
    	{
    		CodeErrorException ex = new CodeErrorException(code);
    		throw ex;
    	}

    	JSONObject userJson = response.getJSONObject("qtUserBean");
    	UserDTO user = UserDTO.parse(userJson);
		return user;
	}

	public UserDTO loginThirdParty(String uuid, String nickname, String photoUrl, int type)	throws Exception
	{
    	JSONObject request = new JSONObject();
    	request.put("openId", uuid);
    	request.put("nickName", nickname);
    	request.put("headImg", photoUrl);
    	request.put("loginType", type);
    	request.put("machineType", SystemUtils.getDeviceModel());
    	request.put("pVersion", SystemUtils.getAppVersionName());
    	request.put("channelCode", SystemUtils.getChannelId());
    	request.put("subChannelCode", SystemUtils.getSubChannelId());
    	request.put("mid", SystemUtils.getDeviceMID());
    	
    	String url = Config.getServerUrl() + "/qtuser/api/v1/otherLogin";
    	String responseStr = executePostRequest(url, request);
    	
    	JSONObject response = new JSONObject(responseStr);
    	int code = response.getInt("code");
    	if(code != 0)
    	{
    		CodeErrorException ex = new CodeErrorException(code);
    		throw ex;
    	}
    	
    	JSONObject userJson = response.getJSONObject("qtUserBean");
    	UserDTO user = UserDTO.parse(userJson);
		return user;
	}
	
	public UserDTO register(String phoneNum, String password, String verifyCode)	throws Exception
	{
    	JSONObject request = new JSONObject();
    	request.put("phoneNum", phoneNum);
    	request.put("password", StringUtils.encryptByMD5(password));
    	request.put("checkCode", verifyCode);
    	// Registration always sends loginType 1, unlike loginThirdParty, where the caller chooses
    	// the type.
    	request.put("loginType", 1);
    	request.put("machineType", SystemUtils.getDeviceModel());
    	request.put("pVersion", SystemUtils.getAppVersionName());
    	request.put("channelCode", SystemUtils.getChannelId());
    	request.put("subChannelCode", SystemUtils.getSubChannelId());
    	request.put("mid", SystemUtils.getDeviceMID());
    	
    	String url = Config.getServerUrl() + "/qtuser/api/v1/phoneRegister";
    	String responseStr = executePostRequest(url, request);
    	
    	JSONObject response = new JSONObject(responseStr);
    	int code = response.getInt("code");
    	if(code != 0)
    	{
    		CodeErrorException ex = new CodeErrorException(code);
    		throw ex;
    	}
    	
    	JSONObject userJson = response.getJSONObject("qtUserBean");
    	UserDTO user = UserDTO.parse(userJson);
    	return user;
	}

	public UserDTO forgetPwd(String username, String password, String verifyCode)	throws Exception
	{
    	JSONObject request = new JSONObject();
    	request.put("phoneNum", username);
    	request.put("password", StringUtils.encryptByMD5(password));
    	request.put("checkCode", verifyCode);
    	
    	String url = Config.getServerUrl() + "/qtuser/api/v1/findPwd";
    	String responseStr = executePostRequest(url, request);
    	
    	JSONObject response = new JSONObject(responseStr);
    	int code = response.getInt("code");
    	if(code != 0)
    	{
    		CodeErrorException ex = new CodeErrorException(code);
    		throw ex;
    	}
    	
    	JSONObject userJson = response.getJSONObject("qtUserBean");
    	UserDTO user = UserDTO.parse(userJson);
    	return user;
	}

	public void modifyPwd(String uuid, String oldPwd, String newPwd)	throws Exception
	{
    	JSONObject request = new JSONObject();
    	request.put("uid", uuid);
    	request.put("oldPwd", StringUtils.encryptByMD5(oldPwd));
    	request.put("password", StringUtils.encryptByMD5(newPwd));
    	
    	String url = Config.getServerUrl() + "/qtuser/api/v1/modifyPwd";
    	String responseStr = executePostRequest(url, request);
    	
    	JSONObject response = new JSONObject(responseStr);
    	int code = response.getInt("code");
    	if(code != 0)
    	{
    		CodeErrorException ex = new CodeErrorException(code);
    		throw ex;
    	}
	}
	
	public void modifyInfo(String uuid, String nickname) throws Exception
	{
		JSONObject request = new JSONObject();
		request.put("uid", uuid);
		request.put("nickName", nickname);
		
		String url = Config.getServerUrl() + "/qtuser/api/v1/modifyUser";
		// The reply data is ignored; only an exception signals failure.
		executePostRequest(url, request);
	}

	public UserDTO bindAccount(String uuid, String tempid, String secretId, String secretKey)	throws Exception
	{
    	JSONObject request = new JSONObject();
    	request.put("uid", uuid);
    	request.put("tempId", tempid);
    	request.put("secretId", secretId);
    	request.put("secretKey", secretKey);
    	
    	String url = Config.getServerUrl() + "/qtuser/api/v1/bindIntegral";
    	String responseStr = executePostRequest(url, request);
    	
    	JSONObject response = new JSONObject(responseStr);
    	// Unlike the login calls, no code is checked here. The data must still contain qtUserBean,
    	// or getJSONObject throws.
    	JSONObject userJson = response.getJSONObject("qtUserBean");
    	UserDTO user = UserDTO.parse(userJson);
    	return user;
	}

	public int getMyScore(String uuid)
	{
		// Scores are stored per uuid by appending it to the key, and an unknown uuid reads as 0.
		int score = CacheDAO.getInt("UserDAO.SCORE." + uuid, 0);
		return score;
	}

	public void saveMyScore(String uuid, int score)
	{
		CacheDAO.saveInt("UserDAO.SCORE." + uuid, score);
	}
}
