package app.store;

/**
 * Holds one track's text fields and a numeric level. Every field starts as null, or 0 for the
 * level, until its setter is called, and no setter checks or changes its value.
 */
public class TrackInfo {
    private int level;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String path;
    private String imageUrl;
    private String thumbUrl;
    private String coverUrl;
    private String lyricsUrl;
    private String note;
    private String label;

    public void setNote(String note) {
        this.note = note;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getAlbum() {
        return album;
    }

    public int getLevel() {
        return level;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    public String getNote() {
        return this.note;
    }

    // Ignores the value.
    public void unusedText(String s){}
    /**
     * The image, thumb and cover URLs are three separate fields, so setting one never fills in
     * another.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    // Ignores the value.
    public void unusedExtra(String s){}
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Any int is accepted, including zero and negative values.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    // Ignores the value.
    public void unusedDetail(String s){}

    public void setPath(String path) {
        this.path = path;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }


}
