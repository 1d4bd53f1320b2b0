/*
 * Four profile strings fixed by the constructor; the class declares no method that reads them.
 */
package prilelor.items;

/**
 * The signed-in user's profile.
 */
public class User {
    private String userId, name, email, phone;

    public User(String userId, String name, String email, String phone) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
