/*
 * Starts the app once as a phone would, with native graphics on a 360 by 640 dp xhdpi screen. It
 * then saves the drawn window to target/screen.png and prints the toolbar title, the tab labels,
 * the intro and the two input hints. Nothing is asserted, so it fails only if starting, drawing or
 * writing throws.
 */
package com.vallerex.otp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import example.api.ApiServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: `mvn -q test -Dtest=Launch` does the host's part, starts the app and shows its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        // The server comes up before the activity is built, because the first start already talks
        // to it to upload the token.
        ApiServer.start();
        // A phone always has an ANDROID_ID; Robolectric's device has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "launch-device");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.vallerex.otp");
        // Setup runs the activity through to visible, and idling then runs what it posted, so the
        // window is laid out before it is measured and drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // At xhdpi one dp is two pixels, so the configured 360 by 640 dp screen is 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root,
        // and the target directory must already exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Prints each tab by position, from 0 to one less than the tab count.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        System.out.println("Intro: " + ((TextView) activity.findViewById(R.id.intro)).getText());
        System.out.println("Key hint: " + ((TextInputLayout) activity.findViewById(R.id.inputKeyParent)).getHint());
        System.out.println("Message hint: " + ((TextInputLayout) activity.findViewById(R.id.inputTextParent)).getHint());
        System.out.println("Screen: target/screen.png");
    }
}
