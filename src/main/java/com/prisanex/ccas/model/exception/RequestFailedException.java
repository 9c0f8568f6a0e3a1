/*
 * Checked exception that carries only a detail message for a failed request.
 */
package com.prisanex.ccas.model.exception;

public class RequestFailedException extends Exception
{

    public RequestFailedException(String detailMessage)
    {
        super(detailMessage);
    }
}
