package dca.com.ctrackplus.bean;

/**
 * @Description This class act as a model class to save the list data
 */
public class DetailVO {
    /**
     * The label shown for one row of a detail list.
     */
    private String strLabelName;
    /**
     * The value shown beside the row label.
     */
    private String strValue;

    public String getStrLabelName() {
        return strLabelName;
    }

    public void setStrLabelName(String strLabelName) {
        this.strLabelName = strLabelName;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }
}
