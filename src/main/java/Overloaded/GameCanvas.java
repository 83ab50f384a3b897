package Overloaded;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.screens.ScreenManager;

/**
 * Owns the loop thread, the key bitmasks and input recording or playback, and drives the Scene
 * each frame.
 */
public class GameCanvas extends FullCanvas implements Runnable {
  public static final int TIME_SCALE = 20;  // Scale factor used by scaleTime()

  public static final int FRAME_MS = 50;  // Time in ms between frames

  public final GameMIDlet midlet;  // Main application reference
  private final Display display;  // Java display reference
  private Random random;  // Random number generator

  /**
   * Volatile so the loop thread sees a new or null value without taking the lock.
   */
  private volatile Thread loopThread = null;

  private int lateFrames;      // Number of frames where we're behind
  private boolean behind;      // True if we're already behind schedule.
  private int skipCount = 0;   // Number of repaints skipped in a row

  private String debugText;        // Current debugging text
  private boolean showDebug;       // Flag whether debugging is on
  private int heldKeys;     // Key bits currently held down by the user
  public int screenWidth;   // Width of drawing area
  public int screenHeight;  // Height of drawing area
  public int frame;         // Frame number counter
  public int pressedKeys;   // Keys newly pressed this frame (from user or playback)
  public int prevKeys;      // Keys for previous frame (from user or playback)
  public int justPressed;   // Keys newly pressed by the user during playback
  public int playbackKeys;  // Keys held by the user during playback

  private int mode;         // Mode: idle, recording or playing back
  private static final int MODE_IDLE = 0;
  private static final int MODE_RECORD = 1;
  private static final int MODE_PLAYBACK = 2;

  private int recordCount;  // Number of entries of keyboard input
                            // recorded.  When generating recorded
                            // data, the format is waiting specified
                            // number of frames followed by a key
                            // bitmask.
  private int recordLimit;  // if recording, record until this frame
  private int[] playback;   // recorded data read for playing back
  private int playbackIndex;// save playback index for next entry
  private int pendingKeys;  // keys of the last playback entry reached

  private int lastFrame;    // frame number recording was last updated
  private	int prevRecorded;	// previous recorded entry's keys

  public Scene scene;

  long nextFrameTime;

  public GameCanvas(GameMIDlet midlet, Display display) {
    this.midlet = midlet;
    this.display = display;
    // Calling seedRandom with a fixed seed makes nextRandom repeat the same sequence.
    random = new Random(System.currentTimeMillis());    
    screenWidth = getWidth();
    screenHeight = getHeight();
    frame = 0;
    heldKeys = 0;
    pressedKeys = 0;
    prevKeys = 0;
    lateFrames = 0;
    debugText = "";
    showDebug = false;
    behind = false;
    skipCount = 0;

    mode = MODE_IDLE;	// Normal non-recording mode
    // Attach last, after every field is set, since the scene receives this canvas.
    scene = new ScreenManager();
    scene.attach(this);
  }

  /**
   * Key bits are LEFT 0x2, RIGHT 0x4, UP 0x8, DOWN 0x10, FIRE 0x20, star 0x40, pound 0x80, and
   * soft keys 0x100 and 0x200. A key with a game action never reaches the keyCode switch.
   */
  protected final void keyPressed(int keyCode) {
    switch (getGameAction(keyCode)) {
      case Canvas.UP:
        heldKeys |= 0x8;
        break;
      case Canvas.LEFT:
        heldKeys |= 0x2;
        break;
      case Canvas.RIGHT:
        heldKeys |= 0x4;
        break;
      case Canvas.DOWN:
        heldKeys |= 0x10;
        break;
      case Canvas.FIRE:
        heldKeys |= 0x20;
        break;
      default:
        // Keys without a game action: soft keys, '#' and '*'
        switch (keyCode) {
          case -7:
            heldKeys |= 0x200;
            break;
          case -6:
            heldKeys |= 0x100;
            break;
          case Canvas.KEY_POUND:
            heldKeys |= 0x80;
            break;
          case Canvas.KEY_STAR:
            heldKeys |= 0x40;
            break;
        }
        break;
    }
  }

  /**
   * This must clear exactly the bits keyPressed sets, or a key would stay held forever.
   */
  protected final void keyReleased(int keyCode) {
    switch (getGameAction(keyCode)) {
      case Canvas.UP:
        heldKeys &= ~0x8;
        break;
      case Canvas.LEFT:
        heldKeys &= ~0x2;
        break;
      case Canvas.RIGHT:
        heldKeys &= ~0x4;
        break;
      case Canvas.DOWN:
        heldKeys &= ~0x10;
        break;
      case Canvas.FIRE:
        heldKeys &= ~0x20;
        break;
      default:
        // Keys without a game action: soft keys, '#' and '*'
        switch (keyCode) {
          case -7:
            heldKeys &= ~0x200;
            break;
          case -6:
            heldKeys &= ~0x100;
            break;
          case Canvas.KEY_POUND:
            heldKeys &= ~0x80;
            break;
          case Canvas.KEY_STAR:
            heldKeys &= ~0x40;
            break;
        }
        break;
    }
  }

  /** Seeds the random number generator. */
  public final void seedRandom(long seed) { random.setSeed(seed); }

  /** Gets a random integer. */
  public final int nextRandom() { return random.nextInt(); }

  /**
   * Starts the loop thread.
   * The loopThread thread runs only until loopThread is null.
   */
  public final synchronized void startLoop() {
    // The new thread replaces loopThread, and any earlier thread exits after finishing its current
    // frame.
    loopThread = new Thread(this);
    loopThread.start();
  }

