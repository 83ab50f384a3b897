package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import Overloaded.GameCanvas;
import Overloaded.Scene;

/**
 * Five-row table of 8-char names and 6-digit scores held as chars, loaded from and saved to the
 * HISCORE record store. State 2 makes the next foreground draw paint the full background; state 1
 * draws the rows.
 */
public class HighScoreScreen implements Scene
{
	// Display time of the screen (frames)
	private final int displayFrames = GameCanvas.scaleTime(10);

	// Result identifiers returned by update()
	public static final int RESULT_TIMEOUT = -1;
	public static final int RESULT_KEY_PRESSED = -2;

	// Layout and text data
	private final int headerHeight = 45; // Where the header ends and list begins
	public static final int RESULT_NEXT = 1;
	public static final int RESULT_PREV = 2;
	public static final int RESULT_MENU = 3;
	private final int rowStep = 15; // Vertical spacing between entries

	// Player names and scores stored as char arrays
	// Names are 8 characters, scores 6 digits
	private char[][] nameChars = {
		{'O', 'V', 'E', 'R', 'L', 'O', 'A', 'D'},
		{'O', 'V', 'E', 'R', 'L', 'O', 'A', 'D'},
		{'O', 'V', 'E', 'R', 'L', 'O', 'A', 'D'},
		{'O', 'V', 'E', 'R', 'L', 'O', 'A', 'D'},
		{'O', 'V', 'E', 'R', 'L', 'O', 'A', 'D'}
	};
	private char[][] scoreChars = {
		{'0', '8', '0', '0', '0', '0'},
		{'0', '2', '0', '0', '0', '0'},
		{'0', '1', '0', '0', '0', '0'},
		{'0', '0', '5', '0', '0', '0'},
		{'0', '0', '2', '5', '0', '0'}
	};

	// Persistence using RMS
	private static final String RECORD_STORE_NAME = "HISCORE";
	/**
	 * 5 * (8 + 6) + 1 = 71 bytes: all names first, then all scores, then END_MARKER.
	 */
	private final int recordLength = scoreChars.length * (nameChars[0].length + scoreChars[0].length) + 1; // 40 name bytes + 30 score bytes + marker
	private static final byte END_MARKER = -6; // Marker that we wrote a complete table

	private GameCanvas canvas;
	private int frameCount;
	private int highlightRow; // Only this row is flashed (if not -1)
	private SplashLogo logo;

	// Animation state and display countdown
	private int state;
	private int displayTimer;

	// Background reference and logo image path
	private String titlePath = "/text_highscore.png";
	private Image titleImage;

	// Construct highscore screen and load the saved table
	public HighScoreScreen(GameCanvas gameCanvas, Image background)
	{
		this.canvas = gameCanvas;
		this.titleImage = background;
		this.logo = new SplashLogo(this.titlePath, this.canvas);

		// Loads over the default rows; on any failure the defaults stay.
		loadRecords();
	}

	// Reset the screen state and start the logo animation
	public final void attach(GameCanvas canvas)
	{
		this.highlightRow = -1;
		this.displayTimer = this.displayFrames;
		this.logo.reset();
		// The logo slides in from the right edge to a horizontally centred spot at y 6.
		this.logo.setPath(
				canvas.screenWidth,
				6,
				(canvas.screenWidth / 2) - (this.logo.getLogoWidth() / 2),
				6
		);
		this.state = 2;
	}

	// Handle key presses and advance animations
	public final int update()
	{
		this.logo.update();
		this.frameCount++;

		// Count down the display time
		this.displayTimer--;

		// Return -1 on timeout, -2 on key press
		if (this.displayTimer <= 0)
		{
			// Timeout is checked first, so it wins over a key press in the same frame.
			return RESULT_TIMEOUT;
		}
		else if ((this.canvas.pressedKeys & 0x20) != 0)
		{
			// Key bit 0x20 in pressedKeys ends the screen early.
			return RESULT_KEY_PRESSED;
		}
		else
		{
			return 0;
		}
	}

