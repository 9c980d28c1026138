package com.daltetia.logan.custom1;

import java.util.List;

/**
 * Receives what RequestManager reads from and sets on the camera. Every call comes on the main
 * thread. The boolean methods report a switch (on the status query, and again after the camera
 * accepted a change); the list methods hand over the option list of a setting with the camera's
 * current value.
 */
public interface RequestListener {
    /* 固件版本 */
    void onVersionInfo(String version);

    /**
     * Each boolean setter comes both from the status query and after a confirmed change. An
     * implementation cannot tell which of the two caused the call, so it should only show the
     * state.
     */
    void setGps(boolean isOn);

    void setCompass(boolean isOn);

    void setBarometer(boolean isOn);

    void setPitchAngle(boolean isOn);

    void setDayNight(boolean isOn);

    void setAutoRec(boolean isOn);

    void setMotionDet(boolean isOn);

    void setAntiShake(boolean isOn);

    void setShowRoate(boolean isOn);

    void setWDR(boolean isOn);

    void setDateStamp(boolean isOn);

    void setStandbyMode(boolean isOn);

    void setAutoIrLed(boolean isOn);

    void setAudioIn(boolean isOn);

    void setBeep(boolean isOn);

    /* 红外线、颜色模式、亮度、对比度：value 是选项在列表中的位置 */
    void setRedLight(List<String> list, int value);

    void setShowMode(List<String> list, int value);

    void setBrightness(List<String> list, int value);

    void setContrast(List<String> list, int value);

    /* 其余列表：value 是选项的 index */
    void setMovieSize(List<String> list, int value);

    /**
     * Here value is the camera's option index. Unlike the four level settings above, it need not
     * equal the option's position in list.
     */
    void setPhotoSize(List<String> list, int value);

    void setTimelapseRec(List<String> list, int value);

    void setVideoTime(List<String> list, int value);

    void setVideoFormat(List<String> list, int value);

    void setWB(List<String> list, int value);

    void setLcdBrightness(List<String> list, int value);

    void setFrequency(List<String> list, int value);

    void setEv(List<String> list, int value);

    void setLanguage(List<String> list, int value);

    void setAutoPowerOff(List<String> list, int value);

    void setQuality(List<String> list, int value);

    void setSharpness(List<String> list, int value);

    void setISO(List<String> list, int value);
}
