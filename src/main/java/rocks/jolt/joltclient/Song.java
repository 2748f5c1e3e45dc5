/*
 * A plain holder with a setter for every field and a getter for all but the id.
 * Database.getActiveSong returns one, and the alert screen reads its title, artist and song URL.
 */
package rocks.jolt.joltclient;

/**
 * The song of the day as the song server describes it and the songs table stores it. Every field
 * is kept as text, the id included.
 */
public class Song {
    private String id;
    private String title;
    private String artist;
    private String songUrl;
    private String description;
    private String imageUrl;
    private String filename;
    /**
     * Kept as the text given; nothing here parses it as a date.
     */
    private String playDate;
    private String createdAt;
    private String updatedAt;

    @Override
    public String toString() {
        // Leaves out description, imageUrl, createdAt and updatedAt; a null field prints as
        // "null".
        return String.format("id=%s, title=%s, artist=%s, songUrl=%s, filename=%s, playDate=%s",
                id, title, artist, songUrl, filename, playDate);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPlayDate() {
        return playDate;
    }

    public void setPlayDate(String playDate) {
        this.playDate = playDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
