package app.store;

/**
 * One row of frame_data, filled by ShopDbHelper.getFrame/getAvailableFrames. File names are read
 * from the app's files: frameSetFileName is the shop thumbnail, frame1..6FileName the frames.
 * title and price are not stored: the frame shop sets them from the billing product details.
 */
public class FrameData {
    public int frameId;
    public String productId;
    public String frameName;
    public String frameZipFile;
    public int buyStartDate;
    /** 0 means the frame stays on sale. */
    public int buyEndDate;
    public String frameSetFileName;
    public String frame1FileName;
    public String frame2FileName;
    public String frame3FileName;
    public String frame4FileName;
    public String frame5FileName;
    public String frame6FileName;
    public int updateDate;
    public int buyFlag;
    public int buyDate;
    public String title;
    public String price;
}
