/*
 * Sends a JSON POST through HttpExecutor and unwraps the server's envelope, for DAO subclasses to
 * share. When Config.LOG_ENABLE is on, both helpers log the calling method, URL, request and
 * reply. Each throws RequestFailedException with the server's message when success is false, and
 * otherwise returns the data field as a string. The strict variant first requires a statusCode of
 * 200.
 */
package com.prisanex.ccas.model.dao;

import com.prisanex.ccas.Config;
import com.prisanex.ccas.model.exception.CodeErrorException;
import com.prisanex.ccas.model.exception.RequestFailedException;
import com.prisanex.ccas.util.HttpExecutor;
import com.prisanex.ccas.util.LOG;

import org.json.JSONObject;

/**
 * Base Data Access Object
 */
public abstract class BaseDAO
{
	/**
	 * Returns the envelope's data field as a string. If the success, message or data key is
	 * missing, org.json throws JSONException, which reaches the caller.
	 */
	protected String executePostRequest(String url, JSONObject request)
			throws Exception
	{
		StackTraceElement stack = null;
		if(Config.LOG_ENABLE)
		{
			// Frame 1 is the DAO method that called this helper, so the logs name the API call
			// rather than this method.
			stack = new Exception().getStackTrace()[1];
			LOG.debug("HTTP", "Method = " + stack.getMethodName());
			LOG.debug("HTTP", "URL = " + url);
			LOG.debug("HTTP", "Request = " + request.toString());
		}
		
		JSONObject response = HttpExecutor.executeJsonPostRequest(url, request);
		
		if(Config.LOG_ENABLE)
		{
			LOG.debug("HTTP", "Method = " + stack.getMethodName());
			LOG.debug("HTTP", "Result = " + response.toString());
		}
		
		boolean success = response.getBoolean("success");
		if(!success)
		{
			String message = response.getString("message");
			throw new RequestFailedException(message);
		}

		String data = response.getString("data");
		return data;
	}

	protected String executeStrictPostRequest(String url, JSONObject request)
		throws Exception
	{
		StackTraceElement stack = null;
		if(Config.LOG_ENABLE)
		{
			stack = new Exception().getStackTrace()[1];
			LOG.debug("HTTP", "Method = " + stack.getMethodName());
			LOG.debug("HTTP", "URL = " + url);
			LOG.debug("HTTP", "Request = " + request.toString());
		}
		
		JSONObject response = HttpExecutor.executeJsonPostRequest(url, request);
		
		if(Config.LOG_ENABLE)
		{
			LOG.debug("HTTP", "Method = " + stack.getMethodName());
			LOG.debug("HTTP", "Result = " + response.toString());
		}
		
		// This check runs before success, so a statusCode other than 200 raises CodeErrorException
		// carrying that code, even when the envelope also holds a message.
		int statusCode = response.getInt("statusCode");
		if(statusCode != 200)
			throw new CodeErrorException(statusCode);
		
		boolean success = response.getBoolean("success");
		if(!success)
		{
			String message = response.getString("message");
			throw new RequestFailedException(message);
		}

		String data = response.getString("data");
		return data;
	}
}
