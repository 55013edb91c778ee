package com.fensafen.halcon.lululolo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.store.ItemRepository;

/**
 * The start command (see README): does the host's part only. Robolectric makes the Application,
 * then this starts the manifest's LAUNCHER activity and each activity it starts in turn, running
 * the main looper until the title screen shows; it saves target/title-screen.png and prints the
 * screen's visible texts. Not named like a test, so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Starts the app as Android would and returns the title screen once it shows. */
    static TitleViewActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process holds no items in memory: only what the database has stored.
        ItemRepository.getInstance(app).reload(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        Activity activity = start(launcher.activityInfo.name, intent);
        boolean pageFinished = false;
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                activity = start(next.getComponent().getClassName(), next);
                if (activity instanceof TitleViewActivity) {
                    return (TitleViewActivity) activity;
                }
                continue;
            }
            // Robolectric's WebView loads nothing: once the page was asked for, finish it as Android would.
            WebView web = activity.findViewById(R.id.WebView);
            if (!pageFinished && web != null && shadowOf(web).getLastLoadedUrl() != null
                    && shadowOf(web).getWebViewClient() != null) {
                pageFinished = true;
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the title screen did not show");
    }

    private static Activity start(String className, Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        TitleViewActivity title = launch();
        View root = title.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/title-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("Screen reached: " + title.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
