package com.daltetia.util;

import java.util.ArrayList;

/**
 * Results of WifiAPUtil.checkDeviceConnect, called on its worker thread: first every hotspot
 * client found, then the camera's IP address, or null when the camera was not found.
 */
public interface FinishScanListener {
    void onFinishScan(ArrayList<ClientScanResult> clients);

    /**
     * device_ip is null both when the MAC is absent and when the device did not answer.
     */
    void onDeviceConnect(String device_ip);
}
