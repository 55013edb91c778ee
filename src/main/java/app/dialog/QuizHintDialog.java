/*
 * Shows a non-cancelable, full-screen hint for one quiz: a character picture composed from the
 * items in that quiz's slots, plus a ten-second countdown. The quiz id travels in the arguments
 * bundle under "QUIZ_ID" and is read when the dialog is built. Each onStart calls playFastBgm and
 * starts a fresh countdown, and onStop cancels it. The dialog ends either from the OK button,
 * which calls onConfirm, or from the countdown finishing, which calls onTimeout; both paths call
 * playMainBgm and dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.Item;
import app.store.ItemRepository;

import com.fensafen.halcon.lululolo.BaseActivity;
import com.fensafen.halcon.lululolo.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

public class QuizHintDialog extends BaseDialogFragment {
	private HintListener listener;
	/**
	 * Created in onStart and cancelled in onStop or by the OK button, so a dialog that stops and
	 * starts again restarts its countdown from ten seconds.
	 */
	private HintCountdown timer;
	private TextView countDownText;

    public static QuizHintDialog newInstance(int quizId) {
    	QuizHintDialog dialog = new QuizHintDialog();
        Bundle args = new Bundle();
        args.putInt("QUIZ_ID", quizId);
        dialog.setArguments(args);
        return dialog;
    }
    
    /**
     * Composes the picture back to front, passing each partial bitmap to overlayBitmap with the
     * next layer's id and name. The order is: M images of categories 4, 1, 6 and 5; the character
     * body; D images of 7, 3, 2, 5 and 6; the face; then D images of 8, 4 and 1.
     */
    private Bitmap buildCharacterBitmap(int quizId) {
        // The hosting activity must be a BaseActivity, since the cast fails otherwise.
        final BaseActivity context = (BaseActivity)getActivity();
		final int charWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.quiz_hint_item_layout_width);
		final int charHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.quiz_hint_item_layout_height);
    	
    	// Index is the item category minus one; value is the item's position in the list, or -1
		int[] items = {-1, -1, -1, -1, -1, -1, -1, -1};
        // Both character resources are picked below from the girl id and stay 0 when the id
        // matches neither name.
        int charImage_behind = 0;
        int charFaceImage_behind = 0;
        Bitmap bg = null;
        Bitmap result = null;
        
		// Retrieve items
        List<Item> slotItems = ItemRepository.getInstance(context).getSlotItemsCopy(quizId);
        
        // Map each category to the position of its item
        for (int i=0;i<slotItems.size();i++) {
			Item item = slotItems.get(i);
        	// Categories must run from 1 to 8 to index the array. When two items share a category,
        	// the later position wins: for slots [category 4, category 1], items[3] becomes 0 and
        	// items[0] becomes 1.
        	items[item.getCategory()-1] = i;
        }
        
        // Draw background
        if (items[3] != -1) {
	        // bg starts as null, so the first overlay call receives no base bitmap. With no
	        // category-4 item, the ear layer is the first drawn instead.
	        bg = context.overlayBitmap(null, slotItems.get(items[3]).getMImageId(), slotItems.get(items[3]).getMImageName(), charWidth, charHeight);
        }
        
        // Draw items (above background)
        int shortEar = 0;
        if (items[0] != -1) {
			final Item earItem = slotItems.get(items[0]);
			// The ear item's flag selects the character body: 0 picks char_on_*, anything else
			// picks char_of_*. With no ear item the flag stays 0.
			shortEar = earItem.getEarFlag();
			bg = context.overlayBitmap(bg, earItem.getMImageId(), earItem.getMImageName(), charWidth, charHeight);
        } 
        if (items[5] != -1) {
        	final Item armItem = slotItems.get(items[5]);        
        	bg = context.overlayBitmap(bg, armItem.getMImageId(), armItem.getMImageName(), charWidth, charHeight);       	        	
        }
        if (items[4] != -1) {
        	final Item legItem = slotItems.get(items[4]);
			bg = context.overlayBitmap(bg, legItem.getMImageId(), legItem.getMImageName(), charWidth, charHeight);       
        }
        
        // The M-image layers so far sit behind the character body drawn next; the D images drawn
        // afterwards sit in front of it.
        String charId = context.getGirlId();
        if ("char_lulu".equals(charId)) {
        	charImage_behind = shortEar==0 ? R.drawable.char_on_lulu : R.drawable.char_of_lulu;
        	charFaceImage_behind= R.drawable.char_face_lulu;
        } else if ("char_lolo".equals(charId)) {
        	charImage_behind = shortEar==0 ? R.drawable.char_on_lolo : R.drawable.char_of_lolo;
        	charFaceImage_behind= R.drawable.char_face_lolo;
        }
        
		// Draw character
        Bitmap temp = context.overlayBitmap(bg, charImage_behind, null, charWidth, charHeight);                
        
		// Draw items (above character)
        if (items[6] != -1) {
	        Item underItem = slotItems.get(items[6]);        
	        temp = context.overlayBitmap(temp, underItem.getDImageId(), underItem.getDImageName(), charWidth, charHeight);
        }

        if (items[2] != -1) {
	        Item bodyItem = slotItems.get(items[2]);        
	        temp = context.overlayBitmap(temp, bodyItem.getDImageId(), bodyItem.getDImageName(), charWidth, charHeight);
        }
        
        if (items[1] != -1) {
	        Item dressItem = slotItems.get(items[1]);        
	        temp = context.overlayBitmap(temp, dressItem.getDImageId(), dressItem.getDImageName(), charWidth, charHeight);
        }
        
        // Categories 5 and 6 are drawn twice: their M image goes behind the body and their D image
        // in front of it.
        if (items[4] != -1) {
        	final Item legItem = slotItems.get(items[4]);
	        temp = context.overlayBitmap(temp, legItem.getDImageId(), legItem.getDImageName(), charWidth, charHeight);       
        }
		
        if (items[5] != -1) {
	        Item armItem = slotItems.get(items[5]);
	        temp = context.overlayBitmap(temp, armItem.getDImageId(), armItem.getDImageName(), charWidth, charHeight);
        }        

        // The face goes over the clothing and limbs but under the category 8, 4 and 1 D images
        // drawn after it.
        temp = context.overlayBitmap(temp, charFaceImage_behind, null, charWidth, charHeight);

        if (items[7] != -1) {
	        Item faceItem = slotItems.get(items[7]);        
	        temp = context.overlayBitmap(temp, faceItem.getDImageId(), faceItem.getDImageName(), charWidth, charHeight);
        }
        
        if (items[3] != -1) {
	        Item headItem = slotItems.get(items[3]);        
	        temp = context.overlayBitmap(temp, headItem.getDImageId(), headItem.getDImageName(), charWidth, charHeight);
        }

        if (items[0] != -1) {
        	Item earItem = slotItems.get(items[0]);        
	        result = context.overlayBitmap(temp, earItem.getDImageId(), earItem.getDImageName(), charWidth, charHeight);
        } else {
        	// With no ear item, the picture ends with the last layer already drawn.
        	result = temp;
        }
	        
        return result;	        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {    	
    	// Only set by newInstance, so the dialog must be created through it.
    	final int quizId = getArguments().getInt("QUIZ_ID");
		final Dialog dialog = new Dialog(getActivity());
		Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.quiz_hint);
		
		// Back presses and outside touches cannot close the dialog; only the OK button and the
		// countdown's end do.
		setCancelable(false);
		
		// Transparent window background
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		
		// Set up countdown text
		countDownText = dialog.findViewById(R.id.countDown);
		
		// Set up character image		
		Bitmap charBitmap = buildCharacterBitmap(quizId);
		// countDownText and the character image are set up here in onCreateDialog, which the
		// fragment runs before onStart starts the countdown that writes into that text view.
		ImageView img = dialog.findViewById(R.id.quiz_character);
		img.setImageBitmap(charBitmap);

		// Set up OK button
		View okButton = dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The timer exists because onStart has run while the dialog is visible. Nulling it
				// makes the later onStop skip a second cancel.
				timer.cancel();
				timer = null;
				if (listener != null) {
					listener.onConfirm();
				}
				// Undoes the playFastBgm call made in onStart, just as onFinish does on timeout.
				playMainBgm();
				dismiss();				
			}

		});
		
		return dialog;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	playFastBgm();
    	// A new timer is made on every start because a cancelled CountDownTimer is not resumed
    	// here.
    	timer = new HintCountdown();
    	timer.start();
    }
    
    @Override
    public void onStop() {
    	if (timer != null) {
    		timer.cancel();
    	}
    	super.onStop();
    }
    
    public class HintCountdown extends CountDownTimer {
    	private final DecimalFormat formatter = new DecimalFormat("0");
    	
    	HintCountdown() {
    		// Runs for 10000 ms and ticks every 1000 ms.
    		super(10000, 1000);
    	}
    	
    	@Override
    	public void onTick(long millisUntilFinished) {
    		// Shows whole seconds left: at 9500 ms, 9500/1000 is 9 and 9 % 60 is 9, giving "9".
    		// Since the total is ten seconds, the % 60 never changes the value.
    		countDownText.setText(formatter.format((millisUntilFinished/1000)%60));
    	}
    	
    	@Override
    	public void onFinish() {
    		// Clears the last shown digit before the listener runs and the dialog is dismissed.
    		countDownText.setText("");
			if (listener != null) {
				listener.onTimeout();
			}
			playMainBgm();
    		dismiss();
    	}	
    }
    
    /**
     * onConfirm comes from the OK button and onTimeout from the countdown ending; only one of them
     * runs for each dialog.
     */
    public interface HintListener {
		public void onConfirm();
		public void onTimeout();
	}
    
    public QuizHintDialog setListener(HintListener listener) {
    	this.listener = listener;
    	return this;
    }
}
