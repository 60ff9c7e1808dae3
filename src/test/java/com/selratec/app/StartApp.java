/*
 * Runs the app from its splash as one Robolectric test with native graphics. It waits for
 * MainActivity to start its next screen, builds TabMainActivity from that intent, makes it visible
 * and lets the main looper run for about three seconds. It then prints the screen's class and
 * every visible non-empty text, and draws the decor view into an ARGB_8888 bitmap saved as PNG.
 */
package com.selratec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part only. It launches the app from MainActivity against the
 * stand-in server, lets the splash finish, and prints the screen that is up and its texts; the screen
 * is also drawn to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.baseUrl());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, next).setup().visible().get();
        View root = tabs.getWindow().getDecorView();
        // The condition turns true only after the deadline, so await just idles the main looper in
        // 50 ms steps for about 3 s, letting loads finish before the texts are read.
        long shown = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > shown);
        System.out.println("screen: " + tabs.getClass().getName());
        System.out.println(texts(root, new StringBuilder()));
        // The bitmap takes the root's width and height, which rely on visible() having attached
        // and laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk: a view that isn't VISIBLE is skipped with its whole subtree, and text
     * views with empty text add nothing.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
