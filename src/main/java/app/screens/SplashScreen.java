/*
 * A Scene that shows one splash image. The image is loaded in the constructor, painted by the
 * first drawForeground and then released, so later frames leave the screen as it is. update always
 * returns 0, so this scene never ends on its own.
 */
package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.GameCanvas;
import Overloaded.Scene;

public class SplashScreen implements Scene {
	private static final String SPLASH_PATH = "/OL_splash_7210.png";

	private Image splashImage = null;

	public SplashScreen(GameCanvas game) {
		try {
			splashImage = Image.createImage(SPLASH_PATH);
		} catch (IOException e) {
		}

	}

	public final void attach(GameCanvas game) {
	}

	public final int update() {
		return 0;
	}

	public final void drawBackground(Graphics g) {
	}

	public final void drawForeground(Graphics g) {
		if (splashImage != null) {
			g.drawImage(splashImage, 0, 0, Graphics.LEFT ^ Graphics.TOP);

			splashImage = null;
		}
	}
}
