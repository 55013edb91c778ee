/*
 * Shows a paged medal exchange screen. onCreate reads the medal count from ShopDbHelper and
 * fetches the rare item list from ItemRepository. It splits that list into ExchangeGridFragment
 * pages of six and hands them to a ViewPager through ExchangePagerAdapter. A scroll listener keeps
 * the page indicator and the "current/total" label in step through updatePageLabel, which reads
 * the pageCount field set during onCreate. The back button finishes the screen, and the hardware
 * back key first opens DressUpActivity.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensafen.halcon.lululolo.widget.ViewPagerIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pads numbers to three digits, so page 3 of 12 is shown as "003/012".
     */
    private static final DecimalFormat PAGE_FORMAT = new DecimalFormat("000");
    private TextView pageCountView;
    private ViewPagerIndicator pageIndicator;
    private int pageCount;

    /**
     * Turns a zero-based position into a one-based label; pageCount must already be set, so this
     * only runs after onCreate computes it.
     */
    private void updatePageLabel(int position) {
        pageCountView.setText(PAGE_FORMAT.format(position + 1) + "/" + PAGE_FORMAT.format(pageCount));
    }

    @Override
    public void onClick(View v) {
        // Both buttons share one branch: back plays sound 2 and finishes, help plays sound 5 and
        // opens help; any other id falls through with no effect.
        switch (v.getId()) {
            case R.id.backButton:
            case R.id.helpBtn:
                playSound(v.getId() == R.id.backButton ? 2 : 5);
                if (v.getId() == R.id.backButton) finish();
                else openHelp();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange);

        ShopDbHelper dbHelper = new ShopDbHelper(getApplicationContext());

        TextView medalCountView = findViewById(R.id.medalCount);
        pageCountView           = findViewById(R.id.pageCount);

        Button backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(this);
        Button helpBtn = findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(this);
        // The help button keeps its listener but is hidden on this screen.
        helpBtn.setVisibility(View.INVISIBLE);

        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setIndicatorResId(R.drawable.indicator_exchange_stateful);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int state)          {}
            @Override public void onPageSelected(int position)         {}
            // Updates on every scroll frame, keyed on the leftmost visible page, instead of
            // waiting for onPageSelected.
            @Override public void onPageScrolled(int position, float offset, int offsetPixels) {
                pageIndicator.setCurrentPosition(position);
                updatePageLabel(position);
            }
        });

        int[] pointInfo = dbHelper.getShopPointInfo();
        // Index 1 of the point info is shown as the medal count, and the same value is passed to
        // every page fragment below.
        medalCountView.setText(String.valueOf(pointInfo[1]));

        ItemRepository repo  = ItemRepository.getInstance(getApplicationContext());
        List<Item> finalItems = repo.getRareItems();

        List<Fragment> fragmentList = new ArrayList<>();
        // Rounds up so a partial last page still gets a fragment: 13 items give ceil(13/6.0)=3
        // pages holding 6, 6 and 1, and an empty list gives zero pages.
        pageCount = (int) Math.ceil(finalItems.size() / 6.0);
        int itemIndex = 0;

        // 1 ページに 6 件ずつ振り分ける
        for (int i = 0; i < pageCount; i++) {
            List<Item> pageItems = new ArrayList<>();
            // itemIndex carries across pages, and the size check stops the last page short instead
            // of reading past the list.
            for (int j = 0; j < 6 && itemIndex < finalItems.size(); j++) {
                pageItems.add(finalItems.get(itemIndex));
                itemIndex++;
            }
            Item[] pageArr = pageItems.toArray(new Item[0]);
            ExchangeGridFragment frag = new ExchangeGridFragment(pageArr, this, pointInfo[1]);
            fragmentList.add(frag);
        }

        // All fragments are built before the adapter is set, so the adapter only hands back stored
        // instances.
        viewPager.setAdapter(new ExchangePagerAdapter(getSupportFragmentManager(), fragmentList));
        pageIndicator.setCount(pageCount);
        pageIndicator.setCurrentPosition(0);
        // With no items pageCount is 0, so the label reads "001/000".
        updatePageLabel(0);

        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findViewById(R.id.ad_imobile)).loadAd(adRequest);

        applyFontToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Opens DressUpActivity with this class name in the "className" extra and finishes
            // this screen, then still passes the key on to the base handler.
            Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
            intent.putExtra("className", getComponentName().getClassName());
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves a fixed, prebuilt fragment list; getItem returns the instance at that index, so
     * positions map one-to-one onto the pages built in onCreate.
     */
    private static class ExchangePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> pages;

        ExchangePagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() { return pages.size(); }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }
}
