package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import Overloaded.FixedMath;
import Overloaded.GameCanvas;
import Overloaded.Point;
import Overloaded.Rect;
import Overloaded.Scene;

// ========================================================================
// PacmanGame – main game scene state machine.
// Manages maze layout, player/ghost lifecycle, scoring, lives, fruit,
// level progression, pause menu, and all game-mode rendering.
// ========================================================================
public class PacmanGame implements Scene {
    // --- Map and layout constants ---
    public static final int MAP_COLUMNS = 17;
    public static final int MAP_ROWS = 16;
    public static final int RENDER_OFFSET = -4; // X offset used when drawing the map
    public static final int ORIGIN = 0;
    public static final int PACMAN_START_TILE = 0x11; // 17 – Pacman spawn marker
    public static final int PASSAGE_TILE = 0x10; // 16 – written over the spawn markers
    public static final int TILE_SIZE = 0x8; // width & height of a single tile in pixels
    public static final int SCREEN_WIDTH = 136; // map render width in pixels
    public static final int STATE_LEVEL_START = 0;
    public static final int SCREEN_HEIGHT = 128; // map render height in pixels
    private final int initialLives;                          // Starting lives count
    private final int scatterDelay;                          // Frames between the dogs' corner trips
    private final int stateDelay;                            // Frames the game-over text stays on screen
    private final int bonusWait;                             // Frames bonus score text stays on screen

    private static final int STATE_PLAYING = 1;
    private static final int STATE_GAME_OVER = 2;
    private static final int STATE_FINISHED = 3;

    // --- Text constants ---
    private static final String GAME_OVER_TEXT  = "GAME OVER";

    private static final String PRESS_BUTTON_TEXT = "PRESS BUTTON!";  // Demo/autoplay prompt text

    // --- Asset paths ---
    private final String[] tileImagePaths = {
        // Each maze level uses one colour palette:
        "/tiles_blauw.png", "/tiles_green.png", "/tiles_paars.png", "/tiles_wit.png", "/tiles_natuur.png"
    };
    private final String[] mazeFiles = {
        // Sequential maze layouts
        "/maze01.bin", "/maze02.bin", "/maze03.bin"
    };
    private final String[] menuItems = {
        // Pause menu options
        "CONTINUE", "QUIT"
    };

    // --- Pre-recorded input data for automatic demo (mode 1) ---
    private final int[] demoInputs = {
        82, 65536, 2818050, 458752, 1048584, 1441792, 1245188, 1114128, 851968, 851972,
        1048576, 655368, 1114116, 1638408, 720896, 2686980, 1376256, 589840, 720896, 2818050,
        1245184, 589832, 1179648, 2686978, 851984, 1179650, 1310736, 1048580, 1048592, 393216,
        1441794, 1114128, 983042, 917504
    };

    // --- Scripted attract-mode patterns (mode 2, one picked at random) ---
    private final int[][] scriptedMoves = {
        {
            94, 65536, 1835012, 786432, 917512, 1507328, 917508, 1310720, 4849680
        },
        {
            89, 65536, 1114116, 589824, 1048584, 1245184, 5505028, 720896, 262160, 1310720
        }
    };

