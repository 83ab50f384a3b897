/*
 * Drives the whole MIDlet in the headless host through Phone. The tests tap keys, wait for screens
 * and read the game's private fields by reflection. They cover the splash, title and menu flow,
 * play, pause, high-score naming, the demo and attract modes, the menu key sequences, and the
 * host's pause and quit. Each test starts its own phone, which the After method closes. Game
 * states are plain numbers here: 1 is play, 2 is game over and 6 is the pause menu, as the waits
 * name them.
 */
package Overloaded;

import static Overloaded.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import app.screens.DogSprite;
import app.screens.HighScoreScreen;
import app.screens.NameEntry;
import app.screens.PacmanGame;
import app.screens.Player;

/** One test a job, through the MIDlet as MicroEmulator runs it. */
public class GameMIDletTest {
  private Phone phone;

  @After
  public void close() {
    if (phone != null) {
      phone.close();
    }
  }

  private int menuSelection() {
    // Reads the menu screen's private selected index. The cast unboxes the value that reflection
    // returns.
    return (Integer) field(phone.slot(MENU), "selected");
  }

  private void choose(int item) {
    highlight(item);
    phone.tap(FIRE);
  }

  private void highlight(int item) {
    // Relies on DOWN wrapping past the last item, so any index from 0 to 4 is reached from any
    // start.
    while (menuSelection() != item) {
      phone.tap(DOWN);
    }
  }

  private PacmanGame startGame() {
    choose(0);
    phone.waitForScreen(GAME);
    final PacmanGame game = phone.game();
    // Returns only once the game state is 1, play, so keys pressed afterwards move the player.
    waitFor("play", () -> state(game) == 1);
    return game;
  }

  private int state(PacmanGame game) {
    return (Integer) field(game, "state");
  }

  private int lives(PacmanGame game) {
    return (Integer) field(game, "lives");
  }

  private DogSprite[] ghosts(PacmanGame game) {
    return (DogSprite[]) field(game, "ghosts");
  }

  /**
   * Puts a dog that bites on the player until the touch is felt, then waits for the life to go. A
   * dog going home, entering its house, frightened or eaten is eaten or passes through.
   */
  private void touchDog(PacmanGame game) {
    final int before = lives(game);
    final Player cat = game.pacman;
    waitFor("a touch", () -> {
      for (DogSprite dog : ghosts(game)) {
        // The dog is moved again on every poll, so it stays on the player even if it walks off
        // between polls. The first dog outside the listed states is the one used.
        if (dog.state < DogSprite.STATE_GOING_HOME || dog.state > DogSprite.STATE_EATEN) {
          dog.setPosition(cat.posX, cat.posY);
          break;
        }
      }
      // Stops at the vibration that marks a touch, or when play ends some other way.
      return cat.vibrating || state(game) != 1;
    });
    waitFor("a life lost", () -> lives(game) < before || state(game) != 1);
    assertEquals(before - 1, lives(game));
  }

  @Test
  public void startShowsSplashThenTitleThenMenuByTimeOutsOrByFireOnTheTitle() {
    phone = Phone.start();
    List<Integer> seen = new ArrayList<Integer>();
    seen.add(phone.screen());
    // Polls once a frame and keeps each change of screen. That way the splash, state 1, is noted
    // even though it has no constant.
    while (seen.get(seen.size() - 1) != MENU) {
      int now = phone.screen();
      if (now != seen.get(seen.size() - 1)) {
        seen.add(now);
      }
      phone.frames(1);
    }
    assertEquals(seen.toString(), java.util.Arrays.asList(1, TITLE, MENU),
        seen.subList(seen.size() - 3, seen.size()));
    phone.close();

    phone = Phone.start();
    phone.waitForScreen(TITLE);
    phone.frames(1);
    // The title's countdown, read one frame in. FIRE must reach the menu in fewer frames than
    // that, which shows the key and not the time-out caused the change.
    int timer = (Integer) field(phone.slot(TITLE), "timer");
    int frame = phone.canvas.frame;
    phone.tap(FIRE);
    phone.waitForScreen(MENU);
    assertTrue(phone.canvas.frame - frame < timer);
  }

  @Test
  public void menuUpAndDownWrapOverTheFiveItemsAndFireSelects() {
    phone = Phone.atMenu();
    assertEquals(0, menuSelection());
    phone.tap(UP);
    assertEquals(4, menuSelection());
    phone.tap(DOWN);
    assertEquals(0, menuSelection());
    phone.tap(DOWN);
    assertEquals(1, menuSelection());
    // Item 1 opens the high-score table.
    phone.tap(FIRE);
    phone.waitForScreen(HIGHSCORE);
  }

