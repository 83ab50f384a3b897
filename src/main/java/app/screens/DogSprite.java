/*
 * Moves one maze dog tile by tile over a byte tile map and draws it from a shared sprite strip. A
 * caller calls reset with the map, then setPosition, then each frame calls update with the
 * fixed-point position to chase or flee, followed by drawSprite; drawWrappedImage repaints the box
 * from the previous drawSprite. update makes a steering choice only on the first frame the dog
 * sits on a tile corner, or while it has no heading. That choice goes to a helper chosen by state,
 * which rewrites heading and state, and update then moves the dog and wraps its position. The
 * steering helpers share the static candidate arrays between all dogs.
 */
package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Overloaded.FixedMath;
import Overloaded.GameCanvas;
import Overloaded.Point;
import Overloaded.Rect;

public class DogSprite {
	
	/**
	 * Fixed-point step per update while the dog is in, leaving or entering the house, unless the
	 * half-speed rule right of pixel 128 replaces it.
	 */
	private static final int SPEED_SLOW = 16384 + 3276;
	/**
	 * Step used only in STATE_GOING_HOME, which is also exempt from the half-speed rule.
	 */
	private static final int SPEED_FAST = 64 << 11;
	
	/**
	 * Size in pixels of one cell of the sprite strip; a cell is chosen by shifting the image left
	 * by multiples of the width, and the clip box uses both sizes.
	 */
	private static final int SPRITE_WIDTH = 10; 
	private static final int SPRITE_HEIGHT = 10;
	
	/**
	 * reset sets stepsLeft to twice this, 80.
	 */
	public static final int PATROL_RANGE = 40;
	
	/**
	 * The state field takes the STATE constants: a dog paces in its house, leaves it, makes for its
	 * corner and roams; a power pill frightens it, and once eaten it goes home and enters the house.
	 * subMode takes the MODE constants, which choose how a roaming dog picks its way.
	 */
	public static final int STATE_ROAM = 0;
	
	public static final int STATE_IN_HOUSE = 1;
	public static final int STATE_LEAVING_HOUSE = 2;
	public static final int STATE_SCATTER = 3;
	
	public static final int MODE_CHASE = 0;
	public static final int MODE_TURN = 1;
	public static final int MODE_CHASE_NEAR = 2;
	public static final int MODE_STALK = 3;
	
	public static final int STATE_GOING_HOME = 4;
	public static final int STATE_ENTERING_HOUSE = 5;
	public static final int STATE_FRIGHTENED = 6;
	public static final int STATE_EATEN = 7;
	public static final int STATE_TO_CORNER = 8;
	
	/**
	 * Every candidate goes back to this weight each time collectCandidates refills it, so bonuses
	 * from an earlier decision never add up, and an exit given no bonus still has a chance.
	 */
	public static final int BASE_WEIGHT = 100;
	
	private GameCanvas canvas;
	
	private byte[][] tileMap;
	
	/**
	 * Static, so every dog shares the pair built by the most recent constructor; candidates holds
	 * the exits at the dog's tile, traceCandidates the exits met while tracing, each with four
	 * slots, one per direction.
	 */
	private static PathCandidate[] candidates;
	private static PathCandidate[] traceCandidates;
	
	/**
	 * Shared box rewritten by every collidesWith call.
	 */
	private static Rect hitBox;
	
	private static Image dogImage;
	
	/**
	 * Fixed-point pixel position, wrapped by update into 136 by 128 pixels, which is 17 by 16
	 * tiles of 8 pixels.
	 */
	public int posX, posY;
	
	// For wrapping on screen sides:
	private int drawX, drawY;
	
	// 0 = none, 1 = left, 2 = right, 3 = up, 4 = down:
	private int heading;
	
	/**
	 * Position recorded when the dog first stands on a walkable tile after leaving the house; an
	 * eaten dog steers back to it.
	 */
	private int anchorX, anchorY;
	
	/**
	 * Fixed-point goal from setTarget, used by STATE_SCATTER and STATE_TO_CORNER instead of the
	 * position passed to update.
	 */
	private int targetX, targetY;
	
	/**
	 * True while the dog still sits on the tile corner it already decided at, so a slow dog that
	 * stays on one pixel for several frames decides only once.
	 */
	private boolean wasAligned;
	private int speed, lastDirection;
	
	/**
	 * bodyOffset picks the body cell in the strip for drawSprite; subMode picks the roaming rule
	 * in update.
	 */
	private int bodyOffset, subMode;
	
