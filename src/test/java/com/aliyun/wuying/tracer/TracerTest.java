package com.aliyun.wuying.tracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import stubs.StsTokenService;

/** Tracer's state and the native library's last the whole process, so these run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TracerTest {

    @BeforeClass
    public static void startTokenService() throws Exception {
        StsTokenService.start();
    }

    /**
     * Fills only productId, appId and devUuid; b_ shows setup accepting a config with every other
     * field left null.
     */
    private static TracerConfig config(String devUuid) {
        ProductConfig product = new ProductConfig();
        product.productId = "product-1";
        product.appId = "app-1";
        DeviceConfig device = new DeviceConfig();
        device.devUuid = devUuid;
        return new TracerConfig() {
            @Override public ProductConfig getProductConfig() { return product; }
            @Override public DeviceConfig getDeviceConfig() { return device; }
            @Override public KeyConfig getKeyConfig() { return new KeyConfig(); }
        };
    }

    @Test
    public void a_refusesWithoutConfigOrToken() {
        assertFalse(Tracer.setup(null));
        assertFalse(Tracer.add("before setup"));
        // An empty devUuid is refused, just as a missing config is.
        assertFalse(Tracer.setup(config("")));
    }

    @Test
    public void b_setupThenTraces() {
        assertTrue(Tracer.setup(config("device-1")));
        assertTrue(Tracer.add("hello"));
        assertTrue(Tracer.addWithTiming("timed", "connect", 42));
        assertEquals(0, Tracer.updateUserLogin("user-1", "name", "mail", "avatar", "open-id"));
        assertEquals(0, Tracer.refreshToken("key", "secret", "token"));
        LinkResult first = Tracer.addLinkTraceWithTiming("first", null, "connect", 1);
        LinkResult second = Tracer.addLinkTraceWithTiming("second", first.symbol, "connect", 2);
        assertEquals(0, second.code);
        assertEquals(first.symbol.traceId, second.symbol.traceId);
        assertNotEquals(first.symbol.spanId, second.symbol.spanId);
        assertEquals(0, Tracer.updateUserLogout());
        // Setting up again after logout still returns false, so one successful setup can't be
        // repeated within the process.
        assertFalse(Tracer.setup(config("device-1")));
    }

    @Test
    public void c_stsTokenFollowsTheUuid() {
        StsTokenProviderImpl.setUuid("device-2");
        CxxUtils.setStsTokenProvider(new StsTokenProviderImpl());
        assertTrue(CxxUtils.getStsToken().accessKeyId.startsWith("STS.device-2."));
        StsTokenProviderImpl.setUuid(null);
        // With the uuid cleared, the provider itself returns null, because CxxUtils gives null of
        // its own accord only when no provider is set.
        assertNull(CxxUtils.getStsToken());
    }
}
