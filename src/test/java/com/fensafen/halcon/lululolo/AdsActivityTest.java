package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.store.ItemRepository;
import gameserver.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @Test
    public void startSyncsTheCatalogueWithItsImagesAndTheNextStartAsksOnlyForNewerRows() throws Exception {
        StandIn.reset();
        AppLauncher.launch();
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(ItemRepository.getInstance(app).getItemById(191));
        assertTrue(new File(app.getFilesDir(), "dress191_s.png").isFile());
        int lastItemId = app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).getInt("LAST_ITEM_ID", 0);
        assertEquals(301, lastItemId);

        AppLauncher.launch();
        List<String> calls = StandIn.log();
        String lastSync = "";
        for (String call : calls) {
            if (call.contains("loaditem.php")) lastSync = call;
        }
        assertTrue(lastSync, lastSync.contains("ITEMID=" + lastItemId));
        assertTrue(lastSync, lastSync.contains("-> 200 0"));
    }
}
