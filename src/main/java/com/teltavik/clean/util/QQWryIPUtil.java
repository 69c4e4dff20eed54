package com.teltavik.clean.util;

import com.github.jarod.qqwry.QQWry;

import java.io.IOException;

/**
 * Looks up IP addresses in the QQWry database that qqwry-java ships on the class path.
 */
public class QQWryIPUtil {
    private final QQWry qqWry;

    public QQWryIPUtil() throws IOException {
        // Loads the whole database once here, not on every findIP call.
        qqWry = new QQWry();
    }

    /**
     * A value that is no IPv4 address throws IllegalArgumentException.
     */
    public IPZone findIP(String ip) {
        return new IPZone(qqWry.findIP(ip));
    }
}
