/*
 * Checks the splash screen AdsActivity. A launch fetches the item catalogue and its images and
 * stores the last item id; a second launch asks only for items after that id. A WebView load error
 * opens the title screen without starting the catalogue sync. AppLauncher.launch runs the start-up
 * through to the title screen, and StandIn.log lists the requests made.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.store.ItemRepository;
import gameserver.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    @Test
    public void startSyncsTheCatalogueWithItsImagesAndTheNextStartAsksOnlyForNewerRows() throws Exception {
        // Reset before the first launch, so the log read below comes from this test's launches.
        StandIn.reset();
        AppLauncher.launch();
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(ItemRepository.getInstance(app).getItemById(191));
        // Item 191's image is stored in the app's files directory as dress191_s.png.
        assertTrue(new File(app.getFilesDir(), "dress191_s.png").isFile());
        int lastItemId = app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).getInt("LAST_ITEM_ID", 0);
        // LAST_ITEM_ID holds 301 after the first sync; the second sync must send that value.
        assertEquals(301, lastItemId);

        AppLauncher.launch();
        List<String> calls = StandIn.log();
        String lastSync = "";
        // Keeps the last loaditem.php call, which is the second launch's sync.
        for (String call : calls) {
            if (call.contains("loaditem.php")) lastSync = call;
        }
        // That request carries ITEMID=301, and its logged reply text must contain "-> 200 0".
        assertTrue(lastSync, lastSync.contains("ITEMID=" + lastItemId));
        assertTrue(lastSync, lastSync.contains("-> 200 0"));
    }

    @Test
    public void thePageResumesWithTheScreenAndALoadErrorOpensTheTitleOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume.
        ActivityController<AdsActivity> splash = Robolectric.buildActivity(AdsActivity.class).setup();
        WebView web = splash.get().findViewById(R.id.WebView);
        // Polls up to 200 times, 50 ms apart, idling the main looper each pass, until the activity
        // has set a WebViewClient.
        for (int i = 0; i < 200 && shadowOf(web).getWebViewClient() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A pause and resume of the activity must reach the WebView as well.
        splash.pause().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // a load error, then the page's finish that the WebView still reports
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks are collected in the background list instead of run, so the test can see
        // whether one was started.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", url);
        // onPageFinished still follows the error, as a WebView reports it; the title screen must
        // come from the error alone.
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TitleViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An empty list means no AsyncTask was submitted after the error.
        assertTrue(background.isEmpty()); // no catalogue sync, whose end would open the title again
    }
}
