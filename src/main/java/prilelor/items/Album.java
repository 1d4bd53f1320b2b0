package prilelor.items;

import java.io.Serializable;

/**
 * An album from the server, or one of the device's albums (which also names its artist). It is
 * also the sticky event that tells song lists the playing song has changed.
 */
public class Album implements Serializable {
    private String id, name, image, imageThumb, artist;

    public Album(String id, String name, String image, String imageThumb) {
        this(id, name, image, imageThumb, null);
    }

    public Album(String id, String name, String image, String imageThumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
