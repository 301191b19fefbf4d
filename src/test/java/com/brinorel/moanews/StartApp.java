/*
 * Starts the server first, aims the app at its URL, then starts MainActivity and polls until the
 * list adapter holds rows. Only after that does it walk the visible view tree for texts and draw
 * it into a PNG. The server is stopped last.
 */
package com.brinorel.moanews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.ReplacementServer;

/**
 * The program's start (README): the replacement server on loopback, then MainActivity under
 * Robolectric pointed at it; prints what the home screen shows and saves target/home.png.
 * Not a test of the suite: run it with -Dtest=StartApp (-Dmoanews.port, -Dmoanews.data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dmoanews.port this passes 0, which the server takes as any free port; a missing
        // -Dmoanews.data gives null, so the server uses its default data file.
        ReplacementServer server = ReplacementServer.start(Integer.getInteger("moanews.port", 0),
                System.getProperty("moanews.data"));
        AppTest.pointAppAt(server);
        System.out.println("replacement server: " + server.getUrl());

        MainActivity activity = AppTest.startApp();
        RecyclerView list = activity.findViewById(R.id.list);
        // Waiting for a non-empty adapter keeps the print and the screenshot from catching the
        // list before its first rows arrive.
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        View root = activity.getWindow().getDecorView();
        System.out.println("home screen:");
        print(root);

        // The bitmap takes the decor view's laid-out size, which the 360x640dp qualifiers fix;
        // NATIVE graphics mode is what lets draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory; FileOutputStream
        // throws if no target folder exists there.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        server.stop();
    }

    /**
     * Pre-order walk in child-index order: a view that is not shown cuts off its whole subtree,
     * and empty texts are skipped.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
