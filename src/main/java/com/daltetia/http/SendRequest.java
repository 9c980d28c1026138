package com.daltetia.http;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.daltetia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static helpers, so callers never need an instance.
 */
public class SendRequest {
    /**
     * 没有参数的请求
     * @param what
     * @param cmd
     * @param listener
     */
    public static void sendRequest(int what,int cmd,OnResponseListener listener){
        // The device address is read at call time. The base URL ends in "/?" so the added values
        // form the query.
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // Even this request without parameters sends custom=1 and cmd, and every device request
        // here adds custom=1 first.
        request.add("custom", "1").add("cmd", cmd);
        // The request is queued and not run here. Its response or failure reaches the listener
        // tagged with what.
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * Works like sendRequest but adds an int par. For example, cmd=5 and par=2 send custom=1,
     * cmd=5 and par=2.
     */
    public static void sendRequestWithPar(int what,int cmd,int par,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("par",par);
       CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * Works like sendRequestWithPar, but the extra value goes out as str, not par.
     */
    public static void sendRequestWithStr(int what,int cmd,String str,OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置链接超时时间
     * @param what
     * @param listener
     */
    public static void openSession(int what, final OnResponseListener<String> listener) {
        // GET is named here, while most methods in this class use the single-argument
        // createRequest.
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?", RequestMethod.GET);
        // Both times are in milliseconds: up to 20 s to connect and 10 s to read. Requests that
        // set no timeout keep whatever createRequest gives them.
        request.setConnectTimeout(20000).setReadTimeout(10000);
        // 3035: 打开会话
        request.add("custom", "1").add("cmd", 3035);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * Unlike liveView, this forwards the caller's par with the fixed cmd. It uses the same 20 s
     * and 10 s timeouts as openSession.
     */
    public static void liveViewControl(int what,int par,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.setConnectTimeout(20000).setReadTimeout(10000);
        // 2001: 进入实时预览
        request.add("custom", "1").add("cmd", 2001).add("par",par);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    public static void liveView(int what,OnResponseListener listener){
        // Sends the fixed cmd with no par or str and sets no timeouts.
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?", RequestMethod.GET);
        // 2019: 实时预览
        request.add("custom", "1").add("cmd", 2019);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    /**
     * The mode is sent as par and cmd comes from the caller. Note that mode comes before what in
     * the argument order.
     */
    public static void changeMode(int mode,int what,int cmd,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.setConnectTimeout(20000).setReadTimeout(10000);
        request.add("custom", "1").add("cmd", cmd).add("par",mode);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 获取照片
     *
     * @param what
     * @param listener
     */
    public static void getPhotos(long createTime,long modfiyTime,int num,int what, final OnResponseListener listener) {
        String query_str;
        // createTime is not used here. The string joins 0, modfiyTime cut to whole units by
        // integer division by 1000, num and a fixed 2 with dashes. For example,
        // modfiyTime=123456789 and num=20 give "0-123456-20-2".
        query_str = 0 + "-" + String.valueOf(modfiyTime/1000) + "-" + num
                + "-2";
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // 8021: 按时间获取文件
        request.add("custom", "1").add("cmd", 8021).add("str", query_str);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 获取视频，缩略图
     *
     * @param num
     * @param what
     * @param listener
     */
    public static void getVideos(long createTime, long modfiyTime, int num, int what, final OnResponseListener listener) {
        String query_str;
        // Unlike getPhotos, createTime is sent unchanged, modfiyTime is still divided by 1000, and
        // the last field is 1. For example, createTime=7, modfiyTime=9999 and num=10 give
        // "7-9-10-1".
        query_str = String.valueOf(createTime) + "-" + String.valueOf(modfiyTime/1000) + "-" + String.valueOf(num)
                + "-1";
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // 8021: 按时间获取文件
        request.add("custom", "1").add("cmd", 8021).add("str", query_str);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 获取dv文件列表
     *
     * @param what
     * @param listener
     */
    public static void getRemoteList(int what, final OnResponseListener listener) {
        // Sends the fixed cmd with no extra value.
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // 3015: 获取文件列表
        request.add("custom", "1").add("cmd", 3015);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * The caller picks cmd, and fpath is sent unchanged as str.
     */
    public static void getRemoteFilesByTime(int what, String fpath ,int cmd ,final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("str",fpath);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 拍照
     *
     * @param what
     * @param listener
     */
    public static void takePicture(int what, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // 2017: 拍照
        request.add("custom", "1").add("cmd", 2017);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 操作dv上的文件
     *
     * @param what
     * @param listener
     */
    public static void remoteFileControl(int what, final String fPath,int cmd, final OnResponseListener listener) {
        // Has the same request shape as getRemoteFilesByTime. Which action applies to fPath
        // depends only on cmd.
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("str", fPath);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置dv
     *
     * @param what
     * @param listener
     */
    public static void settingControl(int what,int cmd, final OnResponseListener listener) {
        // Sends only cmd, so the cmd value alone chooses the setting.
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd);
        CCKit.getInstance().addRequest(what,request,listener);
    }


    //设置日期
    public static void settingDate(int what,int cmd, final OnResponseListener listener) {
        // The Calendar only supplies the current instant. Its GMT zone does not reach the
        // formatter, because format receives a plain Date.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // Locale.US keeps digits and separators fixed whatever the phone's locale. The string is
        // the yyyy-MM-dd date in the JVM's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        String str = formatter.format(c.getTime());

        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置时间
     *
     * @param what
     * @param cmd
     * @param listener
     */
    public static void settingTime(int what,int cmd, final OnResponseListener listener) {
        // Uses the same approach as settingDate with the 24-hour pattern HH:mm:ss. A date and a
        // time sent this way come from two separate instants.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String str = formatter.format(c.getTime());

        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("str",str);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    //设置声音开关 1 开
    public static void setAudio(int what, int cmd, boolean is_on, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // The boolean becomes par 1 for true and 0 for false. setHDR and formatSD use the same
        // mapping.
        request.add("custom", "1").add("cmd", cmd).add("par",is_on ? 1 : 0);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    //设置gsensor  par  int 型
    public static void setGsensor(int what, int cmd, int par, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // par is forwarded as given, with no range check here.
        request.add("custom", "1").add("cmd", cmd).add("par",par);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    public static void setHDR(int what, int cmd,boolean is_on, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // Maps the boolean to 1 or 0 for par, as setAudio does.
        request.add("custom", "1").add("cmd", cmd).add("par", is_on? 1:0);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    public static void ModifyPassword(int what, int cmd, String password , final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // The password is passed through unchanged as str.
        request.add("custom", "1").add("cmd", cmd).add("str", password);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置视频分辨率
     * @param what
     * @param cmd
     * @param listener
     */
    public static void setVideoRecSize(int what, int cmd, int par, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // par is sent unchanged. The resolution choice is whatever int the caller passes.
        request.add("custom", "1").add("cmd", cmd).add("par", par);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 设置是否循环录像
     * @param what
     * @param cmd
     * @param par
     * @param listener
     */
    public static void setVideoCyclic(int what, int cmd,int par, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // par is forwarded as given, so whatever int the caller uses for the cyclic setting goes
        // out unchanged.
        request.add("custom", "1").add("cmd", cmd).add("par", par);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 格式化sd卡
     * @param what
     * @param cmd
     * @param listener
     */
    public static void formatSD(int what, int cmd,boolean yes, final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // With yes false the request is still sent, with par 0.
        request.add("custom", "1").add("cmd", cmd).add("par", yes ? 1 : 0);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * Sends only cmd, like settingControl.
     */
    public static void restartWifiBlock(int what, int cmd,  final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    public static void qryCyclic(int what, int cmd,  final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // Allows 20 s to connect and 15 s to read, so it reads longer than openSession's 10 s.
        request.setConnectTimeout(20000).setReadTimeout(15000);
        // str is always the fixed text "all".
        request.add("custom", "1").add("cmd", cmd).add("str","all");
        CCKit.getInstance().addRequest(what,request,listener);
    }
    public static void stopLiveView(int what, int cmd,  final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // par is fixed at 0 here and at 1 in startLiveView. cmd comes from the caller in both.
        request.add("custom", "1").add("cmd", cmd).add("par", 0);
        CCKit.getInstance().addRequest(what,request,listener);
    }
    public static void startLiveView(int what, int cmd,  final OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.add("custom", "1").add("cmd", cmd).add("par", 1);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    public static void setTirePair(int what,int cmd ,String par,OnResponseListener onResponseListener){
            Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
            // These are the longest timeouts in this class, 60 s to connect and 15 s to read, and
            // swapTire uses the same pair.
            request.setConnectTimeout(60000).setReadTimeout(15000);
            // par is a String here, so it is sent as str, not par.
            request.add("custom", "1").add("cmd", cmd).add("str", par);
            CCKit.getInstance().addRequest(what,request,onResponseListener);
    }
    public static void swapTire(int what,int cmd,String swapData,OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        request.setConnectTimeout(60000).setReadTimeout(15000);
        // swapData is passed through unchanged as str.
        request.add("custom", "1").add("cmd", cmd).add("str",swapData);
       CCKit.getInstance().addRequest(what,request,listener);

    }

    public static void setPip(int what,int cmd,int pip,OnResponseListener listener){
        Request<String> request =  CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // The pip value goes out as par with the caller's cmd.
        request.add("custom", "1").add("cmd", cmd).add("par", pip);
        CCKit.getInstance().addRequest( what,request,listener);
    }

    /**
     * 从设备获取版本号
     * @param what
     * @param cmd
     * @param listener
     */
    public static void getFwVersionFromDevice(int what,int cmd, OnResponseListener listener){
        Request<String> request = CCKit.getInstance().createRequest("http://" + Util.getDeciceIP() + "/?");
        // Sends only cmd, and the version text comes back through the listener.
        request.add("custom", "1").add("cmd", cmd);
        CCKit.getInstance().addRequest(what,request,listener);
    }

    /**
     * 从服务器获取版本号
     * @param what
     * @param url
     * @param listener
     */
    public static void getFwVersionFromServer(int what,String url, OnResponseListener listener){
        // Uses url as given, not built from the device IP, and adds no custom or cmd values, so
        // the request goes to whatever server the caller names.
        Request<String> request = CCKit.getInstance().createRequest(url);
        CCKit.getInstance().addRequest(what,request,listener);
    }

}
