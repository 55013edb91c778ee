package app.store;

/**
 * One saved doll of the contacts table: its id, date, name, character and the item id worn in
 * each part. Every field starts as null, or 0 for the id, until its setter is called, and no
 * setter checks or changes its value.
 */
public class SavedDoll {
    private int id;
    private String createDate;
    private String name;
    private String head;
    private String shirt;
    private String pants;
    private String jacket;
    private String dress;
    private String shoes;
    private String bag;
    private String underwear;
    private String character;

    public void setUnderwear(String underwear) {
        this.underwear = underwear;
    }

    public String getJacket() {
        return this.jacket;
    }

    public String getCharacter() {
        return this.character;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDress() {
        return this.dress;
    }

    public String getHead() {
        return head;
    }

    public int getId() {
        return id;
    }

    public String getShoes() {
        return this.shoes;
    }

    public String getPants() {
        return pants;
    }

    public String getName() {
        return name;
    }

    public String getShirt() {
        return shirt;
    }

    public String getBag() {
        return bag;
    }

    public String getUnderwear() {
        return this.underwear;
    }

    // Ignores the value.
    public void unusedText(String s){}
    /**
     * The jacket, dress and shoes ids are three separate fields, so setting one never fills in
     * another.
     */
    public void setJacket(String jacket) {
        this.jacket = jacket;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDress(String dress) {
        this.dress = dress;
    }

    // Ignores the value.
    public void unusedExtra(String s){}
    public void setHead(String head) {
        this.head = head;
    }

    /**
     * Any int is accepted, including zero and negative values.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setShoes(String shoes) {
        this.shoes = shoes;
    }

    // Ignores the value.
    public void unusedDetail(String s){}

    public void setPants(String pants) {
        this.pants = pants;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShirt(String shirt) {
        this.shirt = shirt;
    }

    public void setBag(String bag) {
        this.bag = bag;
    }


}
