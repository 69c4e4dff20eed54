package com.teltavik.clean.util;

/**
 * The region of one address: main info is the country/province part, sub info the area/ISP part.
 */
public class IPZone {
    private final com.github.jarod.qqwry.IPZone zone;

    /**
     * Package-private, so only code in this package builds instances.
     */
    IPZone(com.github.jarod.qqwry.IPZone zone) {
        this.zone = zone;
    }

    public String getMainInfo() {
        return zone.getMainInfo();
    }

    public String getSubInfo() {
        return zone.getSubInfo();
    }
}
