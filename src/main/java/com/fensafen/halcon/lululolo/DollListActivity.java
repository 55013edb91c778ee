package com.fensafen.halcon.lululolo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;
import app.store.SavedDoll;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved dolls newest first; each row is a stack of part images rebuilt from the part ids
 * stored with the record, and tapping a row reopens it in the dress up screen.
 */
public class DollListActivity extends BaseActivity implements View.OnClickListener {
	//define the list adapter
	public class DollListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		DollListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows the contacts list, so any change to contacts must be followed by
			// notifyDataSetChanged.
			return contacts.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			//call create part list method
			loadParts();

			//store the controls that using
			final ViewHolder holder;

			// A new view and holder are made on every call and convertView is never reused, so
			// holder state from other rows cannot leak into this one.
			holder = new ViewHolder();
			//bind 'save list' to list view
			View view = mInflater.inflate(R.layout.save_list_item, null);
			holder.backImage2 = view.findViewById(R.id.img2_back);

			//character body and head
			holder.image1 = view.findViewById(R.id.img1);
			holder.image2 = view.findViewById(R.id.img2);

			//character shirt
			holder.image3 = view.findViewById(R.id.img3);

			//character pants
			holder.image4 = view.findViewById(R.id.img4);

			//character bag
			holder.image5 = view.findViewById(R.id.img5);
			holder.image5Back = view.findViewById(R.id.img5_back);

			//character dress
			holder.image6 = view.findViewById(R.id.img6);
			holder.image6Back = view.findViewById(R.id.img6_back);

			//character jacket
			holder.image7 = view.findViewById(R.id.img7);
			holder.image7Back = view.findViewById(R.id.img7_back);

			//character shoes
			holder.image8 = view.findViewById(R.id.img8);

			//character underwear
			holder.image9 = view.findViewById(R.id.img9);

			//character face
			holder.image10 = view.findViewById(R.id.img10);

			holder.dateText = view.findViewById(R.id.date);
			holder.nameText = view.findViewById(R.id.name);
			holder.webStatusText = view.findViewById(R.id.webStatus);
			holder.viewButton = view.findViewById(R.id.view_btn);

			view.setTag(holder);
			// The tag carries the record's _id; deleteItem, openDressUp and the touch handler all
			// parse it back with Integer.parseInt.
			holder.viewButton.setTag(contacts.get(position).getId());

			//analyze level
			int levelFlg = 0;
			// "-1" in a stored part column means no part of that kind; any other value must parse
			// as an int or parseInt throws.
			if(!"-1".equals(contacts.get(position).getHead())){
				int place = findPartIndex(1, Integer.parseInt(contacts.get(position).getHead())) ;
				// The ear flag of the chosen head part picks the character drawable: 0 gives the
				// "on" image, anything else the "of" image.
				levelFlg = headParts.get(place).getEarFlag();
			}

			//set character (lulu or lolo) image using the number that saved
			if("char_lulu".equals(contacts.get(position).getCharacter())){
				holder.image1.setImageBitmap(loadScaledBitmap(getCharacterDrawable(
						"char_lulu", levelFlg), null, imageWidth,imageHeight));
				holder.image10.setImageBitmap(loadScaledBitmap(R.drawable.char_face_lulu,
						null, imageWidth, imageHeight));
			}else if("char_lolo".equals(contacts.get(position).getCharacter())){
				holder.image1.setImageBitmap(loadScaledBitmap(getCharacterDrawable("char_lolo",
						levelFlg), null, imageWidth,imageHeight));
				holder.image10.setImageBitmap(loadScaledBitmap(R.drawable.char_face_lolo,
						null, imageWidth, imageHeight));
			}

			//set underwear image using the number that saved
			if("-1".equals(contacts.get(position).getUnderwear()) == false){
				// findPartIndex returns 0 for an id not in the list, so an unknown saved id shows
				// the first part of that kind rather than failing.
				holder.image9.setImageBitmap(loadScaledBitmap(underwearParts.get(findPartIndex(8,
						Integer.parseInt(contacts.get(position).getUnderwear()))).getDImageId(),
						underwearParts.get(findPartIndex(8,
								Integer.parseInt(contacts.get(position).getUnderwear()))).getDImageName(),imageWidth, imageHeight));
			}

			//set head image using the number that saved
			if(!"-1".equals(contacts.get(position).getHead())){
				int place = findPartIndex(1, Integer.parseInt(contacts.get(position).getHead())) ;
				// Head, dress, jacket and bag each have a second image (M) drawn in a separate
				// back view as well as the main (D) image.
				holder.backImage2.setImageBitmap(loadScaledBitmap(headParts.get(place).getMImageId(),
                        headParts.get(place).getMImageName(),imageWidth, imageHeight));
				holder.image2.setImageBitmap(loadScaledBitmap(headParts.get(place).getDImageId(),
                        headParts.get(place).getDImageName(),imageWidth, imageHeight));
			}

