/*
 * Product, app, channel, build and version strings returned by TracerConfig.getProductConfig.
 */
package com.aliyun.wuying.tracer;

public class ProductConfig {
    public String productId;
    public String appId;
    public String productChannel;
    public String buildType;
    public String appVersion;
    public String appSubVersion;
}
