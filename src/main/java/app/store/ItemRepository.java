/*
 * Loads every item_data row into memory, sorts each item into one of eight category lists by
 * item_category, indexes it by id, and serves filtered views of those lists. loadItems reads the
 * table in category and item_number order, then builds the rare list and the per-quiz item lists
 * from the quizzes ShopDbHelper returns. getInstance reruns the load when the lists are missing,
 * and reload always reruns it. All data sits in static fields, so the single instance is only a
 * handle. Every list, map and filter result points at the same Item objects, and
 * markCategoryItemPurchased changes those objects in place, so each view sees the change.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import app.shop.ShopDbHelper;

import com.fensafen.halcon.lululolo.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ItemRepository
{
    private static ItemRepository instance;
    /**
     * One list per item_category value 1 to 8, in item_number order; rows with any other category
     * go into no list and no map.
     */
    private static List category1Items;
    private static List category2Items;
    private static List category3Items;
    private static List category4Items;
    private static List category5Items;
    private static List category6Items;
    private static List category7Items;
    private static List category8Items;

    /**
     * Item id to Item for every loaded row; a later row with the same id replaces the earlier
     * entry.
     */
    private static SparseArray itemsById;

    /**
     * Maps a quiz's quizId to the list of items that quiz names. An entry can be null when a quiz
     * points at an item id that item_data lacks.
     */
    private static SparseArray itemSlots;

    /**
     * Holds only the items with rarePoint above zero, sorted by rarePoint
     * from lowest to highest.
     */
    private static List rareItems;
    /**
     * Builds a new list, so callers can change it without touching the category list, though the
     * items in it are still shared.
     */
    private List filterPurchased(List items) {
        List list = new ArrayList();
        Iterator<Item> iter = items.iterator();
        while(iter.hasNext()) {
            Item item = iter.next();
            if (item.getBuyFlag() == 1) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Column indexes follow the select in loadItems: 0 is item_category, 1 to 3 are the d, s and m
     * image names, 4 is item_id, and so on up to 17 for additional_discount. Reordering the query
     * means changing every index here.
     */
    private static Item readItem(Context context, Cursor cursor) {
        Item item = new Item();
        // An empty d or m name leaves both that name and its id unset (null and 0), while the s
        // name and id are always set, with id 0 when the name is empty.
        if (!TextUtils.isEmpty(cursor.getString(1))) {
            item.setDImageId(resolveImageId(context, cursor.getString(1)));
            item.setDImageName(cursor.getString(1));
        }

        item.setSImageId(resolveImageId(context, cursor.getString(2)));
        item.setSImageName(cursor.getString(2));
        if (!TextUtils.isEmpty(cursor.getString(3))) {
            item.setMImageId(resolveImageId(context, cursor.getString(3)));
            item.setMImageName(cursor.getString(3));
        }

        item.setItemId(cursor.getInt(4));
        item.setBuyFlag(cursor.getInt(5));
        item.setEarFlag(cursor.getInt(6));
        item.setShopId(cursor.getInt(7));
        item.setBuyDate(cursor.getInt(8));
        item.setPrice(cursor.getInt(9));
        item.setBuyAuthority(cursor.getInt(10));
        item.setRarePoint(cursor.getInt(11));
        item.setImgUpdDate(cursor.getInt(12));
        item.setCategory(cursor.getInt(0));
        item.setAgitatePattern(cursor.getInt(13));
        item.setSaleFrom(cursor.getInt(14));
        item.setSaleTo(cursor.getInt(15));
        item.setDiscountRate(cursor.getInt(16));
        item.setAdditionalDiscount(cursor.getInt(17));
        return item;
    }
    /**
     * An item is kept if its rarePoint is zero or below, its buyDate is on or before baseDate, and
     * it belongs to this shop. Its saleTo must also be 0 or on or after baseDate. For example,
     * with baseDate 20240105, an item with buyDate 20240101 and saleTo 0 is kept.
     */
    private List filterForSale(List items, int shopId, int baseDate, int authorityMode) {
        List list = new ArrayList();
        for (var it = items.iterator(); it.hasNext(); ) {
            Item item = (Item)it.next();
            if (item.getRarePoint() <= 0 && item.getBuyDate() <= baseDate
                    && item.getShopId() == shopId && (item.getSaleTo() == 0
                    || item.getSaleTo() >= baseDate)) {
                // For example, an item with buyAuthority 1 is dropped when authorityMode is 0 and
                // kept when authorityMode is 1.
                if (authorityMode == 0) {

                    if (item.getBuyAuthority() == 0) {
                        list.add(item);
                    }
                } else {
                    list.add(item);
                }
            }
        }
        return list;
    }
    /**
     * The first call creates the instance and loads. Later calls load again only if category1Items
     * is null, which happens when an earlier load stopped before the lists were made.
     */
    public static ItemRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ItemRepository();
            loadItems(context);
        } else {
            if (category1Items == null) {
                loadItems(context);
            }
        }
        return instance;
    }

    /**
     * Looks up a drawable by name in BaseActivity's package; an empty name skips the lookup and
     * gives 0, and Resources.getIdentifier also gives 0 when nothing matches.
     */
    private static int resolveImageId(Context context, String imageName) {
        int imageId = 0;
        if (!TextUtils.isEmpty(imageName)) {
            String packageName = BaseActivity.class.getPackage().getName();
            imageId = context.getResources().getIdentifier(imageName, "drawable", packageName);
        }
        return imageId;
    }

    private static void loadItems(Context context) {
        ShopDbHelper db = new ShopDbHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("" +
                    "select item_category, item_image_d, item_image_s, item_image_m, item_id, " +
                    "buy_flag, ear_flag, shop_id, buy_date, item_price, buy_authority, rare_point," +
                    " img_upd_date, agitate_ptn, sale_date_from, sale_date_to, discount_rate, additional_discount " +
                    "from item_data " +
                    " order by item_category,item_number ", null);
            cursor.moveToFirst();
            // The static fields are replaced with fresh collections here, so a reload drops every
            // earlier Item object. Purchase marks made only in memory by markCategoryItemPurchased
            // are lost unless the table holds them.
            itemsById = new SparseArray();
            itemSlots = new SparseArray();
            category1Items = new ArrayList();
            category2Items = new ArrayList();
            category3Items = new ArrayList();
            category4Items = new ArrayList();
            category5Items = new ArrayList();
            category6Items = new ArrayList();
            category7Items = new ArrayList();
            category8Items = new ArrayList();
            rareItems = new ArrayList();
            cursor.moveToFirst();
            // Runs until the cursor moves past the last row, where getPosition equals getCount.
            // With no rows, moveToFirst leaves the position at 0, equal to the count of 0, so the
            // loop never runs.
            while (cursor.getPosition() != cursor.getCount()) {
                Item item = null;
                // Rows whose category is outside 1 to 8 leave item null and are skipped by the
                // checks below.
                switch (cursor.getInt(0)) {
                    case 1:
                        item = readItem(context, cursor);
                        category1Items.add(item);
                        break;
                    case 2:
                        item = readItem(context, cursor);
                        category2Items.add(item);
                        break;
                    case 3:
                        item = readItem(context, cursor);
                        category3Items.add(item);
                        break;
                    case 4:
                        item = readItem(context, cursor);
                        category4Items.add(item);
                        break;
                    case 5:
                        item = readItem(context, cursor);
                        category5Items.add(item);
                        break;
                    case 6:
                        item = readItem(context, cursor);
                        category6Items.add(item);
                        break;
                    case 7:
                        item = readItem(context, cursor);
                        category7Items.add(item);
                        break;
                    case 8:
                        item = readItem(context, cursor);
                        category8Items.add(item);
                        break;

                }
                // Rare items stay in their category list as well, so one object can sit in both
                // lists.
                if (item != null && item.getRarePoint() > 0) {
                    rareItems.add(item);
                }
                if (item != null) {
                    itemsById.put(item.getItemId(), item);
                }
                cursor.moveToNext();
            }
            cursor.close();
            // Sorted once, only after every row has been read.
            Collections.sort(rareItems, new ItemRankComparator());

            // Each quiz's item ids are looked up in itemsById, so this must come after the item
            // loop has filled it.
            List<QuizData> quizzes = db.getQuizzes(99999999);
            for (QuizData quiz: quizzes) {
                // A repeated quizId reuses the existing list, so a second quiz with that id
                // appends to it.
                if (itemSlots.get(quiz.quizId) == null) {
                    itemSlots.put(quiz.quizId, new ArrayList());
                }
                // An id of 0 means the quiz has no item in that part and adds nothing; for
                // example, a quiz with only head and shoes ids set gets a two-item list in the
                // order head, shoes.
                if (quiz.headItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.headItemId));
                }
                if (quiz.shutItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.shutItemId));
                }
                if (quiz.pantsItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.pantsItemId));
                }
                if (quiz.bagItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.bagItemId));
                }
                if (quiz.dressItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.dressItemId));
                }
                if (quiz.jacketItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.jacketItemId));
                }
                if (quiz.shoesItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.shoesItemId));
                }
                if (quiz.makeItemId != 0) {
                    ((List)itemSlots.get(quiz.quizId)).add(itemsById.get(quiz.makeItemId));
                }
            }
        } catch (SQLException x) {
            // SQL errors are printed and not rethrown, so the fields stay as far as the load got,
            // and finally still closes the helper.
            x.printStackTrace();
        } finally {
            db.close();
        }
    }
    /**
     * Marks the first item with this id in that category's list as bought, in memory only; an
     * unknown category or id changes nothing.
     */
    public void markCategoryItemPurchased(int category, int item_id) {
        switch (category) {
            case 1:
                markListItemPurchased(category1Items, item_id);
                break;
            case 2:
                markListItemPurchased(category2Items, item_id);
                break;
            case 3:
                markListItemPurchased(category3Items, item_id);
                break;
            case 4:
                markListItemPurchased(category4Items, item_id);
                break;
            case 5:
                markListItemPurchased(category5Items, item_id);
                break;
            case 6:
                markListItemPurchased(category6Items, item_id);
                break;
            case 7:
                markListItemPurchased(category7Items, item_id);
                break;
            case 8:
                markListItemPurchased(category8Items, item_id);
                break;
        }
    }

    private void markListItemPurchased(List items, int item_id) {
        Iterator<Item> iter = items.iterator();
        while(iter.hasNext()) {
            Item item = iter.next();
            if (item.getItemId() == item_id)
            {
                item.setBuyFlag(1);
                break;
            }
        }

    }

    /**
     * A slot counts as filled only when it has a list and no entry in it is null; an empty list
     * counts as filled.
     */
    public boolean isSlotFilled(int slotId) {
        if (itemSlots.get(slotId) == null) {
            return false;
        } else {
            for (Object object : (List)itemSlots.get(slotId)) {
                Item item = (Item) object;
                if (item == null) {
                    return false;
                }
            }
            return true;
        }
    }
    public List getAvailableSlotItems(int slotId) {
        // Always a new list, which is empty when the slot is unknown.
        ArrayList itList = new ArrayList();
        if (itemSlots.get(slotId) != null) {
            for (Item item : (List<Item>) itemSlots.get(slotId)) {
                // Only items with no rarePoint that are not yet bought are returned. A null entry
                // (an item id not in item_data) is skipped.
                if (item != null && item.getRarePoint() == 0 && item.getBuyFlag() == 0) {
                    itList.add(item);
                }
            }
        }
        return itList;
    }

    /**
     * Returns only the bought items (buyFlag 1) in the category. Categories
     * outside 1 to 8 return null.
     */
    public List getPurchasedItems(int category) {
        switch (category) {
            case 1:
                return filterPurchased(category1Items);
            case 2:
                return filterPurchased(category2Items);
            case 3:
                return filterPurchased(category3Items);
            case 4:
                return filterPurchased(category4Items);
            case 5:
                return filterPurchased(category5Items);
            case 6:
                return filterPurchased(category6Items);
            case 7:
                return filterPurchased(category7Items);
            case 8:
                return filterPurchased(category8Items);
            default:
                return null;
        }
    }

    /**
     * Ids of zero or below give null without a lookup; an id that was not loaded also gives null.
     */
    public Item getItemById(int item_id) {
        if (item_id <= 0) {
            return null;
        }
        return (Item) itemsById.get(item_id);

    }

    /**
     * Returns the d image name, which is null for an item whose item_image_d was empty.
     */
    public String getItemName(int item_id) {
        if (item_id <= 0) {
            return null;
        }

        return itemsById.get(item_id) != null ? ((Item)itemsById.get(item_id)).getDImageName() : null;

    }

    /**
     * Returns the shared sorted list itself, not a copy, so a change made by one caller reaches
     * every later caller until the next load.
     */
    public List getRareItems() {
        return rareItems;
    }

    /**
     * Ids of zero or below are returned unchanged; unknown ids and items with no d image give 0.
     */
    public int getItemIconId(int item_id) {
        if (item_id <= 0) {
            return item_id;
        }
        return itemsById.get(item_id) != null ? ((Item)itemsById.get(item_id)).getDImageId() : 0;

    }

    /**
     * Categories outside 1 to 8 give null rather than an empty list.
     */
    public List getFilteredItems(int category, int shopId, int baseDate, int authorityMode) {
        switch (category) {
            case 1:
                return filterForSale(category1Items, shopId, baseDate, authorityMode);
            case 2:
                return filterForSale(category2Items, shopId, baseDate, authorityMode);
            case 3:
                return filterForSale(category3Items, shopId, baseDate, authorityMode);
            case 4:
                return filterForSale(category4Items, shopId, baseDate, authorityMode);
            case 5:
                return filterForSale(category5Items, shopId, baseDate, authorityMode);
            case 6:
                return filterForSale(category6Items, shopId, baseDate, authorityMode);
            case 7:
                return filterForSale(category7Items, shopId, baseDate, authorityMode);
            case 8:
                return filterForSale(category8Items, shopId, baseDate, authorityMode);
            default:
                return null;
        }
    }

    /**
     * Rereads the table into new static collections; Item objects held from before are no longer
     * in them.
     */
    public void reload(Context context) {
        loadItems(context);
    }

    /**
     * A new list holding the slot's entries, null entries included; unlike getAvailableSlotItems,
     * it does no filtering.
     */
    public List getSlotItemsCopy(int slotId) {
        ArrayList list = new ArrayList();
        List items = (List) itemSlots.get(slotId);
        if (items != null) list.addAll(items);
        return list;
    }

    /**
     * Used only to sort rareItems by rarePoint, lowest first, in loadItems.
     */
    private static class ItemRankComparator implements Comparator {
        public int compareByRank(Item item1, Item item2) {
            // Equal rarePoints compare as 0, so those items keep their load order (the sort is
            // stable).
            return Integer.compare(item1.getRarePoint(), item2.getRarePoint());
        }

        @Override
        public int compare(Object o, Object t1) {
            // Casts without checking, so it must only ever be given Item objects.
            return compareByRank((Item)o, (Item)t1);
        }
    }

}
