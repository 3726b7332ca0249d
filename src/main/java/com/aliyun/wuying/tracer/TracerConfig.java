package com.aliyun.wuying.tracer;

/**
 * Supplies product, device and key settings; setup reads only product and device.
 */
public interface TracerConfig {
    public ProductConfig getProductConfig();
    public DeviceConfig getDeviceConfig();
    public KeyConfig getKeyConfig();
}
