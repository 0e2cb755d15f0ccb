/*
 * Holds the signed-in user's profile. The id, picture, login type and reporter flag are fixed at
 * creation, while the name, email and phone can be changed in place through the setters.
 */
package news.core.item;

/**
 * The signed-in user. isLoggedIn is true for a reporter, who may upload news.
 */
public class UserItem {
    private final String id, image, loginType;
    private String name, email, phone;
    /**
     * Final, so changing the reporter flag takes a new UserItem, as ProfileTask builds one from
     * each reply.
     */
    private final boolean loggedIn;

    public UserItem(String id, String name, String email, String phone, String image, String loginType, boolean loggedIn) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.image = image;
        this.loginType = loginType;
        this.loggedIn = loggedIn;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
