package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import dca.com.ctrackplus.bean.DetailResponseVO;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.JSONParser;
import dca.com.ctrackplus.webservice.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest extends AppEnvironment {

    @Test
    public void qrCodeDetailErrorAndMalformedReplies() throws Exception {
        // IsSuccess "0" becomes status 1, carrying ErrorMessage.
        DetailResponseVO refused = new JSONParser().getQRCodeDetail("{\"IsSuccess\":\"0\",\"ErrorMessage\":\"gone\"}");
        assertEquals(1, refused.getiStatus());
        assertEquals("gone", refused.getStrErrorMsg());
        assertThrows(JSONException.class, () -> new JSONParser().getQRCodeDetail("<html>"));
        // Both non-JSON text and a refusal without ErrorMessage throw JSONException rather than
        // defaulting.
        assertThrows(JSONException.class, () -> new JSONParser().getQRCodeDetail("{\"IsSuccess\":\"0\"}"));
    }

    @Test
    public void qrCodeStatusFromService() {
        DetailResponseVO found = new WebService().getQRCodeDetail(deviceId, "CT-2024-0002", "", "");
        assertEquals(0, found.getiStatus());
        assertEquals("CT/AE/2024/0002", found.getStrCertiData());
        assertEquals(3, found.getListDetailVo().size());
        assertEquals("Dubai One", found.getListDetailVo().get(1).getStrValue());
        DetailResponseVO unknown = new WebService().getQRCodeDetail(deviceId, "XX-1", "", "");
        assertEquals(1, unknown.getiStatus());
        assertEquals("The certificate XX-1 was not found.", unknown.getStrErrorMsg());
        // The connection to this address fails, and the service call turns the failure into status
        // 2.
        Constant.webServiceAddress = "http://127.0.0.1:1";
        assertEquals(2, new WebService().getQRCodeDetail(deviceId, "CT-2024-0002", "", "").getiStatus());
    }

    @Test
    public void messagesStopAtTheFirstMissingKey() {
        assertEquals(23, new JSONParser().getMesssages(new WebService().getMessagesWeb("")).size());
        HashMap<String, String> partial = new JSONParser().getMesssages("{\"msg_no_internet_connection\":\"a\","
                + "\"msg_permission_needed\":\"b\",\"msg_update_available_msg\":\"d\",\"progress_msg\":\"e\"}");
        // Keys are read in a fixed order and reading stops at the first absent one. Here two keys
        // are read, and the keys after the gap are dropped although they are present.
        assertEquals(2, partial.size());
        assertEquals("b", partial.get("msg_permission_needed"));
    }
}