  @Test
  public void playEatsPillsLosesLivesEndsTheLevelAndTheGame() {
    phone = Phone.atMenu();
    final PacmanGame game = startGame();
    assertEquals(3, lives(game));
    assertEquals(0, game.score);
    final DogSprite first = ghosts(game)[0];
    // Waits until the first dog has left its house, so that the power pill can turn it frightened.
    waitFor("a dog out of its house", () -> first.state == DogSprite.STATE_TO_CORNER
        || first.state == DogSprite.STATE_ROAM);

    // Holding RIGHT eats a pill worth 10, then more pills up to the power pill. At that point the
    // score is exactly 100.
    phone.press(RIGHT);
    waitFor("a pill", () -> game.score != 0);
    assertEquals(10, game.score);
    waitFor("the power pill", () -> game.score >= 100);
    phone.release(RIGHT);
    assertEquals(100, game.score);
    assertEquals(DogSprite.STATE_FRIGHTENED, first.state);

    touchDog(game);

    // Leaves one pellet, so the next one eaten, going LEFT, ends the level.
    setField(game, "remainingPellets", 1);
    phone.press(LEFT);
    waitFor("the next maze", () -> (Integer) field(game, "level") == 2);
    phone.release(LEFT);
    // Level 2 puts the player back at pixel 64,104, held in 16.16.
    assertEquals(FixedMath.toFixed(64), game.pacman.posX);
    assertEquals(FixedMath.toFixed(104), game.pacman.posY);

    // Three more touches, after the one before, take the game to state 2.
    waitFor("play", () -> state(game) == 1);
    touchDog(game);
    touchDog(game);
    touchDog(game);
    waitFor("game over", () -> state(game) == 2);
  }

  @Test
  public void pauseContinuesOrQuitsTheGame() {
    phone = Phone.atMenu();
    final PacmanGame game = startGame();
    phone.tap(FIRE);
    waitFor("the pause menu", () -> state(game) == 6);
    phone.press(RIGHT);
    // Ten frames of RIGHT while paused score nothing, so the game is frozen.
    phone.frames(10);
    assertEquals(0, game.score);
    phone.release(RIGHT);
    // FIRE on the first pause item continues play.
    phone.tap(FIRE);
    waitFor("play again", () -> state(game) == 1);
    phone.press(RIGHT);
    waitFor("a pill", () -> game.score == 10);
    phone.release(RIGHT);

    phone.tap(FIRE);
    waitFor("the pause menu", () -> state(game) == 6);
    // DOWN then FIRE picks the second pause item, which quits. A score of 10 gets no rank, so the
    // game goes straight to the table without asking for a name.
    phone.tap(DOWN);
    phone.tap(FIRE);
    phone.waitForScreen(HIGHSCORE);
  }

  @Test
  public void aTopFiveScoreIsNamedAndLandsBlinkingAtItsRank() {
    phone = Phone.atMenu();
    PacmanGame game = startGame();
    // Setting the score directly puts it between the 80000 and 20000 rows, which is rank 1.
    game.score = 50000;
    phone.tap(FIRE);
    waitFor("the pause menu", () -> state(game) == 6);
    phone.tap(DOWN);
    phone.tap(FIRE);
    phone.waitForScreen(NAME_INPUT);
    phone.frames(2);
    // The shown name is copied two frames in. UP raises the first letter by one, LEFT moves the
    // cursor from the first letter round to the done position, and FIRE confirms. The stored name
    // should therefore be this copy with its first letter raised.
    char[] name = NameEntry.enteredName.clone();
    name[0]++;
    phone.tap(UP);
    phone.tap(LEFT);
    phone.tap(FIRE);
    phone.waitForScreen(HIGHSCORE);

    HighScoreScreen table = (HighScoreScreen) phone.slot(HIGHSCORE);
    assertEquals(1, (int) (Integer) field(table, "highlightRow"));
    // A fresh table reads the record store again, so these rows prove the entry was saved and not
    // only shown.
    HighScoreScreen reread = new HighScoreScreen(phone.canvas, null);
    char[][] names = (char[][]) field(reread, "nameChars");
    char[][] scores = (char[][]) field(reread, "scoreChars");
    assertArrayEquals(name, names[1]);
    assertArrayEquals("050000".toCharArray(), scores[1]);
    // The old rank-1 score, 20000, has moved down to row 2.
    assertArrayEquals("020000".toCharArray(), scores[2]);
  }