	// Draw animated background and logo
	public final void drawBackground(Graphics graphics)
	{
		this.logo.paintWithImage(graphics, this.titleImage);

		switch (this.state)
		{
			case 1:
			{
				// Redraw the background below the header
				graphics.setClip(
					0, this.headerHeight, this.canvas.screenWidth,
					this.canvas.screenHeight - this.headerHeight
				);
				// Redraws the list area every frame so a blinking row really disappears in its off
				// phase.
				graphics.drawImage(
					this.titleImage,
							-4,
					0,
					Graphics.TOP | Graphics.LEFT
				);
				graphics.setClip(
					0,
					0,
					this.canvas.screenWidth,
					this.canvas.screenHeight
				);
			} break;
		}
	}

	// Draw the menu texts and UI
	public final void drawForeground(Graphics graphics)
	{
		// Reset clip before major draw state changes
		graphics.setClip(
			0, 0, this.canvas.screenWidth, this.canvas.screenHeight
		);

		switch (this.state)
		{
			case 1:
			{
				graphics.setClip(
					0, 0, this.canvas.screenWidth, this.canvas.screenHeight
				);

				graphics.setFont(Font.getFont(
								Font.FACE_MONOSPACE, Font.STYLE_BOLD,
						Font.SIZE_SMALL
						)
				);

				int position = this.headerHeight;
				// Row r is drawn from frameCount 16*r on; e.g. at frameCount 35 rows 0..2 show.
				for (int row = 0; row < this.scoreChars.length; row++)
				{
					// The highlighted row blinks
					if ((row != this.highlightRow) || ((this.canvas.frame &
								8) == 0))
					{
						String name = "";
						for (int i = 0; i < this.nameChars[0].length; i++)
						{
							name += this.nameChars[row][i];
						}
						// Four gray copies offset diagonally by one pixel form an outline under
						// the gold text.
						graphics.setColor(64, 64, 64);
						graphics.drawString(name, 11, position+1, Graphics.LEFT | Graphics.TOP);
						graphics.drawString(name, 9, position-1, Graphics.LEFT | Graphics.TOP);
						graphics.drawString(name, 9, position+1, Graphics.LEFT | Graphics.TOP);
						graphics.drawString(name, 11, position-1, Graphics.LEFT | Graphics.TOP);
						graphics.setColor(255, 200, 0);
						graphics.drawString(name, 10, position, Graphics.LEFT | Graphics.TOP);

						String score = "";
						for (int i = 0; i < this.scoreChars[0].length; i++)
						{
							score += this.scoreChars[row][i];
						}
						graphics.setColor(64, 64, 64);
						graphics.drawString(score, this.canvas.screenWidth - 10 + 1, position+1, Graphics.RIGHT | Graphics.TOP);
						graphics.drawString(score, this.canvas.screenWidth - 10 - 1, position -1, Graphics.RIGHT | Graphics.TOP);
						graphics.drawString(score, this.canvas.screenWidth - 10 - 1, position + 1, Graphics.RIGHT | Graphics.TOP);
						graphics.drawString(score, this.canvas.screenWidth - 10 + 1, position - 1, Graphics.RIGHT | Graphics.TOP);
						graphics.setColor(255, 200, 0);
						graphics.drawString(score, this.canvas.screenWidth - 10, position, Graphics.RIGHT | Graphics.TOP);
					}

					// Intro animation: reveal rows progressively
					if (row >= this.frameCount >> 4)
					{
						break;
					}

					position += this.rowStep;
				}
			} break;

			case 2:
			{
				graphics.drawImage(this.titleImage, -4, 0, Graphics.TOP | Graphics.LEFT);
				// The first draw after attach paints the whole background once and restarts the
				// row reveal.
				this.frameCount = 0;
				this.state = 1;
			} break;
		}
		
		this.logo.paint(graphics);
	}

	// Accessors for external control
    public final void setHighlightRow(int row)
    {
        this.highlightRow = row;
    }

