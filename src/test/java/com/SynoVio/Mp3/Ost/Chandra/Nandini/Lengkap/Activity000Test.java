/*
 * Robolectric tests of the launcher screen: its list entries and toolbar title, the texture limits
 * its root layout records on a hardware draw, and the up navigation of a screen it opens. Native
 * graphics mode lets a draw produce real pixels and lets a RenderNode record.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app from its launcher, as the README's start command does, and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity000Test {

    /**
     * Measures and lays out the decor view at exactly 480x800, so the picture has the same size
     * whatever display is emulated; the PNG goes into the target folder, and FileOutputStream
     * throws if that folder does not exist.
     */
    static void savePicture(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherListsTheScreensOfItsArray() throws Exception {
        Activity000 activity = Robolectric.setupActivity(Activity000.class);
        savePicture(activity, "launcher.png");

        ListView list = activity.findViewById(R.id.list);
        // Eight entries, with the first and last checked by title, so adding, removing or
        // reordering screens in the array changes these asserts.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.Audio263374_activity_title), list.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.Market224800_activity_title), list.getAdapter().getItem(7));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theRootLayoutRecordsTheTextureLimitsOnAHardwareDraw() {
        Activity000 activity = Robolectric.setupActivity(Activity000.class);
        View root = activity.findViewById(R.id.list).getRootView();
        RenderNode node = new RenderNode("root");
        node.setPosition(0, 0, 480, 800);
        RecordingCanvas canvas = node.beginRecording();
        // The field is static and another draw in the same run may already have set it; resetting
        // it first keeps the assert below from passing without this draw.
        TextureLimits.maxWidth = 0;
        // Drawing into the RenderNode's RecordingCanvas is a hardware draw; the recorded limits
        // must match this canvas's own maximum bitmap size.
        root.draw(canvas);
        node.endRecording();
        assertTrue(TextureLimits.maxWidth > 0);
        assertEquals(canvas.getMaximumBitmapWidth(), TextureLimits.maxWidth);
        assertEquals(canvas.getMaximumBitmapHeight(), TextureLimits.maxHeight);
    }

    @Test
    public void tappingAnEntryOpensItsScreenWhoseUpArrowLeadsBack() {
        Intent intent = HtmlScreensTest.tapEntry(Html74653.class);
        assertEquals(Html74653.class.getName(), intent.getComponent().getClassName());

        Html74653 screen = Robolectric.buildActivity(Html74653.class, intent).setup().get();
        ActionBar toolbar = screen.getSupportActionBar();
        assertEquals(screen.getString(R.string.Html74653_activity_title), toolbar.getTitle());
        assertTrue((toolbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The home item is the up arrow; the screen is expected to start the launcher and finish
        // itself.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Activity000.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
