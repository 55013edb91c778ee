package app.store;

/**
 * One row of quiz_data, filled by ShopDbHelper.getQuiz/getQuizzes. A new QuizData (quizId 0) is
 * an empty cell of the quiz grid. The eight item ids are the slots head, shut, pants, bag, dress,
 * jacket, shoes and make; 0 means the quiz has no item in that slot.
 */
public class QuizData {
    public int quizId;
    /** 1 once the quiz is cleared (its medal is held). */
    public int clearFlag;
    public int clearPoint;
    /** Drawable names: quizImage is the _m image, quizImageS the _s one. */
    public String quizImage;
    public String quizImageS;
    /** yyyyMMdd from which the quiz is listed. */
    public int deliveryDate;
    public int headItemId;
    public int shutItemId;
    public int pantsItemId;
    public int bagItemId;
    public int dressItemId;
    public int jacketItemId;
    public int shoesItemId;
    public int makeItemId;
}
