package dca.com.ctrackplus.utility;

import android.os.Environment;

import dca.com.ctrackplus.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description : Downloads a new version of the application into the folder that
 * SplashActivity.installNewVersion opens it from.
 */
public class Update {

    /**
     * Saves the file at filePath as ExampleVendorAPK/<its name> on the external storage.
     * Returns SplashActivity.SUCCESS, or SplashActivity.CONNECTION_ERROR when it could not be had.
     */
    public int downloadNewVersion(String filePath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(filePath).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return SplashActivity.CONNECTION_ERROR;
            }
            File folder = new File(Environment.getExternalStorageDirectory() + "/ExampleVendorAPK/");
            folder.mkdirs();
            File file = new File(folder, filePath.substring(filePath.lastIndexOf("/") + 1));
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return SplashActivity.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return SplashActivity.CONNECTION_ERROR;
        }
    }
}