  /**
   * Stops the loop thread.
   * See run() for actual thread termination code.
   */
  public final synchronized void stopLoop() {
    // run() ends at its next loop check, not at once; a thread that is waiting sleeps out its
    // timeout first.
    loopThread = null;
  }

  /**
   * Scales time according to TIME_SCALE.
   * Use this once to store the value somewhere.
   */
  public static final int scaleTime(int time) {
    return time * TIME_SCALE;
  }

  /** Prints a marker for the end of the recording and stops recording. */
  public final void finishRecording() {
    System.out.println("");
    System.out.println("Recording finished...");
    mode = MODE_IDLE;
  }

  /** Starts play back using a pre-existing recorded input. */
  public final void startPlayback(int[] recording) {
    // The array needs at least two entries. playback[0] is the starting frame, and run() reads
    // playback[1] before checking the length.
    playback = recording;
    frame = playback[0];
    lastFrame = frame;
    pendingKeys = 0;
    playbackIndex = 1;
    playbackKeys = heldKeys;
    justPressed = 0;
    mode = MODE_PLAYBACK;
  }

  /** Stops play back. Keys the user still holds are not taken as new presses. */
  public final void stopPlayback() {
    mode = MODE_IDLE;
    prevKeys = heldKeys;
  }

  public final boolean isPlaying() {
    return (mode == MODE_PLAYBACK);
  }

  public final void scheduleNextFrame() {
    // Sets the schedule to one frame from now; run() adds another FRAME_MS when it computes the
    // next sleep.
    nextFrameTime = System.currentTimeMillis() + FRAME_MS;
  }
/** Game loop. */
  public final void run() {
    Thread t = Thread.currentThread();
    // Run the loop at the lowest priority.
    t.setPriority(Thread.MIN_PRIORITY);
    // Scheduling starts at now, so the first sleep is FRAME_MS minus the first frame's work.
    nextFrameTime = System.currentTimeMillis();	// initial time
    try { while (t == loopThread) {	// run until loopThread == null
      switch (mode) {
        case MODE_IDLE:	// normal mode
          // Keeps only keys down now that were up last frame. For example, 0x6 held after 0x2
          // gives 0x4.
          pressedKeys = heldKeys & (heldKeys ^ prevKeys);
          prevKeys = heldKeys;
          break;
        case MODE_RECORD:
          // Only print when the held keys actually change.
          if (heldKeys != prevRecorded) {
            // Upper bits hold the frames waited, lower bits the keys.
            long keys = ((long)(frame - lastFrame) << 16)
                | (heldKeys & 0xFFFF);
            // For example, FIRE held after a 3-frame wait prints 196640 (3 << 16 | 0x20); every
            // tenth entry ends the line.
            if ((recordCount % 10) == 9)
              System.out.println(keys + ", ");
            else
              System.out.print(keys + ", ");
            recordCount++;
            prevRecorded = heldKeys;
            lastFrame = frame;
          }
          if (frame >= recordLimit) {
            finishRecording();
          }
          pressedKeys = heldKeys & (heldKeys ^ prevKeys);
          prevKeys = heldKeys;
          break;
        case MODE_PLAYBACK:
          // An entry applies once its wait has elapsed, counted from the previous entry's frame.
          // Its keys stay in effect until the next entry.
          if (frame >= lastFrame + (playback[playbackIndex] >> 16)) {
            pendingKeys = playback[playbackIndex] & 0xFFFF;
            lastFrame = frame;
            playbackIndex++;
            // After the last entry, the loop returns to live keys.
            if (playbackIndex >= playback.length) {
              mode = MODE_IDLE;
            }
          }
          pressedKeys = pendingKeys & (pendingKeys ^ prevKeys);
          prevKeys = pendingKeys;
          // Also expose raw user input.
          justPressed = heldKeys & (heldKeys ^ playbackKeys);
          playbackKeys = heldKeys;
          break;
      }
      scene.update();

      // While behind, up to six frames in a row skip painting. serviceRepaints blocks until paint
      // has run.
      if (!behind || (skipCount > 5)) {
        repaint();
        serviceRepaints();
        skipCount = 0;
      } else {
        skipCount++;
      }
      frame++;

      // Correct for slow frames.
      long sleepTime = (nextFrameTime + FRAME_MS) - System.currentTimeMillis();
      if (sleepTime > 0) {
        // wait must hold this object's monitor, or it throws IllegalMonitorStateException.
        synchronized(this) {
          // Sleep to keep timing
          wait(sleepTime);
        }
        behind = false;
      } else {
        // We missed a frame, so record that we've fallen behind.
        behind = true;
        lateFrames++;
      }
      // Advanced by a fixed step even when late, so the schedule does not drift. After a stall,
      // frames run back to back until they catch up.
      nextFrameTime += FRAME_MS;
      // End correction
    }
    } catch (InterruptedException e) {
      // An interrupt ends the loop.
    }
  }

  public final void paint(Graphics g) {
    scene.drawBackground(g);
    scene.drawForeground(g);
    if (showDebug) {
      // The debug text sits right-aligned on a black bar one font line high at the bottom of the
      // screen.
      int h = Font.getDefaultFont().getHeight();
      g.setColor(0, 0, 0);
      g.fillRect(0, screenHeight - h, screenWidth, h);
      g.setColor(255, 255, 255);
      g.drawString(debugText, screenWidth, screenHeight,
          Graphics.BOTTOM | Graphics.RIGHT);
    }
  }
}
