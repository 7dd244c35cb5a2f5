/*
 * Checks that UUIDUtil gives null for the IMEI on Robolectric's default device, and null for the
 * Wi-Fi MAC once the connection info set on the WifiManager shadow carries no MAC address.
 */
package com.yy.udbsdk;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UUIDUtilTest {

    @Test
    public void aDeviceWithoutTelephonyOrWifiAddressGivesNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(UUIDUtil.getIMEI(context));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
        assertNull(UUIDUtil.getWifiMac(context));
    }
}
