/*
 * Public fields describing the device, carried in each JMLinkEvent.
 */
package cn.jiguang.jmlinksdk.models.report;

/**
 * 上报事件附带的设备信息
 */
public class DeviceInfo {

    public float dpr;
    public long t;
    public String localIP;
    public String brand;
    public String model;
    public String buildId;
    public long memory;
    public int sWidth;
    public int sHeight;
    public String osv;
}
