/*
 * Plain holder for one device's reported properties; PingIP passes an instance to
 * ClientCommand.sendGetDeviceInfoCommand and keeps what it returns. It defines no equals or
 * hashCode, so CustomMap.keyAsValue matches only the same instance.
 */
package com.zensarix.recoder.model;

/**
 * 设备属性类
 */
public class DeviceInfo {

    public String type;
    public String sysstatus;
    public String hwversion;
    public String swversion;
    public String mcuversion;
    /**
     * A null or empty devid makes PingIP drop the answer, and setDeviceInfo compares devid to
     * decide whether the selection changed.
     */
    public String devid;
    public int voltage;
    public int temperature;
    public String acc;
    public String lock;
    public String iostatus;
    public String gsensor;
    public String gps;
    public String center1;
    public String center2;
    public String DiskArry;
    public String G4;
    public String WIFI;
    public String productinfo;
    public String DevType; // 设备类型
    public int VChnCount; // 视频通道数
    public int AChnCount; // 音频通道数
    public int InCount; // 报警输入数
    public int OutCount; // 报警输出数
    public int SerialCount; // 串口数量
    public int DiskCount; // 硬盘个数
    public String AuthRst;

    /**
     * Written by DeviceInfoController.setDeviceInfo from Config.StreamType; once Config.StreamType
     * differs, the same device can be selected again.
     */
    public int SelectStreamType; // 当前码流

    /**
     * Lists every field except SelectStreamType.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "type='" + type + '\'' +
                ", sysstatus='" + sysstatus + '\'' +
                ", hwversion='" + hwversion + '\'' +
                ", swversion='" + swversion + '\'' +
                ", mcuversion='" + mcuversion + '\'' +
                ", devid='" + devid + '\'' +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                ", acc='" + acc + '\'' +
                ", lock='" + lock + '\'' +
                ", iostatus='" + iostatus + '\'' +
                ", gsensor='" + gsensor + '\'' +
                ", gps='" + gps + '\'' +
                ", center1='" + center1 + '\'' +
                ", center2='" + center2 + '\'' +
                ", DiskArry='" + DiskArry + '\'' +
                ", G4='" + G4 + '\'' +
                ", WIFI='" + WIFI + '\'' +
                ", productinfo='" + productinfo + '\'' +
                ", DevType='" + DevType + '\'' +
                ", VChnCount=" + VChnCount +
                ", AChnCount=" + AChnCount +
                ", InCount=" + InCount +
                ", OutCount=" + OutCount +
                ", SerialCount=" + SerialCount +
                ", DiskCount=" + DiskCount +
                ", AuthRst='" + AuthRst + '\'' +
                '}';
    }
}
