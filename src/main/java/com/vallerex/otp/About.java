/*
 * Shows the app's version name and version code, read from the package manager, in a text view. If
 * the lookup throws, it falls back to "1.1" and build 2.
 */
package com.vallerex.otp;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vallerex.otp.utils.AppLogger;

public class About extends AppCompatActivity {

    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppLogger logger = new AppLogger(this);
        String versionName = "1.1";
        // versionCode has no initial value, so each catch block must assign it before the format
        // call can compile.
        int versionCode;

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (NullPointerException e) {
            logger.logError("About", "Main Null", e);
            versionCode = 2;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            logger.logError("About", "Main name Not found", e);
            versionCode = 2;
        }

        TextView versionInfo = findViewById(R.id.versioninfo);
        // With the fallbacks the text reads "Version: 1.1 Build: 2".
        versionInfo.setText(String.format("Version: %s Build: %d", versionName, versionCode));
    }
}
