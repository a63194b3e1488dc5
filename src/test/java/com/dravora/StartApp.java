package com.dravora;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravora.activity.AppNavigateActivity;
import com.dravora.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertTrue;

/**
 * The start (README): the app launched in its host as a user launches it. Starts the server
 * stand-in, opens the launcher screen, answers its permission request with yes, lets the splash
 * open the main screen, then prints what that screen shows and writes a screenshot to
 * target/start-screen.png. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        grantPermissions();
        Activity splash = launch(AppNavigateActivity.class);
        Activity main = follow(splash);
        assertTrue(main instanceof MainActivity);
        settle();

        System.out.println("=== " + main.getClass().getSimpleName() + " (server " + SERVER.baseUrl() + ")");
        System.out.print(texts(main));
        System.out.println("=== car markers on the map: " + cars(main).size());
        System.out.println("=== drawer: " + text(main, R.id.drawer_left_top_tv1) + " / " + text(main, R.id.drawer_left_top_tv3));

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }
}
