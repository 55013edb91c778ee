/*
 * Shows a full-screen how-to guide: a close button that plays a sound effect and dismisses, above
 * a ViewPager that pages through four fixed drawables. The inner PagerAdapter creates an ImageView
 * for each page on demand and uses that view itself as the page key. It removes the view from the
 * pager when the pager discards the page.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensafen.halcon.lululolo.R;

import java.util.Objects;

public class HowToDialog extends BaseDialogFragment {
    public static HowToDialog newInstance() {
        HowToDialog frag = new HowToDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.howto);
        // ウィンドウ背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // クローズボタンにリスナーを設定
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays before dismiss, through playSe, which is not defined in this
                // class and comes from the base dialog fragment.
                playSe(2);
                dismiss();
            }
        });

        ViewPager mViewPager = dialog.findViewById(R.id.pager);
        mViewPager.setAdapter(new HowToPagerAdapter());

        return dialog;
    }

    private class HowToPagerAdapter extends PagerAdapter {
        /**
         * Page order and count come from this array; adding a drawable here adds a page, since
         * getCount returns its length.
         */
        private final int[] pageImages = new int[]{R.drawable.howto_01, R.drawable.howto_02, R.drawable.howto_03, R.drawable.howto_04};

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as its key.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setImageResource(pageImages[position]);
            view.setAdjustViewBounds(true);
            // The view has to be added to the container here; the pager does not add it from the
            // returned key.
            container.addView(view);

            return view;
        }
    }
}
