package com.evlezo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlezo.server.VendorServer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import evdenix.me.base.utils.NetworkUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's requests, built as the screens build them, against the vendor's server replacement
 * reached by the app's own host names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNetServiceTest {

    private static final String AD_BASE = "http://api.vendor.example:8080/app/";

    @BeforeClass
    public static void startServer() {
        VendorServer.start(VendorServer.PORT);
    }

    /** Launcher: the ad list is read, and each entry loads from the ad base as the banner does. */
    @Test
    public void adPicturesLoadFromTheAdBase() throws Exception {
        ADResult ad = NetworkUtil.baseRetrofit(AD_BASE).create(AppNetService.class).adimage("2").execute().body();
        assertEquals(2, ad.getPics().size());
        assertTrue(Long.valueOf(ad.getTime()) > 0);
        try (Response picture = new OkHttpClient().newCall(new Request.Builder().url(AD_BASE + ad.getPics().get(0)).build()).execute()) {
            assertEquals(200, picture.code());
            assertEquals("image/png", picture.header("Content-Type"));
        }

        RemoteUrlResult links = NetworkUtil.baseRetrofit(AD_BASE).create(AppNetService.class).remoteUrList().toBlocking().single();
        assertEquals("http://app-share.example:8080/share.html", links.getList().get(0).getUrl());
    }

    /** Search: the device models come with their link type, and survive the JSON copy kept in the preferences. */
    @Test
    public void deviceListSurvivesThePreferenceCopy() throws Exception {
        RemoteDeviceResult result = NetworkUtil.baseRetrofit("http://app.example:8080/api/")
                .create(AppNetService.class).remoteDevicelist().toBlocking().single();
        assertEquals(BaseResult.STATUS_OK, result.getStatus());

        ObjectMapper mapper = NetworkUtil.newObjectMapper();
        List<RemoteDeviceInfo> stored = mapper.readValue(mapper.writeValueAsString(result.getList()),
                new TypeReference<List<RemoteDeviceInfo>>() {});
        assertEquals(result.getList().size(), stored.size());
        for (RemoteDeviceInfo info : stored) {
            assertEquals(info.getName().startsWith("SELLER LED2"), info.isBleDevice());
        }
        assertEquals(1, stored.get(1).getDeviceType());
        assertFalse(stored.get(1).isBleDevice());
    }
}
