/*
 * Stores one int per category through eight setters, each saving its argument unchanged with no
 * range check; the class declares no getters, so nothing here reads the values back.
 */
package app.store;

/**
 * The item worn in each of the dress-up screen's eight categories; every value starts as 0.
 */
public class OutfitSnapshot {
    /**
     * Each setter overwrites only its own field, so setting dress leaves shirt and pants as they
     * were.
     */
    private int head;
    private int shirt;
    private int pants;
    private int bag;
    private int dress;
    private int jacket;
    private int shoes;
    private int underwear;

    public void setHead(int head) {
        this.head = head;
    }

    public void setShirt(int shirt) {
        this.shirt = shirt;
    }

    public void setPants(int pants) {
        this.pants = pants;
    }

    public void setBag(int bag) {
        this.bag = bag;
    }

    public void setDress(int dress) {
        this.dress = dress;
    }

    public void setJacket(int jacket) {
        this.jacket = jacket;
    }

    public void setShoes(int shoes) {
        this.shoes = shoes;
    }

    public void setUnderwear(int underwear) {
        this.underwear = underwear;
    }
}
