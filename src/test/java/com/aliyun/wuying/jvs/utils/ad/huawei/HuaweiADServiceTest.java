package com.aliyun.wuying.jvs.utils.ad.huawei;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppMarketProvider;

@RunWith(RobolectricTestRunner.class)
public class HuaweiADServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerProvider() {
        Robolectric.setupContentProvider(AppMarketProvider.class, AppMarketProvider.AUTHORITY);
    }

    private Map<String, Object> attribution(String trackId) {
        AppMarketProvider.put(context.getPackageName(), "100", "300", "200", trackId, "ref");
        return new HuaweiADService().doGetAttributionData(context);
    }

    @Test
    public void readsTheRowOfTheAppsPackage() {
        Map<String, Object> data = attribution("{\"channel\":\"c1\",\"taskid\":42,\"note\":\"x,y\"}");
        assertEquals(true, data.get("success"));
        assertEquals("100", data.get("enter_ag_time"));
        assertEquals("300", data.get("installed_finish_time"));
        assertEquals("200", data.get("download_time"));
        assertEquals("{\"channel\":\"c1\",\"taskid\":42,\"note\":\"x,y\"}", data.get("track_id"));
        // Parsed values come back as strings: the number 42 becomes "42", and the comma inside the
        // quoted note stays part of its value.
        assertEquals(Map.of("channel", "c1", "taskid", "42", "note", "x,y"), data.get("track_id_parsed"));
        assertEquals("ref", data.get("referrer_ex"));
        assertEquals("huawei_appstore", new HuaweiADService().getChannelName());
    }

    @Test
    public void noRowForThePackageFails() {
        Map<String, Object> data = new HuaweiADService().doGetAttributionData(context);
        assertEquals(false, data.get("success"));
        assertEquals("No attribution data found", data.get("error"));
    }

    @Test
    public void trackIdWithoutBracesParsesToNothing() {
        assertEquals(Collections.emptyMap(), attribution("channel=c1").get("track_id_parsed"));
    }
}
