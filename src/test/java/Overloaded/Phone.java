/*
 * Wraps one MicroEmulator headless run of GameMIDlet for the tests. start launches the host and
 * waits for the game canvas. The key methods call the canvas's keyPressed and keyReleased as the
 * phone would. Frame waits read the canvas's frame counter, so they need the frame loop running.
 * screen, slot and game read the scene's private state by reflection, as field and setField do for
 * any object. Every wait polls under a 90-second limit and fails the test with an AssertionError
 * when the limit runs out.
 */
package Overloaded;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.screens.PacmanGame;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's headless host and works its keys through the
 * canvas, as the phone does. The screen constants are ScreenManager's states.
 */
public final class Phone {
  /**
   * The splash, state 1, has no constant, so tests use the number.
   */
  public static final int TITLE = 2, HIGHSCORE = 3, MENU = 4, GAME = 5, NAME_INPUT = 6,
      HELP_DEMO = 7, ABOUT = 8, ATTRACT = 9;
  /**
   * The canvas turns game actions into key codes. STAR and POUND have no game action, so they hold
   * their key codes negated, and keyCode flips them back.
   */
  public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
      RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE, STAR = -Canvas.KEY_STAR, POUND = -Canvas.KEY_POUND;

  public final GameMIDlet midlet;
  public final GameCanvas canvas;

  private Phone(GameMIDlet midlet, GameCanvas canvas) {
    this.midlet = midlet;
    this.canvas = canvas;
  }

  public static Phone start() {
    // Runs with an in-memory record store, the system class loader and a 128 by 128 screen. The
    // canvas may not be current yet when main returns, hence the wait below.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--resizableDevice", "128", "128", "Overloaded.GameMIDlet"});
    final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    waitFor("the game canvas", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
    Displayable current = Display.getDisplay(midlet).getCurrent();
    return new Phone((GameMIDlet) midlet, (GameCanvas) current);
  }

  /** Starts the game and takes it past the splash and, by FIRE, the title to the menu. */
  public static Phone atMenu() {
    Phone phone = start();
    phone.waitForScreen(TITLE);
    phone.tap(FIRE);
    phone.waitForScreen(MENU);
    return phone;
  }

  public void close() {
    // Skips exitGame when the MIDlet is already gone, as after the quit test, but stops the loop
    // either way.
    if (MIDletBridge.getCurrentMIDlet() == midlet) {
      midlet.exitGame();
    }
    canvas.stopLoop();
  }

  /** Stops the frame loop and waits for its thread to end, so that the test drives the scenes. */
  public void halt() throws InterruptedException {
    // The thread is read before stopLoop, so the join still has it even if stopping clears the
    // field.
    Thread loop = (Thread) field(canvas, "loopThread");
    canvas.stopLoop();
    if (loop != null) {
      loop.join();
    }
  }

  private int keyCode(int key) {
    return key < 0 ? -key : canvas.getKeyCode(key);
  }

  public void press(int key) {
    canvas.keyPressed(keyCode(key));
  }

  public void release(int key) {
    canvas.keyReleased(keyCode(key));
  }

  /** Holds the key for two frames, so that the loop sees it pressed, then lets it go. */
  public void tap(int key) {
    press(key);
    frames(2);
    release(key);
    // The released frame lets the next press count as newly pressed.
    frames(1);
  }

  public void tapAll(int... keys) {
    for (int key : keys) {
      tap(key);
    }
  }

  public void frames(int count) {
    // Counts from the current frame, so it waits for count more updates. With the loop halted it
    // can only time out.
    final int until = canvas.frame + count;
    waitFor(count + " frames", () -> canvas.frame >= until);
  }

  public int screen() {
    // Reads the scene's current state. This works only while canvas.scene is the screen manager
    // and not a test's recorder.
    return (Integer) field(canvas.scene, "currentState");
  }

  public Object slot(int state) {
    return ((Object[]) field(canvas.scene, "screens"))[state];
  }

  public PacmanGame game() {
    return (PacmanGame) slot(GAME);
  }

  public void waitForScreen(final int state) {
    waitFor("screen " + state, () -> screen() == state);
  }

  public static void waitFor(String what, BooleanSupplier condition) {
    // Polls every 5 ms for up to ninety seconds. An interrupt also fails the test.
    long end = System.currentTimeMillis() + 90000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Finds a private field, looking through the superclasses. */
  private static Field lookup(Object owner, String name) {
    // The nearest class that declares the name wins, so a field shadowed in a subclass is found
    // there first.
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new AssertionError("no field " + name);
  }

  public static Object field(Object owner, String name) {
    try {
      // Primitive fields come back boxed, which is why callers cast to Integer.
      return lookup(owner, name).get(owner);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  public static void setField(Object owner, String name, Object value) {
    try {
      // Field.set unboxes the value, so an Integer can fill an int field.
      lookup(owner, name).set(owner, value);
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }
}
