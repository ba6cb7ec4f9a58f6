package dca.com.ctrackplus.bean;

/**
 * @description This class act as a model class for one alert row (alert, breakthrough or new
 * business signed) parsed from the notifications reply.
 */
public class Alert {
    /**
     * The server's ID of the alert; it is sent back as text when the alert is deleted.
     */
    private int alertId;
    private String alertTime;
    private String alertTitle;
    private String alertDescription;

    public String getAlertId() {
        return String.valueOf(alertId);
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertDescription() {
        return alertDescription;
    }

    public void setAlertDescription(String alertDescription) {
        this.alertDescription = alertDescription;
    }
}
