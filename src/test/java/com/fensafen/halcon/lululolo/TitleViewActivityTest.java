package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleViewActivityTest {

    private TitleViewActivity openTitle() {
        TitleViewActivity title = Robolectric.buildActivity(TitleViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    private DialogFragment dialog(TitleViewActivity title, String tag) {
        return (DialogFragment) title.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startReachesTheTitleScreenWithItsButtons() throws Exception {
        TitleViewActivity title = AppLauncher.launch();
        for (int id : new int[]{R.id.luluStart, R.id.loloStart, R.id.fromNewBtn, R.id.goonBtn, R.id.howto, R.id.kiyaku}) {
            assertTrue(title.findViewById(id).isShown());
        }
    }

    @Test
    public void firstRunNoticeShowsOnceOnly() {
        TitleViewActivity first = openTitle();
        assertNotNull(dialog(first, "dialog"));
        dialog(first, "dialog").getDialog().findViewById(R.id.okButton).performClick();
        first.finish();
        assertNull(dialog(openTitle(), "dialog"));
    }

    @Test
    public void termsAndHowToOpenTheirDialogs() {
        TitleViewActivity title = openTitle();
        dialog(title, "dialog").dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        title.findViewById(R.id.kiyaku).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(title, "policy").getDialog().isShowing());
        dialog(title, "policy").getDialog().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        title.findViewById(R.id.howto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = dialog(title, "howto").getDialog().findViewById(R.id.pager);
        assertEquals(4, pages.getAdapter().getCount());
    }

    @Test
    public void soundCheckBoxWritesBgmAndSe() {
        TitleViewActivity title = openTitle();
        ((CheckBox) title.findViewById(R.id.bgmSetting)).setChecked(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(title);
        assertFalse(prefs.getBoolean("SET_BGM", true));
        assertFalse(prefs.getBoolean("SET_SE", true));
    }

    @Test
    public void choosingLoloWritesGirlIdAndOpensDressUp() {
        TitleViewActivity title = openTitle();
        title.findViewById(R.id.loloStart).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DressUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("char_lolo", title.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).getString("GIRL_ID", null));
        assertTrue(title.isFinishing());
    }
}
