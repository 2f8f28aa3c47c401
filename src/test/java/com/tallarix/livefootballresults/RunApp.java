/*
 * Prints come from the action bar and the round tabs. Each match row is walked recursively for its
 * visible text, and the decor view is drawn onto an ARGB_8888 bitmap the size of the window.
 */
package com.tallarix.livefootballresults;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start command (README): Robolectric hosts the app against the football API replacement,
 * prints what the screen shows and saves it as target/screen.png. Run by name: mvn test -Dtest=RunApp
 */
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        StartActivity activity = startApp();
        System.out.println("Title:    " + activity.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        TabLayout rounds = (TabLayout) activity.findViewById(R.id.roundsTabLayout);
        System.out.println("Selected: " + rounds.getTabAt(rounds.getSelectedTabPosition()).getText());

        View screen = activity.getWindow().getDecorView();
        ListView matches = (ListView) activity.findViewById(R.id.matchesTable);
        // Only rows the ListView has laid out as children are printed, not every item of the
        // adapter.
        for (int i = 0; i < matches.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            printShown(matches.getChildAt(i), row);
            System.out.println("Row " + (i + 1) + ":" + row);
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so FileOutputStream throws if target does
        // not exist there.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as target/screen.png");
    }

    /**
     * Depth-first walk: a hidden view is skipped together with all its children, and a TextView
     * with text adds two spaces and its text. An empty TextView adds nothing and is not descended
     * into.
     */
    private static void printShown(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append("  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
