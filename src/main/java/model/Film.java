/*
 * Plain holder for one film of the feed, with a getter and a setter for each field. Nothing checks
 * or converts values, so a field that was never set reads as 0 or null.
 */
package model;

/**
 * One film of the feed, as the film server sends it. tieude is its title.
 */
public class Film {
    private int catId;
    private int id;
    private String image;
    private String link;
    /**
     * The JSON that AppTest serves names its keys exactly as these fields are named, tieude
     * included.
     */
    private String tieude;

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTieude() {
        return tieude;
    }

    public void setTieude(String tieude) {
        this.tieude = tieude;
    }
}
