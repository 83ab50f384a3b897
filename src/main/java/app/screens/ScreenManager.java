package app.screens;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;

import Overloaded.GameCanvas;
import Overloaded.Scene;

/**
 * Top-level scene that drives screen states. The game lives in slot STATE_GAME for STATE_ATTRACT,
 * STATE_GAME and STATE_HELP_DEMO, so for ATTRACT and HELP_DEMO screens[currentState] is null and
 * the game is updated and drawn explicitly.
 */
public class ScreenManager implements Scene
{
	// State identifiers for the screen manager state machine
	private final int STATE_INTRO = 0;
	private final int STATE_SPLASH = 1;
	private final int STATE_TITLE = 2;
	private final int STATE_HIGHSCORE = 3;
	private final int STATE_MENU = 4;
	private final int STATE_GAME = 5;
	private final int STATE_NAME_INPUT = 6;
	private final int STATE_HELP_DEMO = 7;
	private final int STATE_ABOUT = 8;
	private final int STATE_ATTRACT = 9;
	private final int STATE_LAST = 10;

	private GameCanvas canvas;

	// Scene instances - Hold the instance of the current screen
	private Scene[] screens;

	// State machine: current state and the time at which the intro started
	private int currentState;
	private long stateStartTime;
	private int introTimer;

	// Shared background tilemap used by title-like screens
	private TileMap background;

	// Score and ranking data used during high score entry flow
	private int rank;
	private long score;

	// Initial rank value used to mean "no rank" until computed by a screen.
	public ScreenManager()
	{
		this.rank = -1;
	}
	
	// Initialize all screens and begin intro state
	public final void attach(GameCanvas canvas)
	{
		this.canvas = canvas;

		this.screens = new Scene[STATE_LAST];
        // The intro gets three foreground draws before the splash state.
        this.introTimer = 3;

		// Ensure background is recreated when necessary
		this.background = null;

		// Prepare initial state and timer; repaint while initializing
		changeState(STATE_INTRO);
        // The splash timeout is measured from here, so time spent in the intro counts toward its
        // three seconds.
        this.stateStartTime = System.currentTimeMillis();
		canvas.repaint();
		canvas.serviceRepaints();
	}

	// Private helper to transition between states, instantiating screens
	// and preparing background when needed
	private void changeState(int state)
	{
		// Destroy previous screen and optionally other reused screens
		this.screens[this.currentState] = null;
		// Leaving ATTRACT or HELP_DEMO does not clear STATE_GAME through the line above, so the
		// game is dropped here.
		if ((this.currentState == STATE_ATTRACT) || (this.currentState ==
                    STATE_HELP_DEMO))
        {
            this.screens[STATE_GAME] = null;
        }

		// Run gc to free resources
		System.gc();

		// Create a shared tilemap background for screens that need it
		switch (state)
		{
			case STATE_TITLE:
			case STATE_HIGHSCORE:
			case STATE_MENU:
            case STATE_NAME_INPUT:
            case STATE_ABOUT:
			{
				// The tilemap image is built once and reused across title-like states; any other
				// state drops it to free memory.
				if (this.background == null)
				{
					// Load tileset and map, then render to offscreen image
					SpriteSheet tileMap = new SpriteSheet("/tiles_dim.png", 8, 8);
					this.background = new TileMap(
						"/background7210.bin",
						tileMap,
						17,
						16,
						136,
						128
					);
					this.background.renderRegion(
						0, 0,
						136,
						128
					);
				}
			} break;

			default:
			{
				this.background = null;
			}
		}

		// Ensure GC runs once more before instantiating new scenes
		System.gc();

		// Instantiate the screen for the requested state
		switch (state)
		{
			// STATE_SPLASH gets no screen, so during it update() returns the sentinel and only the
			// timer moves the state on.
			case STATE_INTRO:
			{
				this.screens[STATE_INTRO] = new SplashScreen(
                    canvas
                );
			} break;

			case STATE_TITLE:
			{
				// The title screen gets no background image.
				this.screens[STATE_TITLE] = new TitleScreen(
                    canvas
                );
			} break;

			case STATE_HIGHSCORE:
			{
				this.screens[STATE_HIGHSCORE] = new HighScoreScreen(
					canvas,
					this.background.getMapImage()
				);
			} break;

			case STATE_MENU:
			{
				this.screens[STATE_MENU] = new MainMenu(
					canvas,
					this.background.getMapImage()
				);
			} break;

			case STATE_ATTRACT:
			case STATE_GAME:
            case STATE_HELP_DEMO:
			{
				// Attract, game and help demo all create a new game in the STATE_GAME slot.
				this.screens[STATE_GAME] = new PacmanGame(canvas);
			} break;

			case STATE_NAME_INPUT:
			{
				this.screens[STATE_NAME_INPUT] = new NameEntry(
					canvas,
					this.background.getMapImage()
				);
			} break;

			case STATE_ABOUT:
			{
				this.screens[STATE_ABOUT] = new AboutScreen(
					canvas,
					this.background.getMapImage()
				);
			} break;
		}

		// Update current state and attach the new screen to the canvas
        this.currentState = state;
        this.canvas.scheduleNextFrame();
        // For ATTRACT and HELP_DEMO this slot is empty, so callers attach the game themselves
        // after setting its mode.
        if (this.screens[this.currentState] != null)
        {
		    this.screens[this.currentState].attach(canvas);
        }
	}

