/*
 * Shows the achievement list from ShopDbHelper with a completed-out-of-total count and per-row
 * progress, and lets the user claim the point reward of a finished, unclaimed entry. refreshList
 * reads the list from the store, recounts finished entries and hands the list to the adapter. A
 * claim goes from a row's button to showRewardDialog, which asks the store to claim and, on
 * success, shows AchieveChangeDialog with refreshList as its listener. onCreate must create the
 * store before initViews, because initViews ends by calling refreshList. The return button and the
 * back key both open DressUpActivity with this class's name and finish this screen.
 */
package com.fensafen.halcon.lululolo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.AchieveChangeDialog;
import app.shop.ShopDbHelper;
import app.store.Achievement;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class AchievementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate and null until then; showRewardDialog and refreshList both dereference
     * it.
     */
    private ShopDbHelper store;
    /**
     * Set in initViews; refreshList writes to it, so refreshList can only run after initViews.
     */
    private TextView clearCountView = null;
    private AchievementAdapter adapter = null;

    private void showRewardDialog(int id, int point) {
        // Only show the dialog when the reward was actually granted
        if (store.claimAchievement(id, point)) {
            AchieveChangeDialog dialog = AchieveChangeDialog.newInstance();
            dialog.setPoint(point);
            // Passing refreshList lets the dialog trigger a reload, which rereads the store so the
            // claimed row redraws with its button disabled.
            dialog.setListener(this::refreshList);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    private void initViews() {
        findViewById(R.id.returnBtn).setOnClickListener(this);
        ListView listView = findViewById(R.id.ListAchieve);
        clearCountView = findViewById(R.id.clearCount);
        // The adapter is assigned here, before refreshList at the end of this method needs it.
        listView.setAdapter(adapter = new AchievementAdapter(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.ad_imobile);
        adView.loadAd(adRequest);
        refreshList();
    }

    private void refreshList() {
        List<Achievement> achievements = store.getAchievements();
        int completeCount = 0;
        for (Achievement achievement : achievements) {
            // Using >= also counts an entry whose completeCount overshoots, so 12 of 10 is counted
            // as done.
            if (achievement.completeCount >= achievement.achievementCount) {
                completeCount++;
            }
        }
        // Counts entries whose completeCount reached achievementCount, whether claimed or not,
        // e.g. 3 of 10 done shows "3 / 10".
        clearCountView.setText(completeCount + " / " + achievements.size());
        // The adapter keeps this list itself, so later reloads must pass a new list and then
        // notify.
        adapter.setAchievements(achievements);
        // Makes the ListView call getView again for the visible rows with the new data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.returnBtn) {
            playSound(2);
            Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
            // Tells DressUpActivity which screen it was opened from, under the "className" extra.
            intent.putExtra("className", getComponentName().getClassName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achieve);
        store = new ShopDbHelper(this);
        initViews();
        applyFontToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
            intent.putExtra("className", getComponentName().getClassName());
            startActivity(intent);
            finish();
        }
        // Other keys go straight to super; the back key reaches it too, after the redirect and
        // finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds each Achievement to a row, enabling the claim button only for finished, unclaimed
     * entries.
     */
    private class AchievementAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<Achievement> achievements;

        AchievementAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private void onPointClick(int id, int point, View v) {
            showRewardDialog(id, point);
        }

        void setAchievements(List<Achievement> achievements) {
            this.achievements = achievements;
        }

        @Override
        public int getCount() {
            // Before the first setAchievements the list is null, so the ListView shows no rows
            // instead of throwing.
            return achievements == null ? 0 : achievements.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once, and its child views are cached in a ViewHolder stored as
            // the tag; a recycled row reuses them through getTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.achieve_list_item, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.achiveTitle);
                holder.detailView = convertView.findViewById(R.id.achiveDetail);
                holder.pointView = convertView.findViewById(R.id.achivePoint);
                holder.pointButton = convertView.findViewById(R.id.pointGetBtn);
                holder.progressBar = convertView.findViewById(R.id.progressBar);
                holder.completeCountView = convertView.findViewById(R.id.completeCount);
                holder.listOnView = convertView.findViewById(R.id.listOn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(achievements.get(position).title);
            holder.detailView.setText(achievements.get(position).detail);
            // Copied into finals so the click lambda captures this row's values, not those of a
            // later row bound into a recycled view.
            final int point = achievements.get(position).addPoint;
            final int id = achievements.get(position).achievementId;
            holder.pointView.setText(String.valueOf(point));
            // A recycled row may still be enabled from a claimable entry, so it is reset here.
            // Only the claimable branch turns it back on and attaches a fresh listener.
            holder.pointButton.setEnabled(false);
            // A getFlag of 0 means the reward is unclaimed; only then can the button be enabled,
            // once completeCount reaches achievementCount. Any other getFlag shows the listOn
            // marker and keeps the button disabled.
            if (achievements.get(position).getFlag == 0) {
                if (achievements.get(position).completeCount < achievements.get(position).achievementCount) {
                    // Unfinished and unclaimed entries keep the disabled button with the
                    // achieve_st02 background.
                    holder.pointButton.setBackgroundResource(R.drawable.achieve_st02);
                } else {
                    holder.pointButton.setEnabled(true);
                    holder.pointButton.setBackgroundResource(R.drawable.achieve_point_get_container);
                    holder.pointButton.setOnClickListener(v -> onPointClick(id, point, v));
                }
                // Hidden explicitly because a recycled view from a claimed row would still show
                // the marker.
                holder.listOnView.setVisibility(View.INVISIBLE);
            } else {
                holder.listOnView.setVisibility(View.VISIBLE);
                holder.pointButton.setBackgroundResource(R.drawable.achieve_st01);
            }
            // Set max before progress so completeCount is clamped against this row's
            // achievementCount, not a recycled row's.
            holder.progressBar.setMax(achievements.get(position).achievementCount);
            holder.progressBar.setProgress(achievements.get(position).completeCount);
            // The text uses the raw counts, so an overshoot reads "12 / 10" while the bar only
            // shows full.
            holder.completeCountView.setText(achievements.get(position).completeCount + " / " + achievements.get(position).achievementCount);
            return convertView;
        }
    }

    /**
     * Static holder for one row's child views. Being static, it keeps no reference to the
     * activity.
     */
    private static final class ViewHolder {
        TextView titleView;
        TextView pointView;
        TextView detailView;
        ImageButton pointButton;
        ProgressBar progressBar;
        TextView completeCountView;
        ImageView listOnView;
    }
}
