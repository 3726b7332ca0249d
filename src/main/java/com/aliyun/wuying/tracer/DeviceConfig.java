/*
 * Device identity and hardware fields, all public strings, handed to Tracer through
 * TracerConfig.getDeviceConfig.
 */
package com.aliyun.wuying.tracer;

public class DeviceConfig {
    public String devUuid;
    public String osVersion;
    public String devModel;
    public String devCpuModel;
    public String devGpuModel;
    public String devScreenInch;
    public String devScreenWidth;
    public String devScreenHeight;
}
