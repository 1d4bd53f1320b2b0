package prilelor.items;

/**
 * A song category from the server.
 */
public class Artist2 {
    private String id, name, image;

    public Artist2(String id, String name, String image) {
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
