/*
 * Fifteen string fields describe one song. The constructor sets fourteen of them, and filePath
 * stays null until setFilePath is called, which is the only change the class allows.
 */
package prilelor.items;

import java.io.Serializable;

/**
 * A song from the server or the device. filePath is set when it plays from a local file.
 */
public class Song implements Serializable {
    /**
     * Duration, ratings, and view and download counts are kept as text, so a caller that needs
     * numbers must parse them.
     */
    private String id, catId, categoryName, artist, url, imageBig, image, title, duration, description,
            totalRate, averageRating, views, downloads, filePath;

    /**
     * Fourteen string parameters are taken by position: artist and url come before the big and
     * small image, and title follows them, so a swapped pair still compiles.
     */
    public Song(String id, String catId, String categoryName, String artist, String url, String imageBig,
                String image, String title, String duration, String description, String totalRate,
                String averageRating, String views, String downloads) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.image = image;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.averageRating = averageRating;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    /**
     * Null for a song whose setFilePath has not been called.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Accepts any value, null included.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