	public int state;
	
	/**
	 * Count left before paceInHouse checks the tile above; it drops on each paceInHouse call,
	 * which update makes only on a decision frame, and keeps dropping below zero while the check
	 * fails.
	 */
	private int stepsLeft;
	
	// For managing states:
	
	private int waitTimer, fleeTimer;
	
	/**
	 * Receives the end tile from traceCorridor.
	 */
	private Point scratchPoint;
	
	/**
	 * Strength added per rank by steerToward or steerAway while roaming or frightened, and the
	 * test in settleAtAnchor: above 11750 a dog that leaves the house roams at once, otherwise it
	 * first heads for targetX, targetY.
	 */
	private int range;
	
	/**
	 * Rebuilds the shared candidate arrays and loads the image on first use; reset must still come
	 * before update, since tileMap stays null until then.
	 */
	public DogSprite(GameCanvas gameCanvas) {
		
		canvas = gameCanvas;
		candidates = new PathCandidate[4];
		
		for(int i = 0; i < 4; i++) {
			
			candidates[i] = new PathCandidate();
			
		}
		
		traceCandidates = new PathCandidate[4];
		
		for(int i = 0; i < 4; i++) {
			
			traceCandidates[i] = new PathCandidate();
			
		}
		
		if(hitBox == null) {
			
			hitBox = new Rect();
			
		}
		
		if(scratchPoint == null) {
			
			scratchPoint = new Point();
			
		}
		
		loadImage();
		
	}
	
	/**
	 * Loads the strip once; if loading fails a message is printed, dogImage stays null and the
	 * next call tries again.
	 */
	public static final void loadImage() {
		
		if(dogImage == null) {
			
			try {
				dogImage = Image.createImage("/dawg.png");
				
			}
			
			catch(IOException e) {
				
				System.out.println("Unable to load the dog!");
				
			}
			
		}
		
	}
	
	/**
	 * Puts the dog in the house at the origin with no heading; setPosition should follow, and
	 * range falls back to 500, so a setRange call must come after this.
	 */
	public final void reset(byte[][] currentMap) {
		
		tileMap = currentMap;
		
		heading = 0;
		
		posX = 0;
		posY = 0;
		
		speed = 0;
		
		anchorX = 0;
		anchorY = 0;
		
		stepsLeft = PATROL_RANGE * 2;
		
		wasAligned = false;
		
		lastDirection = -1;
		
		waitTimer = 0;
		fleeTimer = 0;
		
		range = 500;
		
		subMode = MODE_CHASE;
		
		state = STATE_IN_HOUSE;
		
	}
	
	public final void setPosition(int positionX, int positionY) {
		
		posX = positionX;
		posY = positionY;
		
	}
	
	/**
	 * Multiplies by 8, so setStepsLeft(3) gives 24, the same count resumeWalking sets.
	 */
	public final void setStepsLeft(int totalSteps) {
		
		stepsLeft = totalSteps * 8;
		
	}
	
	public final void setRange(int moveRange) {
		
		range = moveRange;
		
	}
	
	/**
	 * Tests a box from 1 to 6 pixels right of and below the position, built in fixed point like
	 * posX and posY.
	 */
	public final boolean collidesWith(Rect otherSprite) {
		
		hitBox.left = posX + FixedMath.toFixed(1);
		hitBox.top = posY + FixedMath.toFixed(1);
		hitBox.right = posX + FixedMath.toFixed(6);
		hitBox.bottom = posY + FixedMath.toFixed(6);
		
		return otherSprite.intersects(hitBox);
		
	}
	
	/**
	 * Wraps one tile past each edge onto the far side, so column -1 reads column 16 and row 16
	 * reads row 0; the map is indexed row first, and only tile values 16, 15 and 19 count as
	 * walkable.
	 */
	private boolean isWalkable(int tileX, int tileY) {
		
		if(tileX < 0) {
			
			tileX = 16;
			
		}
		
		else if(tileX > 16) {
			
			tileX = 0;
			
		}
		
		if(tileY < 0) {
			
			tileY = 15;
			
		}
		
		else if(tileY > 15) {
			
			tileY = 0;
			
		}
		
		return (tileMap[tileY][tileX] == 16) || (tileMap[tileY][tileX] == 15) || (tileMap[tileY][tileX] == 19);
		
	}
	
