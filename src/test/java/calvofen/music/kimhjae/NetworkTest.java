/*
 * Checks whether the helper counts the network as available, using a fake active network set
 * through Robolectric. checkOn swaps the connectivity manager's active network info before each
 * query. Cases therefore run in order within one test, and the shadow's toast count adds up across
 * them.
 */
package calvofen.music.kimhjae;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import calvofen.music.kimhjae.network.HttpRequestHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetworkTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

    @Test
    public void wifiIsAvailable() {
        assertTrue(checkOn(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void onlyConnectedWifiMobileOrWimaxCount() {
        assertTrue(checkOn(ConnectivityManager.TYPE_MOBILE, true));
        assertTrue(checkOn(ConnectivityManager.TYPE_WIMAX, true));
        assertEquals(0, ShadowToast.shownToastCount());

        // A connected ethernet network is still refused, and so is a disconnected wifi. Each
        // refusal shows one toast, so with the null network below the count reaches 3.
        assertFalse(checkOn(ConnectivityManager.TYPE_ETHERNET, true));
        assertFalse(checkOn(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(HttpRequestHelper.getInstance().checkNetworkAvailable(app));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
    }

    private boolean checkOn(int type, boolean connected) {
        // Detailed state and coarse state both follow the connected flag, so the helper sees one
        // consistent network, with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return HttpRequestHelper.getInstance().checkNetworkAvailable(app);
    }
}
