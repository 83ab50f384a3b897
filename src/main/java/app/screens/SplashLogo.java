package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.FixedMath;
import Overloaded.GameCanvas;

/**
 * Animated title logo, plus a ticker that runs an opponent marker and name across a strip at
 * bannerTop. Positions and speeds are fixed-point values made by FixedMath.toFixed. prevX/prevY
 * are set in paint and read in paintWithImage, so each frame must call paintWithImage before
 * paint.
 */
public class SplashLogo
{
    private GameCanvas canvas;

    // Displayed image of the logo
    private Image logoImage;

    // Previous logo position
    private int prevX;
    private int prevY;

    // Current logo position
    private int logoX;
    private int logoY;

    // Oscillating motion path
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int stepX;
    private int stepY;
    private int phase;
    private int speed;
    private int mode;

    // Rotating opponent name ticker near the logo
    private final int bannerTop = 23;
    private static final int MODE_SLIDE = 1;
    private static final int MODE_BOUNCE = 2;
    private static final String[] DOG_NAMES = new String[] {
        "KITTY JUNIOR", "WOOFY", "SAVAGE", "BRUTUS", "BOB"
    };
    /**
     * Shared by all instances and starting at the last name, so the first nextDog call wraps it to
     * 0.
     */
    private static int dogIndex = DOG_NAMES.length - 1;
    private static Font textFont;
    private int textX;
    private int textSpeed;

    // Construct splash logo motion and ticker font
    public SplashLogo(String logoPath, GameCanvas gameCanvas)
    {
        this.canvas = gameCanvas;
        try {
            this.logoImage = Image.createImage(logoPath);
        } catch (IOException e) {
            System.out.println("Unable to load title " + logoPath);
        }
        // Preload runner and dog sprites
        Player.loadSprite();
        DogSprite.loadImage();
        textFont = Font.getFont(
                Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_SMALL
        );
    }

    // Reset logo slide for a new entry animation
    public final void reset()
    {
        // Places the logo one full image size above and left of the origin, so it is fully off
        // screen; speed 0 keeps phase still until setPath or setSlowPath sets it.
        this.logoX = FixedMath.toFixed(-this.logoImage.getWidth());
        this.logoY = FixedMath.toFixed(-this.logoImage.getHeight());
        this.speed = 0;
        nextDog();
    }

    // Advance ticker to the next enemy name and random speed
    public final void nextDog()
    {
        dogIndex = (dogIndex + 1) % DOG_NAMES.length;
        // Starts the ticker 30 to 129 pixels left of the screen edge.
        this.textX = FixedMath.toFixed(
                -30 - Math.abs(this.canvas.nextRandom()) % 100
        );
        // Speed is a random 8..15 scaled by FixedMath.ONE/10; e.g. 8 gives 52428 and 15 gives
        // 98304 per update.
        this.textSpeed = (8 + (Math.abs(this.canvas.nextRandom()) % 8))
                * FixedMath.ONE / 10;
    }

    // Return logo width for layout calculations
    public final int getLogoWidth()
    {
        return this.logoImage.getWidth();
    }

    // Configure an arc path for the logo settle animation
    public final void setPath(
            int originX,
            int originY,
            int targetX,
            int targetY
    )
    {
        this.startX = FixedMath.toFixed(originX);
        this.startY = FixedMath.toFixed(originY);
        this.endX = FixedMath.toFixed(targetX);
        this.endY = FixedMath.toFixed(targetY);
        // Position is end minus cos(phase) times step, so with phase 0 the logo starts at the
        // origin and settles on the target as the swing dies out.
        this.stepX = this.endX - this.startX;
        this.stepY = this.endY - this.startY;
        this.phase = 0;
        this.speed = 8;
        this.mode = MODE_BOUNCE;
    }

    // Switch to a slower horizontal slide once logo is settled
    public final void setSlowPath()
    {
        this.speed = 4;
        // With phase 64 and a 20 pixel step the logo sways horizontally about endX; SLIDE mode
        // never damps, so the sway goes on.
        this.phase = 64;
        this.stepX = FixedMath.toFixed(20);
        this.stepY = 0;
        this.mode = MODE_SLIDE;
    }

