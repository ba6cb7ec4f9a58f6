/*
 * Holds an error number, an error message and an integer status for a web service call, through
 * plain getters and setters. Both strings start empty rather than null.
 */
package dca.com.ctrackplus.webservice;

public class WebServiceResponseStatus {
    private String strErrorNo = "";
    private String strErrorMsg = "";
    // 2 = not yet loaded
    private int iStatus = 2;

    public String getStrErrorNo() {
        return strErrorNo;
    }

    public void setStrErrorNo(String strErrorNo) {
        this.strErrorNo = strErrorNo;
    }

    public String getStrErrorMsg() {
        return strErrorMsg;
    }

    public void setStrErrorMsg(String strErrorMsg) {
        this.strErrorMsg = strErrorMsg;
    }

    public int getiStatus() {
        return iStatus;
    }

    public void setiStatus(int iStatus) {
        this.iStatus = iStatus;
    }
}
