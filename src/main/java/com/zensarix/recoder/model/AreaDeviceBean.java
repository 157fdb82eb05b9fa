/*
 * Holds one LAN address found during the device scan; it is fixed at construction and only read
 * back.
 */
package com.zensarix.recoder.model;

/**
 * A neighbour on the phone's Wi-Fi subnet, found in the ARP cache.
 */
public class AreaDeviceBean {
    private String ip;

    public AreaDeviceBean(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
