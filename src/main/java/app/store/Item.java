/*
 * Serializable value object for one item_data row, filled by ItemRepository.readItem through
 * package-private setters and read through getters. It keeps three image names with the drawable
 * ids resolved from them, plus the price, flags, shop id, dates and discount values, all stored
 * with no checks. Only setBuyFlag and setExtraDiscount are public, so code outside the package can
 * mark an item bought but can change little else.
 */
package app.store;

import java.io.Serializable;

public class Item implements Serializable {
    /**
     * Key in ItemRepository's itemsById; ids of zero or below count there as no item.
     */
    private int itemId;
    /**
     * Stays null when item_image_d is empty, as mImageName does for item_image_m; sImageName is
     * always set.
     */
    private String dImageName;
    private String sImageName;
    private String mImageName;
    /**
     * Drawable ids resolved from the names; 0 when the name is empty or no drawable matches it.
     */
    private int dImageId;
    private int sImageId;
    private int mImageId;
    private int price;
    /**
     * 1 once bought; ItemRepository sets it in memory, keeps only items with 1 in its purchased
     * lists and only items with 0 in its slot lists.
     */
    private int buyFlag;
    private int earFlag;
    private int shopId;
    /**
     * Read from buy_date and compared as a plain int with a base date in filterForSale, so both
     * must use the same date format.
     */
    private int buyDate;
    /**
     * A value above zero puts the item in the rare list and keeps it out of filterForSale and
     * getAvailableSlotItems results.
     */
    private int rarePoint;
    /**
     * filterForSale with authorityMode 0 keeps only items whose value here is 0; other modes
     * ignore it.
     */
    private int buyAuthority;
    private int category;
    private int imgUpdDate;
    private int agitatePattern;
    private int saleFrom;
    /**
     * In filterForSale, 0 here means the sale has no end.
     */
    private int saleTo;
    private int discountRate;
    /**
     * readItem never sets this, so loaded items keep 0 until setExtraDiscount is called.
     */
    private int extraDiscount;

    void setDiscountRate(int discountRate) {
        this.discountRate = discountRate;
    }

    void setEarFlag(int earFlag) {
        this.earFlag = earFlag;
    }

    void setImgUpdDate(int imgUpdDate) {
        this.imgUpdDate = imgUpdDate;
    }

    void setMImageName(String mImageName) {
        this.mImageName = mImageName;
    }

    void setMImageId(int mImageId) {
        this.mImageId = mImageId;
    }

    void setCategory(int category) {
        this.category = category;
    }

    void setItemId(int itemId) {
        this.itemId = itemId;
    }

    void setDImageName(String dImageName) {
        this.dImageName = dImageName;
    }

    void setPrice(int price) {
        this.price = price;
    }

    void setDImageId(int dImageId) {
        this.dImageId = dImageId;
    }

    void setSImageName(String sImageName) {
        this.sImageName = sImageName;
    }

    void setSImageId(int sImageId) {
        this.sImageId = sImageId;
    }

    void setRarePoint(int rarePoint) {
        this.rarePoint = rarePoint;
    }

    void setSaleFrom(int saleFrom) {
        this.saleFrom = saleFrom;
    }

    void setSaleTo(int saleTo) {
        this.saleTo = saleTo;
    }

    public void setExtraDiscount(int extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    void setShopId(int shopId) {
        this.shopId = shopId;
    }

    /**
     * @return the agitatePattern
     */
    public int getAgitatePattern() {
        return agitatePattern;
    }

    int getBuyAuthority() {
        return buyAuthority;
    }

    /**
     * @return the buyDate
     */
    public int getBuyDate() {
        return buyDate;
    }

    /**
     * @return the buyFlag
     */
    public int getBuyFlag() {
        return buyFlag;
    }

    /**
     * @return the discountRate
     */
    public int getDiscountRate() {
        return discountRate;
    }

    /**
     * @return the earFlag
     */
    public int getEarFlag() {
        return earFlag;
    }

    /**
     * @return the imgUpdDate
     */
    public int getImgUpdDate() {
        return imgUpdDate;
    }

    /**
     * @return the mImageName
     */
    public String getMImageName() {
        return mImageName;
    }

    /**
     * @return the mImageId
     */
    public int getMImageId() {
        return mImageId;
    }

    /**
     * @return the category
     */
    public int getCategory() {
        return category;
    }

    /**
     * @return the itemId
     */
    public int getItemId() {
        return itemId;
    }

    /**
     * @return the dImageName
     */
    public String getDImageName() {
        return dImageName;
    }

    /**
     * @return the price
     */
    public int getPrice() {
        return price;
    }

    /**
     * @return the dImageId
     */
    public int getDImageId() {
        return dImageId;
    }

    /**
     * @return the sImageName
     */
    public String getSImageName() {
        return sImageName;
    }

    /**
     * @return the sImageId
     */
    public int getSImageId() {
        return sImageId;
    }

    /**
     * @return the rarePoint
     */
    public int getRarePoint() {
        return rarePoint;
    }

    /**
     * @return the saleFrom
     */
    public int getSaleFrom() {
        return saleFrom;
    }

    /**
     * @return the saleTo
     */
    public int getSaleTo() {
        return saleTo;
    }

    /**
     * @return the extraDiscount
     */
    public int getExtraDiscount() {
        return extraDiscount;
    }

    /**
     * @return the shopId
     */
    int getShopId() {
        return shopId;
    }

    // The value is not stored.
    void setAdditionalDiscount(int additionalDiscount) {
    }

    void setAgitatePattern(int agitatePattern) {
        this.agitatePattern = agitatePattern;
    }

    void setBuyAuthority(int buyAuthority) {
        this.buyAuthority = buyAuthority;
    }

    void setBuyDate(int buyDate) {
        this.buyDate = buyDate;
    }

    /**
     * ItemRepository holds one shared instance per row, so a change here is seen through every
     * list that contains the item.
     */
    public void setBuyFlag(int buyFlag) {
        this.buyFlag = buyFlag;
    }
}
