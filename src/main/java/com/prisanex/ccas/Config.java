package com.prisanex.ccas;

import com.prisanex.ccas.util.SystemUtils;

/**
 * App-wide settings: the debug log switch and the wallpaper server address.
 */
public class Config {

    /**
     * Turns on debug logging (LOG.debug, HTTP traces) and the " --LOG" mark after the version.
     */
    public static final boolean LOG_ENABLE = false;

    /**
     * The wallpaper server base URL from the manifest meta-data SERVER_URL, without a trailing
     * slash; every API path is appended to it.
     */
    public static String getServerUrl() {
        // null is the fallback passed for a missing entry, and callers get it back unchanged.
        return SystemUtils.getMetaString("SERVER_URL", null);
    }
}