	/**
	 * Fills pool from slot 0 in the order left, right, up, down with each walkable exit except the
	 * reverse of direction, resetting each weight. Example: moving right (2) at a tile open left,
	 * right and down yields two entries, right then down. A dead end gives one entry, the
	 * reversal; the count is 0 only if direction is 0 and no neighbour is walkable.
	 */
	private int collectCandidates(int tileX, int tileY, int direction, PathCandidate[] pool) {
		
		int result = 0;
		
		// Consider every walkable corridor:
		
		if(isWalkable(tileX - 1, tileY) && (direction != 2)) {
			
			pool[result].weight = BASE_WEIGHT;
			pool[result++].direction = 1;
			
		}
		
		if(isWalkable(tileX + 1, tileY) && (direction != 1)) {
			
			pool[result].weight = BASE_WEIGHT;
			pool[result++].direction = 2;
			
		}
		
		if(isWalkable(tileX, tileY - 1) && (direction != 4)) {
			
			pool[result].weight = BASE_WEIGHT;
			pool[result++].direction = 3;
			
		}
		
		if(isWalkable(tileX, tileY + 1) && (direction != 3)) {
			
			pool[result].weight = BASE_WEIGHT;
			pool[result++].direction = 4;
			
		}
		
		// Turn around at a dead end:
		
		if(result == 0) {
			
			pool[result].weight = BASE_WEIGHT;
			
			switch(direction) {
				
				case 1: {
					
					pool[result++].direction = 2;
					
					break;
					
				}
				
				case 2: {
					
					pool[result++].direction = 1;
					
					break;
					
				}
				
				case 3: {
					
					pool[result++].direction = 4;
					
					break;
					
				}
				
				case 4: {
					
					pool[result++].direction = 3;
					
					break;
					
				}
				
			}
			
		}
		
		return result;
		
	}
	
	public final void setTarget(int newTargetX, int newTargetY) {
		
		targetX = newTargetX;
		targetY = newTargetY;
		
	}
	
	public final void setBodyOffset(int newOffset) {
		
		bodyOffset = newOffset;
		
	}
	
	public final void setSubMode(int newSubMode) {
		
		subMode = newSubMode; 
		
	}
	
	public final void setSpeed(int newSpeed) {
		
		speed = newSpeed;
		
	}
	
	public final void setState(int newState) {
		
		state = newState;
		
	}
	
	/**
	 * Only a roaming dog scatters; update counts waitTimer down and returns it to roaming.
	 */
	public final void scatterFor(int durationTicks) {
		
		if(state == STATE_ROAM) {
			
			waitTimer = durationTicks;
			state = STATE_SCATTER;
			
		}
		
	}
	
	public final void startGoingHome() {
		
		state = STATE_EATEN;
		
	}
	
	/**
	 * Reverses the heading at once for a dog out in the maze, so it turns back mid-corridor; dogs
	 * in or near the house, eaten or going home ignore the call entirely.
	 */
	public final void startFlee(int durationTicks) {
		
		if((state == STATE_ROAM) || (state == STATE_SCATTER) || (state == STATE_TO_CORNER)) {
			
			switch(heading) {
				
				case 1: {
					
					heading = 2;
					
					break;
					
				}
				
				case 2: {
					
					heading = 1;
					
					break;
					
				}
				
				case 3: {
					
					heading = 4;
					
					break;
					
				}
				
				case 4: {
					
					heading = 3;
					
					break;
					
				}
				
			}
			
		}
		
		// Calling this again while already frightened only restarts the timer; the reversal above is
		// not applied a second time.
		if((state == STATE_ROAM) || (state == STATE_FRIGHTENED) || (state == STATE_SCATTER) || (state == STATE_TO_CORNER)) {
			
			// Cleared so that if the dog already sits on a corner, the next update counts it as
			// new and decides again with the reversed heading.
			wasAligned = false;
			
			fleeTimer = durationTicks;
			state = STATE_FRIGHTENED;
			
		}
		
	}
	