	// Insert a new entry and shift others down
	public final void insertEntry(int rank, char[] name, long score)
    {
        // Rows from rank down move one down and the last row is dropped. rank must be 0..4 and
        // name must hold at least 8 chars.
        for (int i = this.scoreChars.length - 1; i >= rank + 1; i--)
        {
            for (int j = 0; j < this.nameChars[0].length; j++)
            {
                this.nameChars[i][j] = this.nameChars[i - 1][j];
            }
            for (int j = 0; j < this.scoreChars[0].length; j++)
            {
                this.scoreChars[i][j] = this.scoreChars[i - 1][j];
            }
        }

		// Convert long score into ASCII digits
        for (int i = this.scoreChars[0].length - 1; i >= 0; i--)
        {
            // Writes the low six decimal digits right to left with zero padding: 1234 becomes
            // "001234", and a score above 999999 keeps only its last six digits.
            this.scoreChars[rank][i] = (char)(score % 10);
            this.scoreChars[rank][i] += 48;
            score /= 10L;
        }

        for (int i = 0; i < this.nameChars[0].length; i++)
        {
            this.nameChars[rank][i] = name[i];
        }
        // Saved at once, so the store always holds the latest table.
        saveRecords();
    }

	// Linear search for which row a new score belongs to
	// Compare against existing scores by converting chars to numbers
	public final int findRank(long score)
    {
        // Parses each row's digits, e.g. "080000" gives 80000.
        long[] scores = new long[this.scoreChars.length];
        for (int i = 0; i < this.scoreChars.length; i++)
        {	
			// Build a long from the stored ASCII digits to compare
            scores[i] = 0L;
			// Place value of the current digit
            int placeValue = 1;

            for (int j = this.scoreChars[0].length - 1; j >= 0; j--)
            {
                scores[i] += (this.scoreChars[i][j] - 48) * placeValue;

                placeValue *= 10;
            }
        }

        int rank = -1;
        for (int i = 0; i < this.scoreChars.length; i++)
        {
            // Only a strictly higher score takes a row, so a tie ranks below the existing entry;
            // -1 means the score makes no row.
            if (score > scores[i])
            {
                rank = i;

                break;
            }
        }
        
        return rank;
    }

    private void loadRecords()
    {
		// Load the highscore table from RMS if available
        byte[] bytes = null;

        try
        {
            // Opening with create set to false throws when no store exists; the catch below then
            // keeps the defaults.
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            // A store smaller than the table cannot hold a full record.
            if (rs.getSize() < this.recordLength - 1)
            {
                rs.closeRecordStore();
                return;
            }

            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement())
            {
                bytes = rs.getRecord(re.nextRecordId());
            }
            rs.closeRecordStore();
			// Check the end marker written by saveRecords to ensure data is complete
            if (bytes != null && bytes[bytes.length - 1] != END_MARKER)
            {
                return;
            }
        }
        catch (Exception e)
        {
            return;
        }

        // No record at all also leaves the defaults.
        if (bytes != null)
        {
            int k = 0;
            for (int i = 0; i < this.scoreChars.length; i++)
            {
                for (int j = 0; j < this.nameChars[0].length; j++)
                {
                    // Bytes are read back in save order: names row by row, then scores.
                    this.nameChars[i][j] = ((char)bytes[k++]);
                }
            }
            for (int i = 0; i < this.scoreChars.length; i++)
            {
                for (int j = 0; j < this.scoreChars[0].length; j++)
                {
                    this.scoreChars[i][j] = ((char)bytes[k++]);
                }
            }
        }
    }
	
	private void saveRecords()
    {
		// Persist the current chars into a byte array
        int k = 0;
        byte[] bytes = new byte[this.recordLength];
        for (int i = 0; i < this.scoreChars.length; i++)
        {
            for (int j = 0; j < this.nameChars[0].length; j++)
            {	
                bytes[k++] = ((byte)this.nameChars[i][j]);
            }
        }
        for (int i = 0; i < this.scoreChars.length; i++)
        {
            for (int j = 0; j < this.scoreChars[0].length; j++)
            {
                bytes[k++] = ((byte)this.scoreChars[i][j]);
            }
        }
        bytes[k] = END_MARKER;

        try
        {
            // Dropping and recreating the store leaves exactly one record, the one loadRecords
            // reads first.
            RecordStore.deleteRecordStore(RECORD_STORE_NAME);
        }
        catch (Exception e) {}

        try
        {
			// Create store and add single record containing the table
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // Write failures are ignored; the table in memory stays current.
            rs.addRecord(bytes, 0, bytes.length);
            rs.closeRecordStore();
        }
        catch (Exception e) {}
    }
}
