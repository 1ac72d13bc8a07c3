package com.ralnenix.radio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Dtest=AppStart): runs the app as the launcher does, waits for
 * the main screen, prints it and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// The card is mounted, as on a device at launch.
		Host.prepare(true);
		Application app = Host.start().get();
		// Lets the slide to the main screen end, so the texts and the picture show it at rest.
		Host.settle();
		System.out.println("Screen on top: " + Host.top().getClass().getSimpleName());
		System.out.println("Texts: " + Host.texts(Host.top()));
		View root = app.getWindow().getDecorView();
		// Sized from the laid-out decor view; a width or height of zero would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Under the NATIVE graphics mode, drawing renders real pixels into the bitmap.
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
