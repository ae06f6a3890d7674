/*
 * One Robolectric test checks how the splash screen picks a node and where it routes. It stores a
 * two-entry node list in ACache under "node_list", with only the second entry flagged, and clears
 * the node url. The test then checks that the flagged node's url becomes Constants.INFURA_NET_URL
 * and that the splash opens create/import with no wallet, and the main screen once a wallet is
 * imported. routeOf waits for the splash to finish and reads the screen it started.
 */
package com.vallatia.supernest.ui;

import com.google.gson.Gson;
import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.bean.NodeBean;
import com.vallatia.supernest.constant.Constants;
import com.vallatia.supernest.ui.activity.CreateAndImportActivity;
import com.vallatia.supernest.ui.activity.LauchActivity;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.utils.ACache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LauchActivityTest extends AppTestBase {

    /** J01: the splash takes the selected node, then routes to create/import without a wallet, else to the main screen. */
    @Test
    public void routesByWalletAfterTakingTheSelectedNode() throws Exception {
        // The first entry points at localhost port 1, where nothing listens, and is not flagged.
        // If the splash took it, the url check below would fail.
        ACache.get(RuntimeEnvironment.getApplication()).put("node_list", new Gson().toJson(Arrays.asList(
                new NodeBean(false, "http://127.0.0.1:1/"), new NodeBean(true, chain.url()))));
        // Cleared so that the later assertion proves the splash set the url from the stored list.
        Constants.INFURA_NET_URL = "";
        assertEquals(CreateAndImportActivity.class.getName(), routeOf(start(LauchActivity.class)));
        assertEquals(chain.url(), Constants.INFURA_NET_URL);

        importWallet("dev1", DEV1_KEY);
        assertEquals(MainActivity.class.getName(), routeOf(start(LauchActivity.class)));
    }

    private static String routeOf(LauchActivity splash) throws Exception {
        // Checking right after start that the splash is not yet finishing shows it routes later,
        // after its own asynchronous work, rather than during start.
        assertFalse(splash.isFinishing());
        waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
