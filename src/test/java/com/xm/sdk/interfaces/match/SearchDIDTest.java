package com.xm.sdk.interfaces.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xm.sdk.bean.DevSearchInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LanStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchDIDTest {
    private final LanStandIn camera = new LanStandIn("XMCAM-000001", "[]");

    @Before
    public void setUp() throws Exception {
        camera.start();
    }

    @After
    public void tearDown() throws Exception {
        camera.close();
    }

    @Test
    public void findsTheCameraOnceThenTimesOut() throws Exception {
        List<String> found = new CopyOnWriteArrayList<>();
        CountDownLatch timedOut = new CountDownLatch(1);
        SearchDID search = new SearchDID(new SearchDIDListener() {
            @Override
            public void onSearchNewDevice(DevSearchInfo info) {
                found.add(info.getDid());
            }

            @Override
            public void onSearchTimeOut() {
                timedOut.countDown();
            }
        });
        search.setBroadcastHost("127.0.0.1");
        search.start("XMCAM", 0, 1500);
        assertTrue(timedOut.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("XMCAM-000001"), found);
    }
}
