/*
 * Base for the table helpers, holding the authority their content URIs use.
 */
package com.prisanex.ccas.model.sqlite.table;

public abstract class BaseTable
{

    public BaseTable()
    {
    }

    public static final String AUTHORITIES = "com.prisanex.ccas.new.provider";
}