			//set shoes image using the number that saved
			if("-1".equals(contacts.get(position).getShoes()) == false){
				holder.image8.setImageBitmap(loadScaledBitmap(shoeParts.get(findPartIndex(7,
						Integer.parseInt(contacts.get(position).getShoes()))).getDImageId(),
						shoeParts.get(findPartIndex(7,
								Integer.parseInt(contacts.get(position).getShoes()))).getDImageName(),imageWidth, imageHeight));
			}

			//set pants image using the number that saved
			if("-1".equals(contacts.get(position).getPants()) == false){
				holder.image4.setImageBitmap(loadScaledBitmap(pantsParts.get(findPartIndex(3,
						Integer.parseInt(contacts.get(position).getPants()))).getDImageId(),
						pantsParts.get(findPartIndex(3,
								Integer.parseInt(contacts.get(position).getPants()))).getDImageName(),imageWidth, imageHeight));
			}

			//set shirts image using the number that saved
			if("-1".equals(contacts.get(position).getShirt()) == false){
				holder.image3.setImageBitmap(loadScaledBitmap(shirtParts.get(findPartIndex(2,
						Integer.parseInt(contacts.get(position).getShirt()))).getDImageId(),
						shirtParts.get(findPartIndex(2,
								Integer.parseInt(contacts.get(position).getShirt()))).getDImageName(),imageWidth, imageHeight));
			}

			//set clothes image using the number that saved
			if("-1".equals(contacts.get(position).getDress()) == false){
				holder.image6.setImageBitmap(loadScaledBitmap(dressParts.get(findPartIndex(5,
						Integer.parseInt(contacts.get(position).getDress()))).getDImageId(),
						dressParts.get(findPartIndex(5,
								Integer.parseInt(contacts.get(position).getDress()))).getDImageName(),imageWidth, imageHeight));
				holder.image6Back.setImageBitmap(loadScaledBitmap(dressParts.get(findPartIndex(5,
						Integer.parseInt(contacts.get(position).getDress()))).getMImageId(),
						dressParts.get(findPartIndex(5,
								Integer.parseInt(contacts.get(position).getDress()))).getMImageName(),imageWidth, imageHeight));
			}

			//set jacket image using the number that saved
			if("-1".equals(contacts.get(position).getJacket()) == false){
				holder.image7.setImageBitmap(loadScaledBitmap(jacketParts.get(findPartIndex(6,
						Integer.parseInt(contacts.get(position).getJacket()))).getDImageId(),
						jacketParts.get(findPartIndex(6,
								Integer.parseInt(contacts.get(position).getJacket()))).getDImageName(),imageWidth, imageHeight));
				holder.image7Back.setImageBitmap(loadScaledBitmap(jacketParts.get(findPartIndex(6,
						Integer.parseInt(contacts.get(position).getJacket()))).getMImageId(),
						jacketParts.get(findPartIndex(6,
								Integer.parseInt(contacts.get(position).getJacket()))).getMImageName(),imageWidth, imageHeight));
			}

			//set bag image using the number that saved
			if("-1".equals(contacts.get(position).getBag()) == false){
				holder.image5.setImageBitmap(loadScaledBitmap(bagParts.get(findPartIndex(4,
						Integer.parseInt(contacts.get(position).getBag()))).getDImageId(),
						bagParts.get(findPartIndex(4,
								Integer.parseInt(contacts.get(position).getBag()))).getDImageName(),imageWidth, imageHeight));
				holder.image5Back.setImageBitmap(loadScaledBitmap(bagParts.get(findPartIndex(4,
						Integer.parseInt(contacts.get(position).getBag()))).getMImageId(),
						bagParts.get(findPartIndex(4,
								Integer.parseInt(contacts.get(position).getBag()))).getMImageName(),imageWidth, imageHeight));
			}

			//set text to text view
			holder.dateText.setText(contacts.get(position).getCreateDate());
			// The name is shown with the chan string appended after it.
			holder.nameText.setText(contacts.get(position).getName()+getString(R.string.chan));
			holder.dateText.setPadding(15, 25, 5, 5);
			holder.nameText.setPadding(15, 0, 5, 5);

			//delete mode
			if(deleteMode) holder.viewButton.setVisibility(View.INVISIBLE);
			else holder.viewButton.setVisibility(View.VISIBLE);

			//press delete (X) button to delete the doll
			holder.viewButton.setOnClickListener(v -> deleteItem(v));

			//press the doll object to load data to dress up activity and can adjust to the different design
			view.setOnClickListener(v -> openDressUp(v));

