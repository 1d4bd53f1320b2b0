/*
 * Four strings fixed at construction; ArtistListFragment and CategoriesFragment read id and name,
 * and Artist2 reuses the class for categories by passing its image as the thumbnail.
 */
package prilelor.items;

import java.io.Serializable;

/**
 * An artist; it travels in a Bundle under "item".
 */
public class Artist implements Serializable {
    private String id, name, image, imageThumb;

    public Artist(String id, String name, String image, String imageThumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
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
}