    // --- Sub-components & collision ---
    private int state;                                   // Current scene state
    private GameCanvas canvas;                           // Reference to the rendering engine
    private Font font;                           // Font used for HUD and menus
    private Fruit fruit;                            // Bonus fruit sprite & logic
    private Rect pacmanBox;                          // Bounding box for Pacman collision checks
    private SpriteSheet[] tileSets;                        // Source for tiled map graphics
    private TileMap maze;                             // Tile map: loading, rendering, queries
    public Player pacman;                           // Pacman object: movement, animation, input
    private DogSprite[] ghosts;                            // Ghost actors: AI states, drawing
    private int remainingPellets;                  // Remaining dots to eat in this level
    public long score;                              // Current player score
    private int lives;                              // Remaining lives
    private int level;                              // Current level number
    private int scatterTimer;                      // Countdown to the dogs' next corner trip
    private Point pacStart;                              // Starting position from map (in pixels)
    private Point ghostHouse;                            // Ghost house position on the map (in pixels)
    private int ghostBonus;                              // Score bonus for eating ghosts (doubles each chain)
    private int stateTimer;                         // Timer for the game-over display
    private int bonusValue;                       // Point value shown on bonus popup
    private int bonusTimer;                      // Countdown timer for bonus display
    private boolean bonusVisible;                  // Whether bonus text was drawn and needs erasing
    private int bonusX;                        // X position of bonus popup
    private int bonusY;                        // Y position of bonus popup
    private int gameMode;                              // 1 = auto-demo, 2 = attract, 3 = real play
    private TipsScreen tips;                               // Help demo hint overlay instance
    private int menuIndex;                         // Currently selected pause menu entry

    // ---- Fixed-point constants (16.16) ----
    private static final int FIXED_0_1 = 6553;  // 0.1 fixed
    private static final int FIXED_0_2 = 13107; // 0.2 fixed
    private static final int FIXED_0_3 = 19660; // 0.3 fixed
    private static final int FIXED_0_4 = 26214; // 0.4 fixed
    private static final int FIXED_HALF = 32768; // 0.5 fixed
    private static final int FIXED_0_6 = 39321; // 0.6 fixed
    private static final int FIXED_0_7 = 45875; // 0.7 fixed
    private static final int FIXED_0_8 = 52428; // 0.8 fixed
    private static final int FIXED_0_9 = 58982; // 0.9 fixed
    private static final int FIXED_ONE = 65536; // 1.0 fixed

    private static final int FIXED_0_35 = 22937;   // 0.35 fixed

    // ---------- Constructor: creates child objects, allocates collision box ----------
    public PacmanGame(GameCanvas canvas) {
        initialLives      = 4;
        scatterDelay      = GameCanvas.scaleTime(40);
        stateDelay        = GameCanvas.scaleTime(8);
        bonusWait         = GameCanvas.scaleTime(1);
        this.canvas    = canvas;
        font     = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                Font.SIZE_SMALL);
        tileSets = new SpriteSheet[tileImagePaths.length];
        for (int i = 0; i < tileImagePaths.length; i++)
            tileSets[i] = new SpriteSheet(tileImagePaths[i], TILE_SIZE, TILE_SIZE);
        maze   = new TileMap(mazeFiles[0], tileSets[0], MAP_COLUMNS, MAP_ROWS, SCREEN_WIDTH, SCREEN_HEIGHT);
        pacman = new Player(canvas);
        pacStart = new Point();
        ghosts = new DogSprite[4];
        for (int i = 0; i < 4; i++) ghosts[i] = new DogSprite(canvas);
        ghostHouse = new Point();
        fruit         = new Fruit(canvas);
        tips       = new TipsScreen(canvas);
        // No case handles -1, so nothing updates or draws until loadLevel sets state 0.
        state = -1;

