package dca.com.ctrackplus.bean;

/**
 * @description This class act as a model class for one country of the country list.
 */
public class Country {
    /**
     * The server's CountryID, put in the report URLs and the breakthrough call.
     */
    private int countryId;
    private String countryName;
    /**
     * The flag image, already decoded from Base64 into the raw bytes of a bitmap.
     */
    private byte[] image;
    /**
     * 1 when the user subscribes to the country, 0 when not.
     */
    private int flag;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
