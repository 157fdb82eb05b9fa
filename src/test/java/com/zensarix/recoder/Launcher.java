/*
 * Boots MainActivity under Robolectric with native graphics, against the local Recorder that
 * RecorderRule starts. It waits for the device scan to fill the header spinner, prints the
 * selected device, the stream type and the tab titles, then writes a PNG of the whole window. The
 * rule's before step runs ahead of start, so the Recorder, the Wi-Fi shadows and Config.HOST are
 * in place when the activity is built.
 */
package com.zensarix.recoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zensarix.recoder.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its Android host, Robolectric, doing the host's part only: the recorder
 * stand-in on a copy of the sample folder, the phone's Wi-Fi address and gateway at 127.0.0.1.
 * Run by the README's start command; the test command leaves it out (its name ends in no Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Rule
    public RecorderRule device = new RecorderRule();

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start and resume, so its views exist and any
        // work queued at startup is already posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Spinner devices = activity.findViewById(R.id.spinnerdevlist);
        // The spinner stays empty until the scan has found at least one device. waitFor keeps
        // stepping the main looper so background results reach it, for up to 20 seconds.
        RecorderRule.waitFor("the scan", 20000, () -> devices.getCount() > 0);

        System.out.println("Header spinner: " + devices.getSelectedItem() + " (" + devices.getCount() + " device(s)), host " + Config.HOST);
        Spinner stream = activity.findViewById(R.id.StreamType);
        System.out.println("Stream type: " + stream.getSelectedItem());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's title sits in its custom view under txt_tab, not in the tab's own text.
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_tab);
            System.out.println("Tab " + i + ": " + title.getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }

        View root = activity.getWindow().getDecorView();
        // Drawing needs the decor view's laid-out size. In NATIVE graphics mode the canvas
        // produces real pixels, so the PNG shows the screen as rendered.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates the target folder when it is missing. The path is relative to the working
        // directory the run starts in.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
