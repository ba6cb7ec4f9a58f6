/*
 * Wraps each remote method in a public method that lays out its arguments as alternating name and
 * value pairs and hands them to call. call form-encodes the pairs, posts them to the method's
 * address with fixed timeouts, and reads the whole reply as UTF-8 text. Any exception along the
 * way is logged and becomes null. getQRCodeDetail is the one method that parses its reply itself.
 * Every other method returns the raw text, so parsing it is the caller's job.
 */
package dca.com.ctrackplus.webservice;

import android.util.Log;

import dca.com.ctrackplus.bean.DetailResponseVO;
import dca.com.ctrackplus.utility.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Description : Client of the application's web service. Each method posts its arguments as form
 * fields, named after its parameters, to Constant.webServiceAddress + "/" + the method's name and
 * returns the reply body as text, or null when no reply came.
 */
public class WebService {

    public String getMessagesWeb(String email) {
        return call("GetMessagesWeb", "email", email);
    }

    public String checkForUpdate(String uuid, int versionCode, String resolution, String osName,
                                 String manufacturer, int sdk, String androidVersion, String buildNumber,
                                 String cpuAbi, String hardware, String serial, String host, String user,
                                 String location, String ipAddress, String phoneModel, String city, String country) {
        // int arguments such as versionCode and sdk are turned into text by toString in call, so
        // 31 is sent as "31".
        return call("CheckForUpdate", "uuid", uuid, "versionCode", versionCode, "resolution", resolution,
                "osName", osName, "manufacturer", manufacturer, "sdk", sdk, "androidVersion", androidVersion,
                "buildNumber", buildNumber, "cpuAbi", cpuAbi, "hardware", hardware, "serial", serial,
                "host", host, "user", user, "location", location, "ipAddress", ipAddress,
                "phoneModel", phoneModel, "city", city, "country", country);
    }

    public String submitLog(String uuid, String log) {
        return call("SubmitLog", "uuid", uuid, "log", log);
    }

    public String getMenu(String appName, int osId) {
        return call("GetMenu", "appName", appName, "osId", osId);
    }

    public String getCountryDetails(String uuid, String appName) {
        return call("GetCountryDetails", "uuid", uuid, "appName", appName);
    }

    public String sendMessageDataWithInfo(String uuid, String appName, String fromName, String fromEmail,
                                          String to, String mailData, int flag) {
        return call("SendMessageDataWithInfo", "uuid", uuid, "appName", appName, "fromName", fromName,
                "fromEmail", fromEmail, "to", to, "mailData", mailData, "flag", flag);
    }

    public String appShareText(String uuid, String appName, int flag) {
        return call("AppShareText", "uuid", uuid, "appName", appName, "flag", flag);
    }

    /**
     * countryId is an int and channelId a String, but both end up as form text, so the server sees
     * no difference in their form.
     */
    public String getBreakThrough(int countryId, String channelId, String fromDate, String toDate) {
        return call("GetBreakThrough", "countryId", countryId, "channelId", channelId,
                "fromDate", fromDate, "toDate", toDate);
    }

    /**
     * Returns the parsed certificate, or a DetailResponseVO left at status 2 when no reply came or
     * the reply could not be read.
     */
    public DetailResponseVO getQRCodeDetail(String uuid, String qrCode, String latitude, String longitude) {
        // A null reply skips the parser and goes straight to the empty DetailResponseVO below. So
        // does a parser exception, which is caught.
        String response = call("GetQRCodeDetail", "uuid", uuid, "qrCode", qrCode,
                "latitude", latitude, "longitude", longitude);
        try {
            if (response != null) {
                return new JSONParser().getQRCodeDetail(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DetailResponseVO();
    }

    public String getNotifications(String uuid, int count, int start, String appName) {
        return call("GetNotifications", "uuid", uuid, "count", count, "start", start, "appName", appName);
    }

    public String deleteNotification(String uuid, String alertId) {
        return call("DeleteNotification", "uuid", uuid, "alertId", alertId);
    }

    public String validateEmailAndroid(String uuid, String appName, String email, int logedInState) {
        return call("ValidateEmailAndroid", "uuid", uuid, "appName", appName, "email", email,
                "logedInState", logedInState);
    }

    public String submitUserDetail(String uuid, String appName, String number, String email, String fcmToken) {
        return call("SubmitUserDetail", "uuid", uuid, "appName", appName, "number", number,
                "email", email, "fcmToken", fcmToken);
    }

    public String resendOTP(String uuid, String appName, String email, String otp) {
        return call("ResendOTP", "uuid", uuid, "appName", appName, "email", email, "otp", otp);
    }

    public String contactSales(String uuid, String appName, String name, String email, String number,
                               String organization, String organizationName, String message) {
        return call("ContactSales", "uuid", uuid, "appName", appName, "name", name, "email", email,
                "number", number, "organization", organization, "organizationName", organizationName,
                "message", message);
    }

    public String submitCustomUserDetailAndroid(String uuid, String appName, String name, String email,
                                                String number, String organization, String countryName,
                                                String companyName) {
        return call("SubmitCustomUserDetailAndroid", "uuid", uuid, "appName", appName, "name", name,
                "email", email, "number", number, "organization", organization,
                "countryName", countryName, "companyName", companyName);
    }

    public String sendFeedback(String uuid, String appId, String subject, String message, String name, String email) {
        return call("SendFeedback", "uuid", uuid, "appId", appId, "subject", subject, "message", message,
                "name", name, "email", email);
    }

    public String registerUserToken(String uuid, String token) {
        return call("RegisterUserToken", "uuid", uuid, "token", token);
    }

    /** Posts the name / value pairs as a form to the method's address; null when no reply came. */
    private String call(String method, Object... fields) {
        // Declared outside the try so the finally block can disconnect it whichever way the call
        // ends.
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // fields must alternate name, value, name, value. Index i is a name and i + 1 its
            // value, so an odd count reads past the end, and that exception ends in the catch
            // below.
            for (int i = 0; i < fields.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1].toString(), "UTF-8"));
            }
            // For example, GetMenu posts to Constant.webServiceAddress + "/GetMenu".
            connection = (HttpURLConnection) new URL(Constant.webServiceAddress + "/" + method).openConnection();
            // Connecting may take up to 15 seconds and each read up to 30. A timeout throws, and
            // the catch turns it into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // Needed before getOutputStream. Without it the connection refuses to send a request
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Replies below 400 are read from the normal stream. Error replies are read from the
            // error stream, so a 4xx or 5xx body is still returned as text rather than null. The
            // caller cannot tell it apart from a success by the return value alone.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when an error reply has no body. That case returns
            // null, the same as no reply.
            if (in == null) {
                return null;
            }
            // Gathers the bytes first and decodes once at the end, so a multi-byte UTF-8 character
            // split across two 4096-byte reads is not broken.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Unknown host, refused connection, timeout and bad encoding all end here. Each is
            // logged under the method's name and returns null.
            Log.e("WebService", method + ": " + e);
            return null;
        } finally {
            // Runs after either return or the catch, releasing the connection in every case.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
