/*
 * Checked exception that carries an integer error code, read back through getCode.
 */
package com.prisanex.ccas.model.exception;

public class CodeErrorException extends Exception
{

    public CodeErrorException(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    private int code;
}
