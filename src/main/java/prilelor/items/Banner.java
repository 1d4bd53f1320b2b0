/*
 * Holds a banner's id, title, image, sort info and song count, all as strings, together with its
 * list of songs; getName returns the title.
 */
package prilelor.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home banner with the songs it opens.
 */
public class Banner implements Serializable {
    private String id, title, image, sortInfo, totalSongs;
    private ArrayList<Song> songs;

    public Banner(String id, String title, String image, String sortInfo, String totalSongs, ArrayList<Song> songs) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.sortInfo = sortInfo;
        this.totalSongs = totalSongs;
        // The list is kept as passed, so changes made to it later show through getSongs.
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