			LinearLayout panel = view.findViewById(R.id.middlePanel);
			panel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The view button is looked up through the panel's parent, so middlePanel must
					// stay a direct child of the LinearLayout holding view_btn.
					Button btn = ((LinearLayout)v.getParent()).findViewById(R.id.view_btn);
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							//ignore the record that was just deleted
							if(Integer.parseInt("" + btn.getTag()) != selectedId){
								playSound(6);

								//call intent to move to dress up activity
								Intent intent = new Intent(DollListActivity.this, DressUpActivity.class);
								//disable new people flag
								intent.putExtra("NewPeopleFlg", false);
								//use database ID
								intent.putExtra("ID", Integer.parseInt("" + btn.getTag()));
								startActivity(intent);
								//close current activity
								finish();
							}
							break;
						default :
							break;
					}
					return true;
				}});
			return view;
		}

		//when click delete button
		private void deleteItem(View v) {
			playSound(2);

			//get data from the object
			Button btn = (Button)v;
			// Remembering the deleted id lets the open handlers ignore a tap on a row that still
			// carries that id before the list refreshes.
			selectedId = Integer.parseInt("" + btn.getTag());

			//delete selected record
			deleteContact(selectedId);
			// loadContacts appends, so the list must be cleared first or every record would appear
			// twice.
			contacts.clear();

			//reload the list from the database
			loadContacts();
			adapter.notifyDataSetChanged();
		}

		//method for press the doll
		private void openDressUp(View v) {
			// Here v is the row view itself, so view_btn is found directly inside it.
			Button btn = v.findViewById(R.id.view_btn);
			//ignore the record that was just deleted
			if(Integer.parseInt("" + btn.getTag()) != selectedId){
				playSound(6);

				//call intent to move to dress up activity
				Intent intent = new Intent(DollListActivity.this, DressUpActivity.class);
				//disable new people flag
				intent.putExtra("NewPeopleFlg", false);
				//use database ID
				intent.putExtra("ID", Integer.parseInt("" + btn.getTag()));
				startActivity(intent);
				//close current activity
				finish();
			}
		}
	}

	//create the variables
	private final List<SavedDoll> contacts = new ArrayList<SavedDoll>();
	private DollListAdapter adapter = null;
	private ShopDbHelper database;

	//create the variable for using the range of dress up
	private static List<Item> headParts;
	private static List<Item> pantsParts;
	private static List<Item> underwearParts;
	private static List<Item> shirtParts;
	private static List<Item> bagParts;
	private static List<Item> jacketParts;
	private static List<Item> shoeParts;
	private static List<Item> dressParts;

	//deleteMode for switching of saved mode and delete mode
	private boolean deleteMode;

	//stored the width and height of image size
	private int imageWidth = 112;
	private int imageHeight = 200;

	//selected ID
	private int selectedId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//define the variables
		Display disp = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		//get data from dimension to define image size
		imageWidth = getResources().getDimensionPixelSize(R.dimen.IMAGE_WIDTH);
		imageHeight = getResources().getDimensionPixelSize(R.dimen.IMAGE_HEIGHT);

		//default value
		deleteMode = true;

		// imageWidth and imageHeight are read from dimensions before any row is built; the field
		// defaults of 112 and 200 only apply until then.
		super.onCreate(savedInstanceState);
		//create database and load the data from the database
		database = new ShopDbHelper(this);
		// Contacts are loaded before the adapter is created, so the first layout already has the
		// full count.
		loadContacts();

		setContentView(R.layout.savelist);
		enableMenuKey(getWindow());

		//press delete button to enter delete mode
		findViewById(R.id.deleteBtn).setOnClickListener(v -> {
			playSound(2);

			//inverse the value
			deleteMode ^= true;
			// Toggling delete mode only needs a redraw because getView reads deleteMode for every
			// row.
			adapter.notifyDataSetChanged();
		});

		//call list view
		ListView listView = findViewById(R.id.ListView01);
		adapter = new DollListAdapter(this);
		listView.setAdapter(adapter);

		//press return button to return to title page
		Button btn = findViewById(R.id.returnBtn);
		btn.setOnClickListener(this);

		AdView adView = findViewById(R.id.ad_imobile);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		applyFontToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//key function
		//when press the 'return' button, go back to title page
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//call title page
			Intent intent = new Intent(DollListActivity.this, TitleViewActivity.class);
			startActivity(intent);
			//close current activity
			finish();
		}
		// The title screen is started before the default back handling runs, so back both opens
		// the title and closes this screen.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	//press the return button to call title page
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.returnBtn){
			playSound(2);
			//call title page
			Intent intent = new Intent(DollListActivity.this, TitleViewActivity.class);
			startActivity(intent);

			//close current activity
			finish();
		}
	}

	//create doll rectangle and button on the list
	public static final class ViewHolder {
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public ImageView image5;
		public ImageView image5Back;
		public ImageView image6;
		public ImageView image6Back;
		public ImageView image7;
		public ImageView image7Back;
		public ImageView image8;
		public ImageView image9;
		public ImageView image10;
		public ImageView backImage2;
		public TextView dateText;
		public TextView nameText;
		public TextView webStatusText;
		Button viewButton;
	}

	//load the doll information to list
	private void loadContacts() {
		final SQLiteDatabase db;

		try {
			db = database.getReadableDatabase();
			Cursor cursor = null;
			try {
				String[] columns = {"_id", "backgroundid", "filename",
						"createdate", "peoplename", "headflg",
						"shirtflg", "pantsflg", "bagflg", "dressflg", "jacketflg",
						"shoesflg", "underwear", "character", "webStatus"};
				// Newest records first; rows with _id -1 are left out of the list.
				cursor = db.query("contacts", columns, "_id<>-1", null, null, null, "createdate DESC");
				cursor.moveToFirst();
				// Stops when the position reaches the count, which also ends at once on an empty
				// result, since moveToFirst then leaves position at 0.
				while (cursor.getPosition() != cursor.getCount()) {
					SavedDoll doll = new SavedDoll();

					// The record _id is stored as the doll id and later used as the row tag
					// and delete key.
					doll.setId(cursor.getInt(0));
					doll.unusedText(cursor.getString(1));
					doll.unusedExtra(cursor.getString(2));

					doll.setCreateDate(cursor.getString(3));
					doll.setName(cursor.getString(4));
					// Each part column goes to the field of its part; the list picks the body by
					// the ear flag of the head item.
					doll.setHead(cursor.getString(5));
					doll.setShirt(cursor.getString(6));
					doll.setPants(cursor.getString(7));
					doll.setJacket(cursor.getString(10));
					doll.setDress(cursor.getString(9));

					doll.setShoes(cursor.getString(11));
					doll.setBag(cursor.getString(8));
					doll.setUnderwear(cursor.getString(12));
					doll.setCharacter(cursor.getString(13));

					doll.unusedDetail(cursor.getString(14));

					contacts.add(doll);
					cursor.moveToNext();
				}

				//mark cursor is closed
				cursor.close();
			} finally {
				// This try-finally ensures that the underlying connection to the database is closed
				if (db != null) {
					// Closing here runs even if the query throws; an SQLException is then only
					// printed and the list keeps what was added.
					db.close();
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
 
	//delete selected record from the database
	private void deleteContact(int id) {
		SQLiteDatabase db = database.getWritableDatabase();
		//delete record by the ID
		db.delete("contacts", "_id=?", new String[] {""+id});
		db.close();
	}

	/**
	 * Returns 0 for any label other than the two characters.
	 */
	private int getCharacterDrawable(String characterLabel, int earFlag) {
		if ("char_lulu".equals(characterLabel)) {
			return earFlag == 0 ? R.drawable.char_on_lulu : R.drawable.char_of_lulu;
		}
		if ("char_lolo".equals(characterLabel)) {
			return earFlag == 0 ? R.drawable.char_on_lolo : R.drawable.char_of_lolo;
		}
		return 0;
	}

	/**
	 * Type codes 1 to 8 match the repository categories used in loadParts; a negative id is
	 * returned unchanged and an unknown code gives -1.
	 */
	private int findPartIndex(int typeCode, int id) {
		if(id < 0) return id;
		List list;
        switch (typeCode) {
            case 1:
                list = headParts;
                break;
            case 2:
                list = shirtParts;
                break;
            case 3:
                list = pantsParts;
                break;
            case 4:
                list = bagParts;
                break;
            case 5:
                list = dressParts;
                break;
            case 6:
                list = jacketParts;
                break;
            case 7:
                list = shoeParts;
                break;
            case 8:
                list = underwearParts;
                break;
            default:
                return -1;
        }
		for(int i=0; i < list.size(); i++){
			if(id == ((Item)list.get(i)).getItemId()){
				return i;
			}
		}
		// An id not in the list falls back to index 0, which throws only if that list is empty.
		return 0;
	}

	private void loadParts() {
		ItemRepository repo = ItemRepository.getInstance(getApplicationContext());
		headParts    = repo.getPurchasedItems(1);
		shirtParts   = repo.getPurchasedItems(2);
		pantsParts   = repo.getPurchasedItems(3);
		bagParts     = repo.getPurchasedItems(4);
		dressParts   = repo.getPurchasedItems(5);
		jacketParts  = repo.getPurchasedItems(6);
		shoeParts    = repo.getPurchasedItems(7);
		underwearParts = repo.getPurchasedItems(8);
	}

	@Override
	protected void onResume() {
		// Audio track 1 is started on every resume, including the first one after onCreate.
		startAudio(1);
		super.onResume();
	}
}