	/**
	 * Compares whole pixels on each axis separately, so the test is a 61-pixel square centred on
	 * the dog rather than a circle.
	 */
	private boolean isNear(int otherX, int otherY) {
		
		if((Math.abs(FixedMath.toInt(otherX - posX)) <= 30) && (Math.abs(FixedMath.toInt(otherY - posY)) <= 30)) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Walks from the tile in direction until it reaches a tile with more than one exit, or none,
	 * and writes that tile to destination. The way back is excluded at each step, so a one-exit
	 * tile bends the walk along the corridor, and a dead end counts as one exit, the reversal, so
	 * the walk turns and goes on. Coordinates first go one past the edge, then jump to the far
	 * side.
	 */
	private void traceCorridor(int tileX, int tileY, int direction, Point destination) {
		
		int corridorCount = 0;
		
		do {
			
			switch(direction) {
				
				case 1: {
					
					if(tileX < 0) {
						
						tileX = 16;
						
					}
					
					else {
						
						tileX--;
						
					}
					
					break;
					
				}
				
				case 2: {
					
					if(tileX > 16) {
						
						tileX = 0;
						
					}
					
					else {
						
						tileX++;
						
					}
					
					break;
					
				}
				
				case 3: {
					
					if(tileY < 0) {
						
						tileY = 15;
						
					}
					
					else {
						
						tileY--;
						
					}
					
					break;
					
				}
				
				case 4: {
					
					if(tileY > 15) {
						
						tileY = 0;
						
					}
					
					else {
						
						tileY++;
						
					}
					
					break;
					
				}
				
				default: {
					
					System.out.println("Invalid trace direction!");
					
					break;
					
				}
				
			}
			
			corridorCount = collectCandidates(tileX, tileY, direction, traceCandidates);
			direction = traceCandidates[0].direction;
			
		} while(corridorCount == 1);
		
		destination.x = tileX;
		destination.y = tileY;
		
	}
	
	/**
	 * Draws a number below the sum of weights and takes the first candidate whose running total
	 * exceeds it. Example: weights 100, 1100 and 2100 sum to 3300; a draw of 1150 passes 100, then
	 * reaches 1200, so index 1 is chosen.
	 */
	private void pickWeighted(int corridorCount) {
		
		int weightTotal = 0;
		
		for(int i = 0; i < corridorCount; i++) {
			
			weightTotal += candidates[i].weight;
			
		}
		
		// Randomly select a weighted path:
		
		int randomWeight = Math.abs(canvas.nextRandom()) % weightTotal;
		
		int currentWeight = 0;
		int corridorIndex;
		
		for(corridorIndex = 0; corridorIndex < corridorCount; corridorIndex++) {
			
			currentWeight += candidates[corridorIndex].weight;
			
			if(currentWeight > randomWeight) {
				
				break;
				
			}
			
		}
		
		heading = candidates[corridorIndex].direction;
		
	}
	
	/**
	 * Scores each exit by where its corridor ends, not by the next tile: the squared tile distance
	 * from that end to the target's tile. A single exit is taken with no tracing and no random
	 * draw.
	 */
	private void steerToward(int targetPosX, int targetPosY, int chaseStrength) {
		
		// Corridors ending nearest the target get the largest weight:
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		int targetTileX = FixedMath.toInt(targetPosX) >> 3;
		int targetTileY = FixedMath.toInt(targetPosY) >> 3;
		
		int distanceX, distanceY;
		
		int corridorCount = collectCandidates(posTileX, posTileY, heading, candidates);
		
		if(corridorCount == 1) {
			
			heading = candidates[0].direction;
			
		}
		
		else {
			
			for(int i = 0; i < corridorCount; i++) {
				
				traceCorridor(posTileX, posTileY, candidates[i].direction, scratchPoint);
				
				distanceX = scratchPoint.x - targetTileX;
				distanceY = scratchPoint.y - targetTileY;
				
				candidates[i].distance = (distanceX * distanceX) + (distanceY * distanceY);
				
			}
			
			PathCandidate temp;
			
			// Sorts farthest end first; the bonus loop below then gives index i a bonus of i times
			// chaseStrength. With three exits and strength 1000 the weights are 100, 1100 and 2100.
			for(int i = 0; i < corridorCount; i++) {
				
				for(int j = i + 1; j < corridorCount; j++) {
					
					if(candidates[j].distance > candidates[i].distance) {
						
						temp = candidates[i];
						
						candidates[i] = candidates[j];
						candidates[j] = temp;
						
					}
					
				}
				
			}
			
			int chaseBonus = 0;
			
			for(int i = 0; i < corridorCount; i++) {
				
				candidates[i].weight += chaseBonus;
				
				chaseBonus += chaseStrength;
				
			}
			
			pickWeighted(corridorCount);
			
		}
		
	}
	
	/**
	 * Sorting nearest first gives the biggest bonus to the exit whose corridor ends farthest from
	 * the target; with two exits and strength 1000 the weights are 100 and 1100, so the far one
	 * wins 11 times in 12.
	 */
	private void steerAway(int targetPosX, int targetPosY, int fleeStrength) {
		
		// Corridors ending farthest from the target get the largest weight:
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		int targetTileX = FixedMath.toInt(targetPosX) >> 3;
		int targetTileY = FixedMath.toInt(targetPosY) >> 3;
		
		int distanceX, distanceY;
		
		int corridorCount = collectCandidates(posTileX, posTileY, heading, candidates);
		
		if(corridorCount == 1) {
			
			heading = candidates[0].direction;
			
		}
		
		else {
			
			for(int i = 0; i < corridorCount; i++) {
				
				traceCorridor(posTileX, posTileY, candidates[i].direction, scratchPoint);
				
				distanceX = scratchPoint.x - targetTileX;
				distanceY = scratchPoint.y - targetTileY;
				
				candidates[i].distance = (distanceX * distanceX) + (distanceY * distanceY);
				
			}
			
			PathCandidate temp;
			
			for(int i = 0; i < corridorCount; i++) {
				
				for(int j = i + 1; j < corridorCount; j++) {
					
					if(candidates[j].distance < candidates[i].distance) {
						
						temp = candidates[i];
						
						candidates[i] = candidates[j];
						candidates[j] = temp;
						
					}
					
				}
				
			}
			
			int fleeBonus = 0;
			
			for(int i = 0; i < corridorCount; i++) {
				
				candidates[i].weight += fleeBonus;
				
				fleeBonus += fleeStrength;
				
			}
			
			pickWeighted(corridorCount);
			
		}
		
	}
	
	/**
	 * Picks any exit with equal chance; the way back is an option only at a dead end.
	 */
	private void turnRandomly() {
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		int corridorCount = collectCandidates(posTileX, posTileY, heading, candidates);
		
		int corridorIndex = Math.abs(canvas.nextRandom()) % corridorCount;
		
		heading = candidates[corridorIndex].direction;
		
	}
	
	/**
	 * Bounces left and right along the current row; a dog with no heading goes left on an even
	 * random draw if that side is open, else right if open. Once stepsLeft is spent and the tile
	 * above holds 18, it heads up and starts leaving.
	 */
	private void paceInHouse() {
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		if(heading == 0) {
			
			if(((canvas.nextRandom() & 1) == 0) && (isWalkable(posTileX - 1, posTileY))) {
				
				heading = 1;
				
			}
			
			else if(isWalkable(posTileX + 1, posTileY)) {
				
				heading = 2;
				
			}
			
		}
		
		// Reverses at a wall, and clears any heading other than left or right, such as up.
		if((heading == 1) && (!isWalkable(posTileX - 1, posTileY))) {
			
			heading = 2;
			
		}
		
		else if((heading == 2) && (!isWalkable(posTileX + 1, posTileY))) {
			
			heading = 1;
			
		}
		
		else if((heading != 1) && (heading != 2)) {
			
			heading = 0;
			
		}
		
		// The post-decrement compares the old value, so the gate check starts once the count has
		// reached zero.
		if(stepsLeft-- <= 0) {
			
			if(tileMap[posTileY - 1][posTileX] == 18) {
				
				heading = 3;
				
				state = STATE_LEAVING_HOUSE;
				
			}
			
		}
		
	}
	
	/**
	 * Called at each decision while leaving; until the dog stands on a walkable tile it keeps the
	 * upward heading set by paceInHouse.
	 */
	private void settleAtAnchor() {
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		if(isWalkable(posTileX, posTileY)) {
			
			anchorX = posX;
			anchorY = posY;
			
			heading = 0;
			
			wasAligned = false;
			
			// Picks roaming or the trip to its corner from the current range once the anchor is
			// recorded.
			if(range > 11750) {
				
				state = STATE_ROAM;
				
			}
			
			else {
				
				state = STATE_TO_CORNER;
				
			}
			
		}
		
	}
	
	/**
	 * Heads down into the house when the tile below holds 18; otherwise it steers toward the
	 * anchor with strength 10000, so with two exits the nearer-ending one wins 10100 to 100.
	 */
	private void checkDropGate() {
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		// Row 15's next row is row 0, as isWalkable wraps it.
		if(tileMap[(posTileY + 1) % 16][posTileX] == 18) {
			
			heading = 4;
			
			state = STATE_ENTERING_HOUSE;
			
		}
		
		else {
			
			steerToward(anchorX, anchorY, 10000);
			
		}
		
	}
	
	/**
	 * Once the dog reaches a walkable tile inside, it goes back to pacing with 24 counts before it
	 * may leave again.
	 */
	private void resumeWalking() {
		
		int posTileX = FixedMath.toInt(posX) >> 3; 
		int posTileY = FixedMath.toInt(posY) >> 3;
		
		if(isWalkable(posTileX, posTileY)) {
			
			heading = 0;
			
			stepsLeft = 24;
			
			wasAligned = false;
			
			state = STATE_IN_HOUSE;
			
		}
		
	}
	
	/**
	 * One frame: spot a new tile corner, tick both timers, make at most one steering decision by
	 * state, pick the speed, step along heading and wrap.
	 */
	public final void update(int targetPosX, int targetPosY) {
		
		boolean checkCorridor = false;
		
		// Both whole-pixel coordinates must be multiples of 8, so a moving dog decides only on a
		// tile corner.
		if(((FixedMath.toInt(posX) & 7) == 0) && ((FixedMath.toInt(posY) & 7) == 0)) {
			
			if(!wasAligned) {
				
				wasAligned = true;
				checkCorridor = true;
				
			}
			
		}
		
		else {
			
			wasAligned = false; 
			
		}
		
		// Timers tick every frame, but the states they end only check them on a decision frame, so
		// a state can outlast its timer until the next corner.
		if(fleeTimer > 0) {
			
			fleeTimer--;
			
		}
		
		if(waitTimer > 0) {
			
			waitTimer--;
			
		}
		
		// Heading 0 forces a decision every frame, so a stopped dog, such as one just reset or
		// just out of the house, picks a way even off a tile corner.
		if(checkCorridor || (heading == 0)) {
			
			switch(state) {
				
				case STATE_ROAM: {
					
					switch(subMode) {
						
						case MODE_CHASE: {
							
							steerToward(targetPosX, targetPosY, range);
							
							break;
							
						}
						
						case MODE_TURN: {
							
							turnRandomly();
							
							break;
							
						}
						
						// Chases with the current range inside the 30-pixel square, otherwise
						// flees with a fixed strength of 1000.
						case MODE_CHASE_NEAR: {
							
							if(isNear(targetPosX, targetPosY)) {
								
								steerToward(targetPosX, targetPosY, range);
								
							}
							
							else {
								
								steerAway(targetPosX, targetPosY, 1000);
								
							}
							
							break;
							
						}
						
						// Same rule as MODE_TURN.
						case MODE_STALK: {
							
							turnRandomly();
							
							break;
							
						}
						
					}
					
					break;
					
				}
				
				case STATE_IN_HOUSE: {
					
					paceInHouse();
					
					break;
					
				}
				
				case STATE_LEAVING_HOUSE: {
					
					settleAtAnchor();
					
					break;
					
				}
				
				case STATE_SCATTER: {
					
					steerToward(targetX, targetY, 10000);
					
					if(!(waitTimer > 0)) {
						
						state = STATE_ROAM;
						
					}
					
					break;
					
				}
				
				// An eaten dog already steers home here; its later switch to STATE_GOING_HOME
				// changes only its speed and its exemption from the half-speed rule.
				case STATE_GOING_HOME:
				case STATE_EATEN: {
					
					checkDropGate();
					
					break;
					
				}
				
				case STATE_ENTERING_HOUSE: {
					
					resumeWalking();
					
					break;
					
				}
				
				case STATE_FRIGHTENED: {
					
					steerAway(targetPosX, targetPosY, range);
					
					if(!(fleeTimer > 0)) {
						
						state = STATE_ROAM;
						
					}
					
					break;
					
				}
				
				case STATE_TO_CORNER: {
					
					steerToward(targetX, targetY, 10000);
					
					// The match is only tested on decision frames, which for a moving dog are tile
					// corners.
					if((FixedMath.toInt(posX) == FixedMath.toInt(targetX)) && (FixedMath.toInt(posY) == FixedMath.toInt(targetY))) {
						
						state = STATE_ROAM;
						
					}
					
					break;
					
				}
				
			}
			
		}
		
		// An eaten dog starts for home only once both pixel coordinates are even.
		if((state == STATE_EATEN) && ((FixedMath.toInt(posX) & 1) == 0) && ((FixedMath.toInt(posY) & 1) == 0)) {
			
			state = STATE_GOING_HOME;
			
		}
		
		// States in the house use SPEED_SLOW, going home uses SPEED_FAST, frightened uses half of
		// speed, and any other state keeps speed.
		int moveSpeed = speed;
		
		switch(state) {
			
			case STATE_LEAVING_HOUSE:
			case STATE_IN_HOUSE:
			case STATE_ENTERING_HOUSE: {
				
				moveSpeed = SPEED_SLOW;
				
				break;
				
			}
			
			case STATE_GOING_HOME: {
				
				moveSpeed = SPEED_FAST;
				
				break;
				
			}
			
			case STATE_FRIGHTENED: {
				
				moveSpeed = moveSpeed >> 1;
				
				break;
				
			}
			
		}
		
		// This runs after the state switch, so right of pixel 128 it replaces even the slow and
		// frightened speeds with half of speed; only a dog going home is exempt.
		if((state != STATE_GOING_HOME) && (posX >= FixedMath.toFixed(128))) {
			
			moveSpeed = speed >> 1;
			
		}
		
		switch(heading) {
			
			case 1: {
				
				posX -= moveSpeed;
				
				break;
				
			}
			
			case 2: {
				
				posX += moveSpeed;
				
				break;
				
			}
			
			case 3: {
				
				posY -= moveSpeed;
				
				break;
				
			}
			
			case 4: {
				
				posY += moveSpeed;
				
				break;
				
			}
			
		}
		
		// Wraps into 136 pixels across and 128 down; one correction is enough while a step is
		// smaller than the span.
		if(posX < 0) {
			
			posX += FixedMath.toFixed(136);
			
		}
		
		else if(posX >= FixedMath.toFixed(136)) {
			
			posX -= FixedMath.toFixed(136);
			
		}
		
		if(posY < 0) {
			
			posY += FixedMath.toFixed(128);
			
		}
		
		else if(posY >= FixedMath.toFixed(128)) {
			
			posY -= FixedMath.toFixed(128);
			
		}
		
	}
	
	/**
	 * Repaints image, anchored 4 pixels left of the origin, through the sprite box at drawX,
	 * drawY, the position of the previous drawSprite. Example: a last pixel x of 130 gives drawGap
	 * 6, so one clip starts at 125 and is 6 wide, and the other starts at -4 and is 4 wide,
	 * covering the part wrapped to the left edge.
	 */
	public final void drawWrappedImage(Graphics graphics, Image image) {
		
		int drawOffsetX = FixedMath.toInt(drawX) - 4 - 1;
		int drawOffsetY = FixedMath.toInt(drawY) + 0 - 1;
		
		int drawGap = (8 * 17) - FixedMath.toInt(drawX);
		
		if(drawGap < SPRITE_WIDTH) {
			
			// Wrap horizontal offset:
			
			graphics.setClip(drawOffsetX, drawOffsetY, drawGap, SPRITE_HEIGHT);
			graphics.drawImage(image, -4, 0, Graphics.TOP | Graphics.LEFT);
			
			graphics.setClip(-4, drawOffsetY, SPRITE_WIDTH - drawGap, SPRITE_HEIGHT);
			graphics.drawImage(image, -4, 0, Graphics.TOP | Graphics.LEFT);
			
		}
		
		else {
			
			graphics.setClip(drawOffsetX, drawOffsetY, Math.min(SPRITE_WIDTH, drawGap), SPRITE_HEIGHT);
			graphics.drawImage(image, -4, 0, Graphics.TOP | Graphics.LEFT);
			
		}
		
		// Restores the full-screen clip so later drawing is not cut to the sprite box.
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		
	}
	
	/**
	 * Shifts the whole strip left by a cell offset so the clip box shows one 10-pixel cell: a body
	 * cell, then a second layer from offsets 100 to 130. Right and down add one cell to the body
	 * offset and shift the second layer 3 pixels right.
	 */
	public final void drawSprite(Graphics graphics) {
		
		int drawOffsetX = FixedMath.toInt(posX) - 4 - 1;
		int drawOffsetY = FixedMath.toInt(posY) + 0 - 1;
		
		int frameOffset = bodyOffset;
		
		int overlayOffset = 100;
		int overlayShift = 0;
		
		// Shows strip offset 80 while more than 128 ticks of fright remain; after that it
		// alternates every 16 ticks with the normal body cell, as bit 16 of the timer flips every
		// 16 counts.
		if((state == STATE_FRIGHTENED) && ((fleeTimer > 128) || ((fleeTimer & 16) == 0))) {
			
			frameOffset = 10 * 8;
			
		}
		
		switch(heading) {
			
			case 1: {
				
				frameOffset += SPRITE_WIDTH * 0;
				overlayOffset = 100;
				
				break;
				
			}
				
			case 2: {
				
				frameOffset += SPRITE_WIDTH * 1;
				overlayOffset = 120;
				overlayShift = 3;
				
				break;
				
			}
			
			case 3: {
				
				frameOffset += SPRITE_WIDTH * 0;
				overlayOffset = 110;
				
				break;
				
			}
			
			case 4: {
				
				frameOffset += SPRITE_WIDTH * 1;
				overlayOffset = 130;
				overlayShift = 3;
				
				break;
				
			}
			
		}
		
		// drawGap is the number of pixels left before the right edge at 136; under one cell, the
		// sprite is drawn twice, with the second copy 136 pixels further left inside a clip at the
		// left edge.
		int drawGap = (8 * 17) - FixedMath.toInt(posX);
		
		if(drawGap < SPRITE_WIDTH) {
			
			// Wrap horizontal offset:
			
			graphics.setClip(drawOffsetX, drawOffsetY, drawGap, SPRITE_HEIGHT);
			
			// The body frame is skipped while going home, entering the house and eaten; only the
			// second layer is drawn then.
			if((state != STATE_GOING_HOME) && (state != STATE_ENTERING_HOUSE) && (state != STATE_EATEN)) {
				
				graphics.drawImage(dogImage, drawOffsetX - frameOffset, drawOffsetY, Graphics.TOP | Graphics.LEFT);
				
			}
			
			graphics.drawImage(dogImage, drawOffsetX - overlayOffset + overlayShift, drawOffsetY, Graphics.TOP | Graphics.LEFT);
			
			graphics.setClip(-4, drawOffsetY, SPRITE_WIDTH - drawGap, SPRITE_HEIGHT);
			
			if((state != STATE_GOING_HOME) && (state != STATE_ENTERING_HOUSE) && (state != STATE_EATEN)) {
				
				graphics.drawImage(dogImage, drawOffsetX - (8 * 17) - frameOffset, drawOffsetY, Graphics.TOP | Graphics.LEFT);
				
			}
			
			graphics.drawImage(dogImage, drawOffsetX - (8 * 17) - overlayOffset + overlayShift, drawOffsetY, Graphics.TOP | Graphics.LEFT);
			
		}
		
		else {
			
			graphics.setClip(drawOffsetX, drawOffsetY, Math.min(SPRITE_WIDTH, drawGap), SPRITE_HEIGHT);
			
			if((state != STATE_GOING_HOME) && (state != STATE_ENTERING_HOUSE) && (state != STATE_EATEN)) {
				
				graphics.drawImage(dogImage, drawOffsetX - frameOffset, drawOffsetY, Graphics.TOP | Graphics.LEFT);
				
			}
			
			graphics.drawImage(dogImage, drawOffsetX - overlayOffset + overlayShift, drawOffsetY, Graphics.TOP | Graphics.LEFT);
			
		}
		
		graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		
		// Kept for the next drawWrappedImage call.
		drawX = posX;
		drawY = posY;
		
	}
	
	/**
	 * Draws cell spriteIndex, then the cell at offset 120 shifted 3 pixels right, at a fixed-point
	 * position with no wrapping. It is static and uses only dogImage, so loadImage must have run
	 * first, and the clip stays set to the marker box afterwards.
	 */
	public static final void drawMarker(Graphics graphics, int spriteIndex, int spriteX, int spriteY) {
		
		graphics.setClip(FixedMath.toInt(spriteX), FixedMath.toInt(spriteY), SPRITE_WIDTH, SPRITE_HEIGHT);
		graphics.drawImage(dogImage, FixedMath.toInt(spriteX) - (SPRITE_WIDTH * spriteIndex), FixedMath.toInt(spriteY), Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(dogImage, FixedMath.toInt(spriteX) - (SPRITE_WIDTH * 12) + 3, FixedMath.toInt(spriteY), Graphics.TOP | Graphics.LEFT);
		
	}
	
}
