import android.content.Context;

import com.aliyun.wuying.jvs.utils.ad.huawei.HuaweiADService;
import com.aliyun.wuying.tracer.DeviceConfig;
import com.aliyun.wuying.tracer.KeyConfig;
import com.aliyun.wuying.tracer.LinkResult;
import com.aliyun.wuying.tracer.ProductConfig;
import com.aliyun.wuying.tracer.Tracer;
import com.aliyun.wuying.tracer.TracerConfig;
import com.aliyun.wuying.tracer.XTraceBizType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppMarketProvider;
import stubs.StsTokenService;

/**
 * One short run of every job, with Robolectric as the Android host and the stand-ins in stubs/:
 * mvn -B test -Dtest=Example -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AppMarketProvider.class, AppMarketProvider.AUTHORITY);
        AppMarketProvider.put(context.getPackageName(), "1765000000000", "1765000090000", "1765000030000",
                "{\"channel\":\"spring\",\"taskid\":7}", "utm_source=store");
        // start() does nothing if the service already runs, and it sets sts.service.url to the
        // local port.
        StsTokenService.start();

        ProductConfig product = new ProductConfig();
        product.productId = "cloud-desktop";
        product.appId = "app-001";
        product.productChannel = "huawei_appstore";
        product.buildType = "release";
        product.appVersion = "7.2.0";
        product.appSubVersion = "1";
        DeviceConfig device = new DeviceConfig();
        device.devUuid = "device-42";
        device.osVersion = "15";
        device.devModel = "Pad";
        device.devCpuModel = "arm64";
        device.devGpuModel = "gpu";
        device.devScreenInch = "11";
        device.devScreenWidth = "2560";
        device.devScreenHeight = "1600";
        // Each getter hands back the objects filled in above, while getKeyConfig makes a new empty
        // KeyConfig on every call.
        TracerConfig config = new TracerConfig() {
            @Override public ProductConfig getProductConfig() { return product; }
            @Override public DeviceConfig getDeviceConfig() { return device; }
            @Override public KeyConfig getKeyConfig() { return new KeyConfig(); }
        };
        String connect = String.valueOf(XTraceBizType.DESKTOP_CONNECT);

        System.out.println("setup: " + Tracer.setup(config));
        System.out.println("updateUserLogin: " + Tracer.updateUserLogin("user-7", "Ann", "ann@example.com", "", "open-7"));
        System.out.println("add: " + Tracer.add("app started"));
        System.out.println("addWithTiming: " + Tracer.addWithTiming("desktop listed", connect, 1500));
        LinkResult first = Tracer.addLinkTraceWithTiming("connect begin", null, connect, 2000);
        System.out.println("link 1: code=" + first.code + " trace=" + first.symbol.traceId + " span=" + first.symbol.spanId);
        // Passing the first result's symbol links the two traces. In TracerTest such a pair shares
        // its trace id and gets a new span id, while a null symbol starts a chain.
        LinkResult second = Tracer.addLinkTraceWithTiming("connect done", first.symbol, connect, 9000);
        System.out.println("link 2: code=" + second.code + " trace=" + second.symbol.traceId + " span=" + second.symbol.spanId);
        System.out.println("refreshToken: " + Tracer.refreshToken("new-key", "new-secret", "new-token"));
        System.out.println("updateUserLogout: " + Tracer.updateUserLogout());

        HuaweiADService ad = new HuaweiADService();
        System.out.println(ad.getChannelName() + ": " + ad.doGetAttributionData(context));
    }
}
