package com.dianping.dataservice.mapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.ShopDataModuleListDo;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Requests sent by the app's own mapi service, redirected by the network layer's mock switch to the
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultMApiServiceTest {

    private LocalServer server;
    private DefaultMApiService service;
    private ShopDataModuleListDo result;
    private SimpleMsg failure;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.seeded().start();
        NVGlobal.setDebug(true);
        NVAppMockManager.instance().setMockUrl(server.url());
        NVAppMockManager.instance().mock(true, false);
        service = new DefaultMApiService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        NVAppMockManager.instance().mock(false, false);
        server.stop();
    }

    private void exec(String url) throws InterruptedException {
        // The token of the account signed in at the server, as the app's requests carry it.
        server.state().account().addProperty("accessToken", "token-80001");
        MApiRequest request = new BasicMApiRequest(url, "GET", null, CacheType.DISABLED, false,
                Collections.singletonList(new BasicNameValuePair("pragma-token", "token-80001")), 0L, ShopDataModuleListDo.DECODER);
        service.exec(request, new ModelRequestHandler<ShopDataModuleListDo>() {
            @Override
            public void onRequestFinish(MApiRequest<ShopDataModuleListDo> req, ShopDataModuleListDo model) {
                result = model;
            }

            @Override
            public void onRequestFailed(MApiRequest<ShopDataModuleListDo> req, SimpleMsg msg) {
                failure = msg;
            }
        });
        for (int i = 0; i < 500 && result == null && failure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestIsAnsweredByLocalServerAndDecodedIntoModel() throws Exception {
        exec("https://mapi.example/mapi/dpwedmer/getshopdata.bin?shopid=1001");

        assertNull(failure);
        assertEquals(2, result.shopDataModuleList.length);
        assertEquals("新预约", result.shopDataModuleList[0].dataModuleName);
        assertEquals(2, result.shopDataModuleList[0].data);
        assertEquals(1, result.shopDataModuleList[1].data);
    }

    @Test
    public void unknownEndpointFailsWithMessage() throws Exception {
        exec("https://mapi.example/mapi/dpwedmer/nosuchthing.bin");

        assertNull(result);
        assertNotNull(failure);
        assertEquals(404, failure.statusCode());
    }
}