        // Pacman collision box, reused every frame
        pacmanBox = new Rect();
    }

    // ---------- Enter game mode, load first level ----------
    public final void attach(GameCanvas canvas) {
        switch (gameMode) {
        case 1: // Normal demo: replay recorded keystrokes
            tips.reset();
            canvas.startPlayback(demoInputs);
            // The fixed seed is set after playback starts so the recorded inputs meet the same
            // random sequence on every run, including the fruit spawn cell picked in loadLevel.
            canvas.seedRandom(123L);
            break;
        case 2: // Attract mode: pick a random scripted pattern
            // The pattern is chosen before the seed is reset, so the choice varies between runs
            // while the run itself stays reproducible.
            canvas.startPlayback(scriptedMoves[Math.abs(canvas.nextRandom()) % scriptedMoves.length]);
            canvas.seedRandom(123L);
            break;
        case 3: // Real play: no playback
        }
        score = 0L;
        lives = 3;
        if (MainMenu.sequenceMatched[0]) lives = 99;
        level = 0;
        bonusVisible = false;
        loadLevel();
        canvas.scheduleNextFrame();
    }

    // ---------- Load one full level (maze + actors + pellet count) ----------
    private void loadLevel() {
        switch (gameMode) {
        case 1:
            maze.setTileSet(tileSets[3]);
            break;
        case 2:
            maze.setTileSet(tileSets[4]);
            break;
        default:
            // Palettes cycle every 5 levels and mazes every 3. For example, level 5 uses palette 0
            // with maze 2.
            maze.setTileSet(tileSets[level % tileImagePaths.length]);
            break;
        }
        maze.reload(mazeFiles[level % mazeFiles.length]);
        pacStart.x    = -1;
        maze.findTile(PACMAN_START_TILE, 1, pacStart);
        if (pacStart.x == -1)
            System.out.println("No start position for pacman in the map!");
        pacman.reset(FixedMath.toFixed(pacStart.x), FixedMath.toFixed(pacStart.y));
        // The spawn marker is turned into a passage after its pixel position is read, so it is
        // neither drawn nor treated as a special tile. Pixel coordinates divided by TILE_SIZE give
        // the row and column.
        maze.cells[pacStart.y / TILE_SIZE]
              [pacStart.x / TILE_SIZE] = PASSAGE_TILE;
        ghostHouse.x = -1;
        maze.findTile(18, 1, ghostHouse);
        if (ghostHouse.x == -1)
            System.out.println("No ghost house defined in the map!");
        // Ghosts start one tile below the house marker. The cell cleared next is that lower tile,
        // not the marker itself.
        ghostHouse.y += TILE_SIZE;
        maze.cells[ghostHouse.y / TILE_SIZE]
              [ghostHouse.x / TILE_SIZE] = PASSAGE_TILE;
        resetGhosts();
        maze.renderRegion(ORIGIN, ORIGIN, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Counted after the markers are overwritten. Reaching zero in updatePlaying ends the
        // level.
        remainingPellets    = maze.countTiles(0xf);
        scatterTimer = scatterDelay;
        Point startPoint  = new Point();
        // This picks a random tile-15 cell for the fruit, with remainingPellets as the modulus;
        // findTile counts from 1. The map must contain at least one tile 15, or the modulo divides
        // by zero.
        maze.findTile(15, Math.abs(canvas.nextRandom()) % remainingPellets + 1, startPoint);
        fruit.spawn(FixedMath.toFixed(startPoint.x), FixedMath.toFixed(startPoint.y), level);
        // Level is incremented only after the maze, ghosts and fruit are set up. resetGhosts
        // therefore sees 0 on the first level, while updatePlaying already sees 1 there.
        ++level;
        state = STATE_LEVEL_START;
    }

    // ---------- Reset every ghost with its own corner target and speed ----------
    private void resetGhosts() {
        int offset = 1;
        // Ghost corner targets: top-left, top-right, bottom-right, bottom-left (pixel coords)
        for (int i = 0; i < 4; i++) {
            ghosts[i].reset(maze.cells);
            ghosts[i].setPosition(FixedMath.toFixed(ghostHouse.x), FixedMath.toFixed(ghostHouse.y));
            ghosts[i].setState(DogSprite.STATE_IN_HOUSE);
            // Step counts of 1, 6, 11 and 16 keep the four ghosts from moving in lockstep.
            ghosts[i].setStepsLeft(offset);
            offset += 5;
            // The range grows by 750 per level: 500 on the first level, 1250 on the second.
            ghosts[i].setRange(500 + level * 750);
            switch (i % 4) {
            case 0: // Upper-left corner
                ghosts[i].setTarget(FixedMath.toFixed(24), FixedMath.toFixed(24));
                ghosts[i].setBodyOffset(40);
                // Speed is a base plus 0.2 per level, capped at 1.0. For this ghost that gives 0.4
                // at level 0, about 0.6 at level 1, and the cap from about level 3.
                ghosts[i].setSpeed(Math.min(FIXED_ONE,
                    FIXED_0_4 + FixedMath.mul(FixedMath.toFixed(level), FIXED_0_2)));
                break;
            case 1: // Upper-right corner
                ghosts[i].setTarget(FixedMath.toFixed(152), FixedMath.toFixed(24));
                ghosts[i].setBodyOffset(60);
                ghosts[i].setSpeed(Math.min(FIXED_ONE,
                    FIXED_HALF + FixedMath.mul(FixedMath.toFixed(level), FIXED_0_2)));
                // The level thresholds here (10, 5, 15) count from 0, because level has not yet
                // been incremented.
                if (level >= 10) ghosts[i].setSubMode(DogSprite.MODE_CHASE);
                else             ghosts[i].setSubMode(DogSprite.MODE_TURN);
                break;
            case 2: // Bottom-right corner
                ghosts[i].setTarget(FixedMath.toFixed(152), FixedMath.toFixed(176));
                ghosts[i].setBodyOffset(20);
                ghosts[i].setSpeed(Math.min(FIXED_ONE,
                    FIXED_0_35 + FixedMath.mul(FixedMath.toFixed(level), FIXED_0_2)));
                if (level >= 5) ghosts[i].setSubMode(DogSprite.MODE_CHASE);
                else            ghosts[i].setSubMode(DogSprite.MODE_CHASE_NEAR);
                break;
            case 3: // Bottom-left corner
                ghosts[i].setTarget(FixedMath.toFixed(24), FixedMath.toFixed(176));
                ghosts[i].setBodyOffset(0);
                ghosts[i].setSpeed(Math.min(FIXED_ONE,
                    FIXED_0_3 + FixedMath.mul(FixedMath.toFixed(level), FIXED_0_2)));
                if (level >= 15) ghosts[i].setSubMode(DogSprite.MODE_CHASE);
                else             ghosts[i].setSubMode(DogSprite.MODE_STALK);
                break;
            default:
                break;
            }
        }
    }

    public final void setDemoMode(boolean flag) {
        // true = normal demo, false = attract (press-button) mode
        if (flag) gameMode = 1;
        else      gameMode = 2;
    }

    // Switches to regular play
    public final void endAutoPlay() {
        gameMode = 3;
    }

    // ---------- Show bonus popup for a few frames, then add the points ----------
    private void showBonus(int value) {
        bonusValue = value;
        bonusTimer = bonusWait;
    }

    // ---------- Shared outlined-text renderer ----------
    private int drawOutlinedText(Graphics g, int y, String text, int c) {
        // The four dark copies at diagonal one-pixel offsets form an outline around the coloured
        // text drawn last.
        g.setFont(font);
        g.setColor(64, 64, 64);
        g.drawString(text, canvas.screenWidth / 2 - 1, y + 1,
                       Graphics.HCENTER | Graphics.TOP);
        g.drawString(text, canvas.screenWidth / 2 + 1, y - 1,
                       Graphics.HCENTER | Graphics.TOP);
        g.drawString(text, canvas.screenWidth / 2 + 1, y + 1,
                       Graphics.HCENTER | Graphics.TOP);
        g.drawString(text, canvas.screenWidth / 2 - 1, y - 1,
                       Graphics.HCENTER | Graphics.TOP);
        g.setColor(c);
        g.drawString(text, canvas.screenWidth / 2, y,
                       Graphics.HCENTER | Graphics.TOP);
        // This is the line advance. Case 6 steps by the same font height + 8 from the same y = 71,
        // so the redrawn items land on the outlined ones.
        return font.getHeight() + 8;
    }

    // ---------- Main gameplay tick: input → move → collide → AI → fruit ----------
    private void updatePlaying() {

        // Cheat: ends the current level
        if (MainMenu.sequenceMatched[2] && (canvas.pressedKeys & 0x80) != 0) {
            // Takes the same level-end path as eating the last dot.
            pacman.startDeath();
            state = 4;
        }

        // Opens the pause menu
        if ((canvas.pressedKeys & 0x20) != 0) {
            // Opening the pause menu goes through state 5, which draws the menu once. State 6 then
            // handles input on later frames.
            maze.getMapGraphics().setClip(0, canvas.screenHeight - 16, canvas.screenWidth, 16);
            maze.renderRegion(ORIGIN, ORIGIN, SCREEN_WIDTH, SCREEN_HEIGHT);
            state = 5;
            return;
        }

        switch (pacman.update(maze)) {
        case Player.RESULT_PILL: // Ate a regular dot (+10 points)
            score += 10L;
            --remainingPellets;
            if (remainingPellets <= 0) {
                // The level-end path reuses startDeath and state 4. loadLevel runs once
                // pacman.update returns RESULT_DEATH_OVER.
                pacman.startDeath();
                state = 4;
            }
            break;
        case Player.RESULT_POWER_PILL: // Ate a power pellet – all ghosts flee
            score += 50L;
            for (int i = 0; i < 4; i++) {
                // Flee time shrinks by one scaled unit every two levels: 10 units at level 1, 8 at
                // level 4. From level 18 on it stays at the one-unit floor.
                int timer = Math.max(GameCanvas.scaleTime(1), GameCanvas.scaleTime(10 - level / 2));
                ghosts[i].startFlee(timer);
            }
            pacman.startBlink();
            ghostBonus = 200;
            break;
        case Player.RESULT_CAUGHT: // Hit by a ghost – lose a life
            lives--;
            // Game over comes only when lives drops below zero. Starting from 3, hits take it to
            // 2, 1 and 0, and the fourth hit ends the game, so the player gets four attempts. The
            // HUD clamps the count at 0.
            if (lives <= -1) {
                stateTimer = stateDelay;
                maze.renderRegion(ORIGIN, ORIGIN, SCREEN_WIDTH, SCREEN_HEIGHT);
                state = STATE_GAME_OVER;
            } else {
                pacman.reset(
                          FixedMath.toFixed(pacStart.x),
                          FixedMath.toFixed(pacStart.y));
                // resetGhosts reads the level as loadLevel had it, before its increment.
                --level;
                resetGhosts();
                ++level;
            }
            return;
        }
        fruit.update(maze.cells, pacman.posX, pacman.posY);
        // Post-decrement means the scatter fires once the timer has already reached 0, one frame
        // after the countdown. The period then lengthens by 3 scaled units per level. From level
        // 10 on the timer still resets, but no ghost scatters.
        if (scatterTimer-- <= 0) {
            for (int i = 0; i < 4; i++) {
                if (level < 10) {
                    int scatterTime = Math.max(1, GameCanvas.scaleTime(10 - level / 2));
                    ghosts[i].scatterFor(scatterTime);
                }
            }
            scatterTimer = scatterDelay + GameCanvas.scaleTime(level * 3);
        }

        // ---- COLLISION DETECTION ----
        pacmanBox.left   = pacman.posX;
        // An 8×8 pixel box from Pacman's top-left corner, kept in fixed point to match the sprite
        // positions.
        pacmanBox.right  = pacman.posX + FixedMath.toFixed(8);
        pacmanBox.top    = pacman.posY;
        pacmanBox.bottom = pacman.posY + FixedMath.toFixed(8);

        // Check fruit
        if (fruit.collidesWith(pacmanBox)) {
            // Fruit type 0 is worth 100, type 1 is worth 200, and so on.
            showBonus((fruit.fruitType + 1) * 100);
            fruit.collect();
            pacman.startBlink();
        }

        // Check ghosts
        for (int i = 0; i < 4; i++) {
            ghosts[i].update(pacman.posX, pacman.posY);
            // Eaten ghosts on their way home cannot collide. Each ghost is updated before its own
            // check, so the order of the two calls matters.
            if (ghosts[i].state != DogSprite.STATE_GOING_HOME
                    && ghosts[i].state != DogSprite.STATE_EATEN
                    && ghosts[i].state != DogSprite.STATE_ENTERING_HOUSE
                    && ghosts[i].collidesWith(pacmanBox)) {
                // Touching a ghost that is not frightened only starts the vibration and stops the
                // loop, so the remaining ghosts are not updated this frame. Lives change only when
                // pacman.update returns RESULT_CAUGHT.
                if (ghosts[i].state != DogSprite.STATE_FRIGHTENED) {
                    pacman.startVibrate();
                    break;
                }
                ghosts[i].startGoingHome();
                showBonus(ghostBonus);
                // The chain goes 200, 400, 800, 1600 and resets only on the next power pellet.
                ghostBonus *= 2;
            }
        }

        // ---- Cap score at 999999 ----
        if (score > 999999L) score = 999999L;
    }

    // ---------- Top-level update: dispatches by game state ----------
    public final int update() {
        switch (state) {
        case STATE_PLAYING: // Real gameplay
            // While a bonus is showing, updatePlaying is skipped, so play freezes. The points are
            // added only when the countdown ends. If two bonuses arrive in one frame, only the
            // later value is kept.
            if (bonusTimer > 0) {
                // Show bonus text for a few frames, then add points automatically
                --bonusTimer;
                if (bonusTimer <= 0) score += bonusValue;
            } else {
                updatePlaying();
            }
            break;
        case STATE_GAME_OVER: // Game-over display; ends on timeout or key press
            --stateTimer;
            // Leaves after the countdown or on button 0x20. STATE_FINISHED is returned to the
            // caller as the exit signal.
            if (stateTimer > 0 && (canvas.pressedKeys & 0x20) == 0) break;
            state = STATE_FINISHED;
            break;
        case 4: // Level-end animation playing
            if (pacman.update(maze) == Player.RESULT_DEATH_OVER) loadLevel();
            break;
        case 6: // Pause overlay – navigate and select
            // Up and down wrap around: moving up from the first entry selects the last, and moving
            // down from the last selects the first.
            if ((canvas.pressedKeys & 8) != 0) --menuIndex;
            if (menuIndex < 0) menuIndex = menuItems.length - 1;
            if ((canvas.pressedKeys & 0x10) != 0) ++menuIndex;
            if (menuIndex >= menuItems.length) menuIndex = 0;
            if ((canvas.pressedKeys & 0x20) != 0) {
                maze.renderRegion(ORIGIN, ORIGIN, SCREEN_WIDTH, SCREEN_HEIGHT);
                switch (menuIndex) {
                case 0: /* Continue */
                    // State 7 redraws the whole map once before returning to play, erasing the
                    // menu.
                    state = 7;
                    break;
                case 1: /* Quit */
                    state = STATE_FINISHED;
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }

        // Demo modes end when playback stops or a key is pressed
        if (gameMode != 3) {
            boolean active = true;
            if (gameMode == 1)
                active = tips.advance();
            // Return 8 means playback ran out or the hint overlay finished. Return 9 means the
            // player pressed the button during a demo. Both switch to real play, so neither can
            // fire twice.
            if (!active || !canvas.isPlaying()) {
                canvas.stopPlayback();
                gameMode = 3;
                return 8;
            } else if ((canvas.justPressed & 0x20) != 0) {
                canvas.stopPlayback();
                gameMode = 3;
                return 9;
            }

            return state;
        } else {
            return state;
        }
    }

    // ---------- Background layer: erase old positions, redraw map patches ----------
    public final void drawBackground(Graphics graphics) {
        switch (state) {
        case STATE_PLAYING:
            if (bonusVisible) {
                String text = String.valueOf(bonusValue);
                int w = font.stringWidth(text) + 2;
                int h = font.getHeight() + 2;
                // This clip mirrors the popup position computed in drawForeground, including
                // RENDER_OFFSET and the +5 centring, and is one pixel larger on each side. Change
                // both places together.
                graphics.setClip(FixedMath.toInt(bonusX) + 5 - w / 2 + RENDER_OFFSET,
                                 FixedMath.toInt(bonusY) + 5 - h / 2 + ORIGIN, w, h);
                maze.drawMap(graphics, RENDER_OFFSET, ORIGIN);
                bonusVisible = false;
            }
            for (int i = 0; i < 4; i++)
                ghosts[i].drawWrappedImage(graphics, maze.getMapImage());
            fruit.eraseImage(graphics, maze.getMapImage());
            pacman.drawWrapped(graphics, maze.getMapImage());
            if (gameMode != 3)
                tips.drawBackground(graphics, maze.getMapImage());
            // Re-render the PRESS BUTTON area
            if (gameMode == 2) {
                int pbx = canvas.screenWidth / 2 - font.stringWidth(PRESS_BUTTON_TEXT) / 2;
                int pby = font.getHeight();
                // The strip covers the prompt's ±1 pixel outline and starts one pixel above the
                // text.
                graphics.setClip(0, canvas.screenHeight / 2 - pby - 1,
                                 canvas.screenWidth, pby + (TILE_SIZE >> 1));
                maze.drawMap(graphics, RENDER_OFFSET, ORIGIN);
            }
            // Erase the fixed HUD area at the top
            graphics.setClip(0, 0, canvas.screenWidth, font.getHeight() + (TILE_SIZE >> 2));
            maze.drawMap(graphics, RENDER_OFFSET, ORIGIN);
            break;
        case STATE_GAME_OVER:
            int h = font.getHeight();
            graphics.setClip(0, canvas.screenHeight / 2 - h,
                             canvas.screenWidth, h + (TILE_SIZE >> 1));
            maze.drawMap(graphics, RENDER_OFFSET, ORIGIN);
            break;
        case 4: // Level end – redraw Pacman area
            pacman.drawWrapped(graphics, maze.getMapImage());
            break;
        case 5: // Pause menu frame 1 – background erase
            maze.drawMap(graphics, RENDER_OFFSET, ORIGIN);
            break;
        }
    }

    // ---------- Foreground layer: draw all sprites, HUD, overlays ----------
    public final void drawForeground(Graphics g) {
        switch (state) {
        case STATE_LEVEL_START: // Level intro – redraw everything
            maze.drawMap(g, RENDER_OFFSET, ORIGIN);
            pacman.draw(g);
            // The full map is drawn only on this first frame. Later frames repaint patches in
            // drawBackground.
            state = STATE_PLAYING;
            break;
        case STATE_PLAYING: // Main gameplay render
            if (gameMode == 3) {
                g.setFont(font);
                g.setColor(64, 64, 64);
                // The dark copy is offset by one pixel to form a shadow under the yellow text
                // drawn next.
                g.drawString("LIVES " + (lives > 0 ? lives : 0),
                                6, 1, Graphics.TOP | Graphics.LEFT);
                g.drawString("SCORE " + score,
                                canvas.screenWidth - 5 + 1, 1,
                                Graphics.TOP | Graphics.RIGHT);
                g.setColor(0xffc800);
                g.drawString("LIVES " + (lives > 0 ? lives : 0),
                                5, 0, Graphics.TOP | Graphics.LEFT);
                g.drawString("SCORE " + score,
                                canvas.screenWidth - 5, 0,
                                Graphics.TOP | Graphics.RIGHT);
            }
            pacman.draw(g);
            if (!pacman.vibrating) {
                fruit.draw(g);
                for (int i = 0; i < 4; i++) ghosts[i].drawSprite(g);
            }
            if (bonusTimer > 0) {
                String text = String.valueOf(bonusValue);
                int x = FixedMath.toInt(pacman.posX) + 5
                                        - font.stringWidth(text) / 2
                                        + RENDER_OFFSET;
                int y = FixedMath.toInt(pacman.posY) + 5
                                        - font.getHeight() / 2 + ORIGIN;
                g.setFont(font);
                g.setColor(64, 64, 64);
                g.drawString(text, x + 1, y + 2, Graphics.TOP | Graphics.LEFT);
                // The popup alternates between bright and dark yellow every 4 frames.
                if ((canvas.frame & 4) == 0) g.setColor(0xffcc00);
                else                     g.setColor(127, 102, 0);
                g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                // The popup position is stored so drawBackground can erase exactly this area on
                // the next frame.
                bonusX = pacman.posX;
                bonusY = pacman.posY;
                bonusVisible = true;
            }
            switch (gameMode) {
            case 1:
                tips.draw(g);
                break;
            // The prompt is shown for 8 frames and hidden for 8, based on bit 3 of the frame
            // counter.
            case 2:
                // PRESS_BUTTON_TEXT – flashing
                if ((canvas.frame & 8) == 0) {
                    int sx = canvas.screenWidth / 2 - font.stringWidth(PRESS_BUTTON_TEXT) / 2;
                    int sy = font.getHeight();
                    g.setFont(font);
                    g.setColor(64, 64, 64);
                    g.drawString(PRESS_BUTTON_TEXT, sx + 1, canvas.screenHeight / 2 - sy + 1,
                                    Graphics.TOP | Graphics.LEFT);
                    g.drawString(PRESS_BUTTON_TEXT, sx - 1, canvas.screenHeight / 2 - sy - 1,
                                    Graphics.TOP | Graphics.LEFT);
                    g.drawString(PRESS_BUTTON_TEXT, sx + 1, canvas.screenHeight / 2 - sy - 1,
                                    Graphics.TOP | Graphics.LEFT);
                    g.drawString(PRESS_BUTTON_TEXT, sx - 1, canvas.screenHeight / 2 - sy + 1,
                                    Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffc800);
                    g.drawString(PRESS_BUTTON_TEXT, sx, canvas.screenHeight / 2 - sy,
                                    Graphics.TOP | Graphics.LEFT);
                }
            default:
            }
            return;
        case STATE_GAME_OVER:
            maze.drawMap(g, RENDER_OFFSET, ORIGIN);
            // Bit 4 of the countdown blinks the text on and off every 16 frames.
            if ((stateTimer & 0x10) == 0) {
                int x = canvas.screenWidth / 2 - font.stringWidth(GAME_OVER_TEXT) / 2;
                int y = font.getHeight();
                g.setFont(font);
                g.setColor(64, 64, 64);
                g.drawString(GAME_OVER_TEXT, x + 1, canvas.screenHeight / 2 - y + 2,
                                Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                g.drawString(GAME_OVER_TEXT, x, canvas.screenHeight / 2 - y,
                                Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 4:
            pacman.draw(g);
            break;
        case 5:
            final int textColor = 0xffc800;
            drawOutlinedText(g, 24, "GAME PAUSED", textColor);
            int y = 71;
            for (int i = 0; i < menuItems.length; i++)
                y += drawOutlinedText(g, y, menuItems[i], textColor);
            // The outlined menu is drawn only once. From here on, only the item text is recoloured
            // each frame.
            state = 6;
            break;
        case 6:
            y = 71;
            g.setFont(font);
            for (int i = 0; i < menuItems.length; i++) {
                // The selected entry fades from green to red over 16 frames. Frame 1 gives (16,
                // 239, 0), and frame 16 wraps back to (0, 255, 0).
                if (i != menuIndex) g.setColor(0xffc800);
                else            g.setColor(
                                canvas.frame << 4 & 0xff,
                                255 - (canvas.frame << 4 & 0xff),
                                0);
                g.drawString(menuItems[i],
                                canvas.screenWidth / 2, y,
                                Graphics.HCENTER | Graphics.TOP);
                y += font.getHeight() + 8;
            }
            break;
        case 7:
            maze.drawMap(g, RENDER_OFFSET, ORIGIN);
            state = STATE_PLAYING;
            break;
        }
    }
}
