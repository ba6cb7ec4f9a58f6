package dca.com.ctrackplus.bean;

/**
 * @description This class act as a model class for one recipient token of the share screen.
 */
public class Person {
    private String name;
    private String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The token view's text reads this: a token stands for its email address.
     */
    @Override
    public String toString() {
        return email;
    }
}