  @Test
  public void highScoresAndAboutReturnOnFireAndOnTheirTimeOuts() {
    phone = Phone.atMenu();
    // The high-score table returns to the menu on FIRE. Its time-out leads to the title instead,
    // and the title's own time-out then leads to the menu.
    choose(1);
    phone.waitForScreen(HIGHSCORE);
    phone.tap(FIRE);
    phone.waitForScreen(MENU);
    choose(1);
    phone.waitForScreen(HIGHSCORE);
    phone.waitForScreen(TITLE);

    phone.waitForScreen(MENU);
    // Item 2, About, returns to the menu directly both ways.
    choose(2);
    phone.waitForScreen(ABOUT);
    phone.tap(FIRE);
    phone.waitForScreen(MENU);
    choose(2);
    phone.waitForScreen(ABOUT);
    phone.waitForScreen(MENU);
  }

  @Test
  public void helpPlaysTheRecordedDemoWithItsTipsAndReturnsToTheMenu() {
    phone = Phone.atMenu();
    // FIRE stays held for five frames after the demo starts. The demo still plays and scores, as
    // the later asserts check.
    highlight(3);
    phone.press(FIRE);
    phone.waitForScreen(HELP_DEMO);
    phone.frames(5);
    phone.release(FIRE);
    final PacmanGame game = phone.game();
    // By the time the menu is back, this object's page has reached at least 6.
    Object tips = field(game, "tips");
    assertTrue(phone.canvas.isPlaying());
    waitFor("the demo eating", () -> game.score > 0 || phone.screen() != HELP_DEMO);
    phone.waitForScreen(MENU);
    assertTrue(game.score > 0);
    assertTrue((Integer) field(tips, "page") >= 6);
  }

  @Test
  public void theIdleMenuStartsTheAttractGameAndFireReturns() {
    phone = Phone.atMenu();
    // Waiting at the menu with no keys leads to the attract screen. Its game runs in mode 2,
    // driven by a playback.
    phone.waitForScreen(ATTRACT);
    assertEquals(2, (int) (Integer) field(phone.game(), "gameMode"));
    assertTrue(phone.canvas.isPlaying());
    // FIRE is held past the return to the menu. The held key must not select a menu item, and the
    // playback must be stopped.
    phone.press(FIRE);
    phone.waitForScreen(MENU);
    phone.frames(5);
    phone.release(FIRE);
    phone.frames(2);
    assertEquals(MENU, phone.screen());
    assertFalse(phone.canvas.isPlaying());
  }

  @Test
  public void theMenuKeySequencesGiveLivesStaffLinesAndTheLevelKey() {
    phone = Phone.atMenu();
    // Typed at the menu, this sequence makes About show its staff lines.
    phone.tapAll(STAR, UP, DOWN, DOWN, DOWN, RIGHT, LEFT, UP);
    choose(2);
    phone.waitForScreen(ABOUT);
    assertArrayEquals((Object[]) field(phone.slot(ABOUT), "staffLines"),
        (Object[]) field(phone.slot(ABOUT), "lines"));
    phone.tap(FIRE);
    phone.waitForScreen(MENU);

    // These two sequences switch on 99 lives and the POUND key that skips to the next maze. Both
    // are checked in the game started after them.
    phone.tapAll(STAR, LEFT, RIGHT, LEFT, RIGHT, UP, DOWN);
    phone.tapAll(STAR, LEFT, LEFT, LEFT, LEFT, RIGHT, UP, DOWN);
    final PacmanGame game = startGame();
    assertEquals(99, lives(game));
    phone.tap(POUND);
    waitFor("the next maze", () -> (Integer) field(game, "level") == 2);
  }

  @Test
  public void quitDestroysTheMidlet() {
    phone = Phone.atMenu();
    // UP from the first item wraps to the last one, quit. Pressing FIRE without releasing it is
    // enough.
    phone.tap(UP);
    phone.press(FIRE);
    waitFor("the MIDlet gone", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    assertNull(field(phone.canvas, "loopThread"));
  }

  @Test
  public void theHostPausesAndResumesTheFrameLoop() throws Exception {
    phone = Phone.atMenu();
    MIDletAccess host = MIDletBridge.getMIDletAccess(phone.midlet);
    Thread loop = (Thread) field(phone.canvas, "loopThread");
    // pauseApp must end the loop thread and clear the field. startApp then starts a new thread,
    // which is running once frames advance.
    host.pauseApp();
    loop.join(10000);
    assertFalse(loop.isAlive());
    assertNull(field(phone.canvas, "loopThread"));
    host.startApp();
    phone.frames(3);
    assertNotSame(loop, field(phone.canvas, "loopThread"));
  }
}
