package prilelor.items;

/**
 * A song category from the server; it lists like an artist, by name and image.
 */
public class Artist2 extends Artist {
    public Artist2(String id, String name, String image) {
        super(id, name, image, image);
    }
}
