package Overloaded;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private GameCanvas canvas = new GameCanvas(this, Display.getDisplay(this));
    private Displayable previousScreen;

    public GameMIDlet() {
    }

    public final void startApp() {
        // Remembered so exitGame can give the display back to the screen that was showing before
        // the game; a resume after pauseApp finds the canvas itself showing and keeps the first one.
        if (Display.getDisplay(this).getCurrent() != canvas)
            previousScreen = Display.getDisplay(this).getCurrent();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startLoop();
    }

    public final void pauseApp() {
        canvas.stopLoop();
    }

    public final void destroyApp(boolean unconditional) {
        canvas.stopLoop();
    }

    /**Call to quit the application*/
    public final void exitGame() {
    // Restore the earlier screen and stop the loop before telling the platform the MIDlet is
    // finished.
    Display.getDisplay(this).setCurrent(previousScreen);
    destroyApp(false);
    notifyDestroyed();
    }
}
