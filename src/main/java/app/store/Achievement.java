package app.store;

/**
 * One row of achievement_data, filled by ShopDbHelper.getAchievements. An achievement is reached
 * when completeCount is at least achievementCount; getFlag is 1 once its addPoint are claimed.
 */
public class Achievement {
    public int achievementId;
    public String title;
    public String detail;
    public int completeCount;
    public int achievementCount;
    public int getFlag;
    public int addPoint;
    public int eventType;
}
