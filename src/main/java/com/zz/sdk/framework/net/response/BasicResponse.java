/*
 * Holds a response code, a type and a payload object, all set once in the constructor and read
 * back through the IResponse getters.
 */
package com.zz.sdk.framework.net.response;

public class BasicResponse implements IResponse
{
    /**
     * The -1 initializer is always replaced by the constructor's argument.
     */
    private int mResponseCode = -1;

    private int mResponseType;

    private Object mResponse;

    public BasicResponse(int code, int type, Object response)
    {
        this.mResponseCode = code;
        this.mResponseType = type;
        this.mResponse = response;
    }

    @Override
    public int getResponseCode()
    {
        return mResponseCode;
    }

    @Override
    public int getResponseType()
    {
        return mResponseType;
    }

    @Override
    public Object getResponse()
    {
        return mResponse;
    }
}
