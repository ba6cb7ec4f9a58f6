package dca.com.ctrackplus.bean;

/**
 * @description This class act as a model class for one phone contact with an email address, and
 * whether it is picked as a recipient.
 */
public class ContactObject {
    private String contactName;
    private String contactEmail;
    private boolean selected;

    public ContactObject(String contactName, String contactEmail) {
        this.contactName = contactName;
        this.contactEmail = contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