	// Tick current screen and run state transitions depending on input results
	public final int update()
	{
		// Ensure backlight is on (platform-specific call)
		DeviceControl.setLights(0, 100);

		int result = -666; // sentinel default
		if (this.screens[this.currentState] != null)
		{
			result = this.screens[this.currentState].update();
		}

		switch (this.currentState)
		{
			case STATE_SPLASH:
			{
				// Splash advances after 3 seconds
				if ((System.currentTimeMillis() - this.stateStartTime) > 3000)
                {
                    changeState(STATE_TITLE);
                    this.screens[STATE_INTRO] = null;
					// Run gc to get extra memory
					System.gc();
				}
			} break;

			case STATE_TITLE:
			{
				switch (result)
				{
					// Timeout or key press both move to main menu
					case TitleScreen.RESULT_TIMEOUT:
                    case TitleScreen.RESULT_KEY_PRESSED:
					{
						changeState(STATE_MENU);
					} break;
				}
			} break;

			case STATE_HIGHSCORE:
			{
				switch (result)
				{
					case HighScoreScreen.RESULT_KEY_PRESSED:
					{
						changeState(STATE_MENU);
                        this.rank = -1;
					} break;

					case HighScoreScreen.RESULT_TIMEOUT:
					{
						changeState(STATE_TITLE);
                        this.rank = -1;
					} break;
				}
			} break;

			case STATE_MENU:
			{
				switch (result)
				{
                    case MainMenu.RESULT_TIMEOUT:
                    {
                        // changeState did not attach the game here, so demo mode is set first and
                        // attach follows.
                        changeState(STATE_ATTRACT);
                        ((PacmanGame) this.screens[STATE_GAME])
                            .setDemoMode(false);
                        this.screens[STATE_GAME].attach(
                            this.canvas
                        );
                    } break;

					case MainMenu.ITEM_HIGHSCORES:
					{
						changeState(STATE_HIGHSCORE);
					} break;

					case MainMenu.ITEM_ABOUT:
					{
						changeState(STATE_ABOUT);
					} break;

					case 3:
					{
						changeState(STATE_HELP_DEMO);
                        ((PacmanGame) this.screens[STATE_GAME])
                            .setDemoMode(true);
                        this.screens[STATE_GAME].attach(
                            this.canvas
                        );
					} break;

					case 4:
					{
						this.canvas.midlet.exitGame();
					} break;

                    case MainMenu.ITEM_START:
                    {
                        // STATE_GAME is attached inside changeState, so endAutoPlay runs after
                        // attach.
                        changeState(STATE_GAME);
                        ((PacmanGame) this.screens[STATE_GAME])
                            .endAutoPlay();
                    } break;
				}
			} break;

			case STATE_GAME:
			{
				switch (result)
				{
                    case 3:
                    {
                        // A temporary HighScoreScreen loads the saved table only to compute the
                        // rank. It is released before name entry, and its null background is never
                        // drawn.
                        this.score = ((PacmanGame)
                            this.screens[STATE_GAME]).score;

                        // evaluate high scores
                        this.screens[STATE_HIGHSCORE] =
                            new HighScoreScreen(this.canvas, null);
                        this.rank = ((HighScoreScreen)
                            this.screens[STATE_HIGHSCORE])
                                .findRank(this.score);
                        this.screens[STATE_HIGHSCORE] = null;

                        // run gc to free memory for name entry
                        System.gc();

                        // rank stays set until the high score screen exits, for insertEntry after
                        // name input.
                        if (this.rank != -1)
                        {
                            changeState(STATE_NAME_INPUT);
                        }
                        else
                        {
                            changeState(STATE_HIGHSCORE);
                        }
                    } break;
				}
			} break;

			case STATE_NAME_INPUT:
			{
				switch (result)
				{
					case NameEntry.STATE_DONE:
					{
						// The name is read before changeState, which drops the NameEntry screen.
						char[] name = ((NameEntry)
							this.screens[STATE_NAME_INPUT]).
								enteredName;

						// changeState attaches the high score screen, which resets its highlight,
						// so the new entry and the highlight are applied after it.
						changeState(STATE_HIGHSCORE);
                        ((HighScoreScreen)
                            this.screens[STATE_HIGHSCORE])
                                .insertEntry(this.rank, name, this.score);
                        ((HighScoreScreen)
                            this.screens[STATE_HIGHSCORE])
                                .setHighlightRow(this.rank);
					} break;
				}
			} break;

			case STATE_HELP_DEMO:
			{
				// The game is updated here because screens[STATE_HELP_DEMO] is null; codes 8 and 9
				// both return to the menu.
				switch (this.screens[STATE_GAME].update())
                {
                    case 8:
                    {
                        changeState(STATE_MENU);
                    } break;

                    case 9:
                    {
                        changeState(STATE_MENU);
                    } break;
                }
			} break;

			case STATE_ABOUT:
			{
                switch (result)
                {
                    case AboutScreen.RESULT_TIMEOUT:
                    case AboutScreen.RESULT_KEY_PRESSED:
                    {
                        changeState(STATE_MENU);
                    } break;
                }
            } break;

            case STATE_ATTRACT:
            {
                // As in the help demo: 8 leads to the high score screen and 9 to the menu.
                switch (this.screens[STATE_GAME].update())
                {
                    case 8:
                    {
                        changeState(STATE_HIGHSCORE);
                    } break;

                    case 9:
                    {
                        changeState(STATE_MENU);
                    } break;
                }
            } break;
		}

		// Always return 0
		return 0;
	}

	// Draw background for current screen (and the game in the attract game or help demo)
	public final void drawBackground(Graphics graphics)
	{
		if (this.screens[this.currentState] != null)
		{
			this.screens[this.currentState].drawBackground(graphics);
		}
		switch (this.currentState)
		{
            // The game is drawn here because the current-state slot is empty for these states.
            case STATE_ATTRACT:
			case STATE_HELP_DEMO:
			{
				this.screens[STATE_GAME].
					drawBackground(graphics);
			} break;
		}
	}

	// Draw foreground for current screen; decrement intro timer when intro active
	public final void drawForeground(Graphics graphics)
	{
		if (this.screens[this.currentState] != null)
		{
			this.screens[this.currentState].drawForeground(graphics);
		}
		switch (this.currentState)
		{
			case STATE_INTRO:
			{
				// Counts draws, not updates.
				this.introTimer--;
				if (this.introTimer <= 0)
				{
					changeState(STATE_SPLASH);
				}
			} break;

			case STATE_ATTRACT:
			case STATE_HELP_DEMO:
			{
				this.screens[STATE_GAME].
					drawForeground(graphics);
			}
		}
	}
}
