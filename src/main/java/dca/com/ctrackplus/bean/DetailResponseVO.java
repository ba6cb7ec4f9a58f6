/*
 * Holds a web service reply that adds one certificate label and data string pair and a list of
 * DetailVO label/value rows to the status fields inherited from WebServiceResponseStatus. All
 * fields go through plain getters and setters with no checks, so each stays null until its setter
 * runs.
 */
package dca.com.ctrackplus.bean;

import dca.com.ctrackplus.webservice.WebServiceResponseStatus;

import java.util.List;

/**
 * @description This class act as a bean to save the sending Certificate detail
 */

public class DetailResponseVO extends WebServiceResponseStatus {
    private String strCertiLabel;
    private String strCertiData;
    /**
     * The setter stores the caller's list reference as given, so later changes to that list show
     * through this getter.
     */
    private List<DetailVO> listDetailVo;

    public String getStrCertiLabel() {
        return strCertiLabel;
    }

    public void setStrCertiLabel(String strCertiLabel) {
        this.strCertiLabel = strCertiLabel;
    }

    public String getStrCertiData() {
        return strCertiData;
    }

    public void setStrCertiData(String strCertiData) {
        this.strCertiData = strCertiData;
    }

    public List<DetailVO> getListDetailVo() {
        return listDetailVo;
    }

    public void setListDetailVo(List<DetailVO> listDetailVo) {
        this.listDetailVo = listDetailVo;
    }
}
