/*
 * Java front end to the native tracer library, which is loaded when the class is first
 * initialized. setup stores the device id for StsTokenProviderImpl and registers a provider with
 * CxxUtils. It then passes the product and device fields to native init. A zero result from init
 * latches isEnabled, so later setup calls return false. The boolean helpers at the end map native
 * status codes to success only when the code is 0.
 */
package com.aliyun.wuying.tracer;

public class Tracer {
    static {
        // If the library cannot be loaded, initializing this class fails, so no method here is
        // reachable.
        System.loadLibrary("tracer");
    }

    /**
     * Becomes true only when init returns 0; after a failed init it stays false, so setup may be
     * called again.
     */
    private static boolean isEnabled = false;

    public static boolean setup(TracerConfig config) {
        // A null config or an already enabled tracer returns false before any provider or native
        // state is touched.
        if (config == null || isEnabled) return false;

        // 设置 StsTokenProvider（在初始化前设置）
        StsTokenProviderImpl.setUuid(config.getDeviceConfig().devUuid);
        CxxUtils.setStsTokenProvider(new StsTokenProviderImpl());

        // Arguments are positional and all strings, including the screen size and width, and must
        // follow init's parameter order exactly.
        isEnabled = init(config.getProductConfig().productId,
                config.getDeviceConfig().devUuid,
                config.getDeviceConfig().osVersion,
                config.getDeviceConfig().devModel,
                config.getDeviceConfig().devCpuModel,
                config.getDeviceConfig().devGpuModel,
                config.getDeviceConfig().devScreenInch,
                config.getDeviceConfig().devScreenWidth,
                config.getDeviceConfig().devScreenHeight,
                config.getProductConfig().appId,
                config.getProductConfig().productChannel,
                config.getProductConfig().buildType,
                config.getProductConfig().appVersion,
                config.getProductConfig().appSubVersion) == 0;

        return isEnabled;
    }

    public static native int init(String productId,
                                  String  devUuid,
                                  String osVersion,
                                  String devModel,
                                  String devCpuModel,
                                  String  devGpuModel,
                                  String  devScreenInch,
                                  String  devScreenWidth,
                                  String  devScreenHeight,
                                  String  appId,
                                  String  productChannel,
                                  String  buildType,
                                  String  appVersion,
                                  String  appSubVersion);

    public static native int updateUserLogin(String userId,
                                             String userName,
                                             String userEmail,
                                             String userAvatarUrl,
                                             String userOpenId);


    public static native int updateUserLogout();

    public static native  int refreshToken(String accessKey, String accessKeySecret, String stsToken);

    public static native int addTrace(String str);
    public static native int addTraceWithTiming(String str, String businessType, int startNs);

    public static native LinkResult addLinkTraceWithTiming(String str, LinkSymbol symbol, String businessType, int startNs);

    /**
     * Any nonzero native code becomes false, and the specific code is not passed on.
     */
    public static boolean add(String str) {
        return addTrace(str) == 0;
    }

    public static boolean addWithTiming(String str, String businessType, int startNs) {
        return addTraceWithTiming(str, businessType, startNs) == 0;
    }
}
