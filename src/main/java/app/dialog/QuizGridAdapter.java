/*
 * Backs a grid of quizzes, each cell showing the quiz image, looked up by drawable name, and up to
 * three badges. getView recycles cells through a holder in the view tag and clears all badges. It
 * then adds the challenge badge when the quiz id equals challengeId, the medal badge for a cleared
 * quiz, and the new badge by comparing deliveryDate with newThreshold. A quiz without an image
 * name gets a fixed placeholder and no badges.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.store.QuizData;

import com.fensafen.halcon.lululolo.R;

public class QuizGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private QuizData[] items;
    private final int challengeId;
    /**
     * Compared against deliveryDate plus 100 in getView; set once at construction.
     */
    private final int newThreshold;

    public QuizGridAdapter(Context context, QuizData[] items, int challengeId, int newThreshold) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.challengeId = challengeId;
        this.newThreshold = newThreshold;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < getCount()) {
            return items[position];
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (items != null && position >= 0 && position < getCount()) {
            // quizId doubles as the row id; out-of-range positions give 0.
            return items[position].quizId;
        }
        else {
            return 0;
        }
    }

    public class QuizViewHolder {
        ImageView image;
        ImageView challengeIcon;
        ImageView medalIcon;
        ImageView newIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuizViewHolder holder;
        View result = convertView;

        if (result == null) {
            result = inflater.inflate(R.layout.quiz_grid_item, parent, false);

            holder = new QuizViewHolder();
            holder.image = result.findViewById(R.id.grid_item_image);
            holder.challengeIcon = result.findViewById(R.id.challengeIcon);
            holder.medalIcon = result.findViewById(R.id.medalIcon);
            holder.newIcon = result.findViewById(R.id.newIcon);

            result.setTag(holder);
        }
        else {
            holder = (QuizViewHolder)result.getTag();
        }

        // Indexed directly; the grid asks only for positions below getCount.
        QuizData quizData = items[position];
        // A recycled cell may show another quiz's badges, so all three are cleared first.
        holder.challengeIcon.setImageDrawable(null);
        holder.medalIcon.setImageDrawable(null);
        holder.newIcon.setImageDrawable(null);

        if (!TextUtils.isEmpty(quizData.quizImage)) {
            // getIdentifier looks the drawable up by name at run time and returns 0 when no such
            // drawable exists.
            int id = result.getContext().getResources().getIdentifier(quizData.quizImage, "drawable", result.getContext().getPackageName());
            holder.image.setImageResource(id);

            // Only quizzes whose id equals challengeId get this badge.
            if (challengeId == quizData.quizId) {
                holder.challengeIcon.setImageResource(R.drawable.quiz_badge_challenge);
            }
            // Only a clear flag of exactly 1 counts as cleared.
            if (quizData.clearFlag == 1) {
                holder.medalIcon.setImageResource(R.drawable.quiz_badge_medal);
            }
            // Shows the new badge when deliveryDate plus 100 is at least newThreshold; with threshold
            // 500, deliveryDate 400 or more counts.
            if (quizData.deliveryDate + 100 >= newThreshold) {
                holder.newIcon.setImageResource(R.drawable.quiz_badge_new);
            }
        }
        else {
            // The badges were already cleared above, so a placeholder cell shows none.
            holder.image.setImageResource(R.drawable.quiz_000_m);
        }

        return result;
    }
}
