/*
 * Checks under Robolectric that the application starts with its context and HTTP queue set up and
 * its region data loaded, and that running onCreate again reads a saved account back into
 * Global.user.
 */
package com.kd8341.microshipping;

import static org.junit.Assert.*;

import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.component.RegionManager;
import com.kd8341.microshipping.model.Region;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import newx.app.Config;
import newx.component.net.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndRestoresSavedAccount() {
        PaoNanApplication app = (PaoNanApplication) RuntimeEnvironment.getApplication();
        assertSame(app, Config.getAppContext());
        assertNotNull(HttpRequest.getInstance());

        // The provinces are looked up as the sub-regions of "1", and the id of 广东 is kept so its
        // child regions can be searched for 广州.
        String guangdong = null;
        for (Region r : RegionManager.getSubRegions("1")) {
            if ("广东".equals(r.region_name)) guangdong = r.region_id;
        }
        assertNotNull(guangdong);
        boolean guangzhou = false;
        for (Region r : RegionManager.getChildRegion(guangdong)) {
            guangzhou |= "广州".equals(r.region_name);
        }
        assertTrue(guangzhou);

        User user = new User();
        user.id = "7";
        user.accessToken = "tok";
        user.nickname = "小明";
        user.balance = 12.5f;
        DataBase.getInstance().saveAccount(user);
        // onCreate runs a second time, after saveAccount, so the test can see startup restore that
        // account; each field must round-trip, the float balance within 0.001.
        app.onCreate();
        assertEquals("7", Global.user.id);
        assertEquals("tok", Global.user.accessToken);
        assertEquals("小明", Global.user.nickname);
        assertEquals(12.5f, Global.user.balance, 0.001);
    }
}
