/*
 * Turns JSON text from the web service into app objects and keeps no state of its own, so each
 * call stands alone. getQRCodeDetail reads an IsSuccess flag and, on success, a certificate label
 * and value plus a Details array of label/value pairs into a DetailResponseVO, or otherwise the
 * error message. getMesssages copies a fixed set of keys from one flat JSON object into a HashMap
 * of message texts.
 */
package dca.com.ctrackplus.webservice;

import android.util.Log;

import dca.com.ctrackplus.bean.DetailResponseVO;
import dca.com.ctrackplus.bean.DetailVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Malformed text or a missing required key throws JSONException to the caller, so no partly
     * filled result is ever returned from here.
     */
    public DetailResponseVO getQRCodeDetail(String strJsonData) throws JSONException {
        DetailResponseVO responseVO = new DetailResponseVO();
        List<DetailVO> lstDetailVO = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(strJsonData);
        String strSuccess = jsonObject.getString("IsSuccess");
        // Only the exact string "1" counts as success. Any other value, such as "0", takes the
        // error branch, which then needs an ErrorMessage key.
        if (strSuccess.equals("1")) {
            JSONObject objCertiNo = jsonObject.getJSONObject("CertificateNo");
            responseVO.setStrCertiLabel(objCertiNo.getString("Label"));
            responseVO.setStrCertiData(objCertiNo.getString("Value"));

            JSONArray allDetails = jsonObject.getJSONArray("Details");
            int iDetailCount = allDetails.length();
            // Entries keep their array order. An empty Details array gives an empty list, still
            // with status 0.
            for (int i = 0; i < iDetailCount; i++) {
                JSONObject objDetails = allDetails.getJSONObject(i);

                DetailVO objDetailVO = new DetailVO();
                objDetailVO.setStrLabelName(objDetails.getString("Label"));
                objDetailVO.setStrValue(objDetails.getString("Value"));

                lstDetailVO.add(objDetailVO);
            }
            responseVO.setListDetailVo(lstDetailVO);
            // 0 = success
            responseVO.setiStatus(0);
        } else {
            // On this path the method sets no certificate fields and no detail list.
            responseVO.setStrErrorMsg(jsonObject.getString("ErrorMessage"));
            // 1 = error
            responseVO.setiStatus(1);
        }


        return responseVO;
    }

    /**
     * Unlike getQRCodeDetail, this method catches parse errors, so the map keeps every entry put
     * before the first missing key or bad value. If the fifth key is absent, the map holds four
     * entries. Malformed text leaves the map empty, and a map is always returned, never null.
     */
    public HashMap<String, String> getMesssages(String strMsgJsonFile) {
        HashMap<String, String> objHashMap = new HashMap<String, String>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(strMsgJsonFile);
            objHashMap.put("msg_no_internet_connection", obj.getString("msg_no_internet_connection"));
            objHashMap.put("msg_permission_needed", obj.getString("msg_permission_needed"));
            objHashMap.put("msg_something_went_wrong", obj.getString("msg_something_went_wrong"));
            objHashMap.put("msg_update_available_msg", obj.getString("msg_update_available_msg"));
            objHashMap.put("progress_msg", obj.getString("progress_msg"));
            objHashMap.put("alert", obj.getString("alert"));
            objHashMap.put("alert_breakthroughs", obj.getString("alert_breakthroughs"));

            objHashMap.put("new_business_signed", obj.getString("new_business_signed"));
            objHashMap.put("top_advertiser_by_duration", obj.getString("top_advertiser_by_duration"));
            objHashMap.put("top_advertiser_of_channel", obj.getString("top_advertiser_of_channel"));
            objHashMap.put("number_required", obj.getString("number_required"));
            objHashMap.put("country_code_invalid", obj.getString("country_code_invalid"));
            objHashMap.put("select_organiztion", obj.getString("select_organiztion"));
            objHashMap.put("msg_enter_valid_email", obj.getString("msg_enter_valid_email"));
            objHashMap.put("email_required", obj.getString("email_required"));
            objHashMap.put("name_required", obj.getString("name_required"));

            objHashMap.put("request_sent", obj.getString("request_sent"));
            objHashMap.put("select_country_of_residence", obj.getString("select_country_of_residence"));
            objHashMap.put("msg_sent", obj.getString("msg_sent"));
            objHashMap.put("country_code_required", obj.getString("country_code_required"));
            objHashMap.put("msg_OTP_wrong", obj.getString("msg_OTP_wrong"));
            objHashMap.put("msg_not_subsribe", obj.getString("msg_not_subsribe"));
            objHashMap.put("msg_older_device", obj.getString("msg_older_device"));
            objHashMap.put("msg_not_subsribe", obj.getString("msg_not_subsribe"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The logged size shows how far the copy got before any failure.
        Log.e("Size Message", "" + objHashMap.size());


        return objHashMap;
    }


}
