package prilelor.items;

import java.io.Serializable;

/**
 * A playlist offered by the server; it travels in an Intent under "item".
 */
public class Genre implements Serializable {
    private String id, name, image;

    public Genre(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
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