    // Update logo position and advance the dog name ticker
    public final void update()
    {
        // Advance the motion profile before tweening position
        int oldPhase = this.phase;
        this.phase += this.speed;

        switch (this.mode)
        {
            case MODE_BOUNCE:
            {
                // A product of the cosines before and after this step that is zero or negative
                // means the cosine changed sign, i.e. the logo just passed the target.
                if (FixedMath.mul(
                        FixedMath.cos(this.phase),
                        FixedMath.cos(oldPhase)
                ) <= 0) {
                    // Damp the bounce when the phase crosses zero
                    this.speed = this.speed + 2;
                    // Each crossing halves both steps, raises speed by 2 and pulls phase back by
                    // 256; a step under 2 pixels snaps to 0, so the logo comes to rest exactly on
                    // the target.
                    this.phase -= 256;
                    this.stepX = FixedMath.div(
                            this.stepX,
                            FixedMath.toFixed(2)
                    );
                    if (Math.abs(this.stepX) <
                            FixedMath.toFixed(2))
                    {
                        this.stepX = 0;
                    }
                    this.stepY = FixedMath.div(
                            this.stepY,
                            FixedMath.toFixed(2)
                    );
                    if (Math.abs(this.stepY) <
                            FixedMath.toFixed(2))
                    {
                        this.stepY = 0;
                    }
                }
            } break;

            case MODE_SLIDE:
            default:
            {
                // Keep sliding in the last path direction
            } break;
        }

        // Project current position along the active path
        this.logoX = this.endX - FixedMath.mul(
                FixedMath.cos(this.phase),
                this.stepX
        );
        this.logoY = this.endY - FixedMath.mul(
                FixedMath.cos(this.phase),
                this.stepY
        );

        // Scroll the ticker and cycle the next enemy name
        this.textX += this.textSpeed;
        // Once the marker is 90 pixels past the right edge, a new name and speed restart it from
        // the left.
        if (FixedMath.toInt(this.textX) > this.canvas.screenWidth + 90)
        {
            nextDog();
        }
    }

    public final void paintWithImage(
            Graphics graphics,
            Image background
    )
    {
        // Restore background along previous logo and ticker trail
        graphics.setClip(
                FixedMath.toInt(this.prevX),
                FixedMath.toInt(this.prevY),
                this.logoImage.getWidth(),
                this.logoImage.getHeight()
        );
        // The -4 offset matches every other background draw, so restored pixels line up.
        graphics.drawImage(background, -4, 0, Graphics.TOP | Graphics.LEFT);
        // Restores the ticker strip from the left edge up to the marker, erasing text drawn there
        // last frame.
        graphics.setClip(
                0,
                this.bannerTop,
                FixedMath.toInt(this.textX),
                textFont.getHeight() + 2
        );
        graphics.drawImage(background, -4, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics graphics)
    {
        // Draw the logo and remember its bounds for cleanup
        graphics.drawImage(
                this.logoImage,
                FixedMath.toInt(this.logoX),
                FixedMath.toInt(this.logoY),
                Graphics.LEFT | Graphics.TOP
        );
        // Stored so the next paintWithImage call can erase this frame's logo.
        this.prevX = this.logoX;
        this.prevY = this.logoY;

        // Render the active opponent sprite at the ticker position
        switch (dogIndex)
        {
            // Index 0 uses a runner sprite that alternates frames 1 and 6 every 8 frames.
            case 0:
            {
                // Animate running frames for the player marker
                Player.drawSprite(
                        graphics,
                        1 + 5 * ((this.canvas.frame >> 3) & 1),
                        this.textX,
                        FixedMath.toFixed(this.bannerTop)
                );
            } break;

            default:
            {
                // Names 1..4 map to marker frames 1, 3, 5, 7.
                DogSprite.drawMarker(
                        graphics,
                        1 + (dogIndex - 1) * 2,
                        this.textX,
                        FixedMath.toFixed(this.bannerTop)
                );
            } break;
        }
        // The name blinks 4 frames on, 4 off, and stops drawing 80 pixels past the right edge.
        if ((this.canvas.frame & 4) == 0 && FixedMath.toInt(this.textX) <
                this.canvas.screenWidth + 80)
        {
            // Draw the shadowed enemy name beside the marker
            graphics.setFont(textFont);
            // The clip shows the centred name only left of the marker, so it appears as the marker
            // passes; the clip is left set on return.
            graphics.setClip(
                    0,
                    this.bannerTop,
                    FixedMath.toInt(this.textX),
                    textFont.getHeight() + 2
            );
            // A gray copy one pixel right and two down acts as a shadow under the gold text.
            graphics.setColor(64, 64, 64);
            graphics.drawString(
                    DOG_NAMES[dogIndex],
                    this.canvas.screenWidth / 2 + 1,
                    this.bannerTop + 3,
                    Graphics.TOP | Graphics.HCENTER
            );
            graphics.setColor(255, 200, 0);
            graphics.drawString(
                    DOG_NAMES[dogIndex],
                    this.canvas.screenWidth / 2,
                    this.bannerTop + 1,
                    Graphics.TOP | Graphics.HCENTER
            );
        }
    }
}
