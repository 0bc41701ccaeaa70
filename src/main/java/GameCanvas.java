/*
 * Runs one level of a three-lane road shooter: the player's car at the bottom fires upward at an
 * opponent car near the top while dodging traffic and the opponent's bombs and volleys. The state
 * field picks what paint does: 0 draws the play scene and then calls updateGame, so each repaint
 * in play also advances the game one tick; 1 is the result screen, 2 paused, 3 and 4 loading, and
 * any other value tears the level down and returns to the title canvas. showNotify resets the
 * level fields when state is 3 and then calls loadResources, which loads the images and three MIDI
 * players and sets state to 0. keyPressed changes lanes, fires, pauses or leaves to the menu, and
 * screenMode tracks whether the level is running (0), won (1) or lost (2).
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Every piece of level state is a field shared by paint, updateGame, updateBomb, advanceEnemy and
 * keyPressed. The per-level arrays are allocated in showNotify and set to null by the teardown
 * branch of paint.
 */
public final class GameCanvas extends Canvas {
   private GreenHornetMIDlet midlet;
   private Image lite2Image;
   private Image lite1Image;
   private Image roadTile;
   private Image[] carImages;
   private Image gameOverImage;
   private Image wonImage;
   private Image roadLeftImage;
   private Image roadRightImage;
   private Image[] digitImages;
   private Image panelBackground;
   private Image youLifeBar;
   private Image oppLifeBar;
   private Image loseImage;
   private Image wonAltImage;
   private Image youLabel;
   private Image oppLabel;
   private Image[] bombImages;
   private Image[] splashImages;
   private Image cheerImage;
   private Image[] sparkImages;
   private Image ashcanImage;
   private Image lidImage;
   private Image lifeEmptyImage;
   private Image lifeFullImage;
   /**
    * Vertical offset of the road tiles, kept in the range 0 up to one tile height by updateGame.
    */
   private int roadOffsetY;
   private int gridOffsetY;
   /**
    * Scroll positions of the two roadside strips; each wraps at its own wrap length (leftRoadWrap
    * or rightRoadWrap), and paint draws a second copy one wrap length higher.
    */
   private int leftRoadScroll;
   private int rightRoadScroll;
   /**
    * Set in loadResources to screenHeight / tileHeight + 1. For example, a 320-pixel screen with
    * 64-pixel tiles gives 6 tiles drawn from offset - 64, so the last one ends at offset + 320 and
    * the screen is always covered.
    */
   private int roadTileCount;
   private int gridRowCount;
   /**
    * Frame counter for the fire images on the type 12 traffic object; updateGame resets it to 0
    * when that type is spawned.
    */
   private int fireFrame;
   /**
    * Vertical distance between street lights; gridOffsetY wraps at this value and gridRowCount is
    * derived from it.
    */
   private int gridSpacing = 80;
   private int rightRoadWrap = 390;
   private int leftRoadWrap = 330;
   /**
    * Fixed top edge of the opponent car, used for drawing it and for the hit and clearance tests
    * against it.
    */
   private int opponentY = 40;
   private Image[] opponentImages;
   private Image[] carImageSet;
   private Image[] busImages;
   private Image[] truckImages;
   private Image bulletImage;
   private Image bullet2Image;
   private Image[] smokeImages;
   private Image[] puffImages;
   private Image[] fireImages;
   private Image maskImage;
   /**
    * Damage to the player's car, from 0 to 60. The life bar shows (60 - damageLevel)/60 of its
    * width, and reaching 60 makes updateGame switch to screenMode 2.
    */
   private int damageLevel;
   /**
    * Always hitCount / 4, recomputed at the end of updateGame; 30 (so 120 hits) wins the level and
    * above 20 makes the opponent trail smoke.
    */
   private int progress;
   /**
    * Count of bullet segments that reached the opponent; it drives both progress and displayScore.
    */
   private int hitCount;
   private int shotCount;
   /**
    * Two bullet columns: bulletAmmo holds each column's remaining segments (4 at launch, 0 when
    * idle), and bulletX and bulletY hold the position of its top segment.
    */
   private int[] bulletAmmo;
   /**
    * keyPressed sets this to 1 or 2 before a launch, so index activeColumn - 1 is the column
    * filled; paint sets it back to 0 or to the index of a column it has just emptied.
    */
   private int activeColumn;
   int level = 1;
   int score;
   /**
    * Level score shown in the panel, always hitCount * 2.
    */
   int displayScore;
   /**
    * Time bonus: updateClock writes it from wall-clock time, and the teardown branch of paint
    * writes it again from frameCount before adding it to score.
    */
   int bonusTime;
   /**
    * Counts play ticks only while screenMode is 0, wrapping to 0 at 30000; spawns, lane changes
    * and the win bonus are all timed from it.
    */
   private int frameCount = 0;
   /**
    * Counts ticks in which the opponent shares the player's lane with nothing of its own falling;
    * its remainders pick when the opponent attacks and which attack it uses.
    */
   private int shotTimer;
   /**
    * A traffic spawn is attempted on every 20th tick.
    */
   private int spawnInterval = 20;
   /**
    * Set in showNotify to 150 / level, so 150, 75 or 50 ticks; it sets how often a lane-sharing
    * attack is a bomb rather than a volley.
    */
   private int attackInterval;
   /**
    * flashFrame, flashPos and flashDirection animate the burning opponent once the level is won
    * (screenMode 1).
    */
   private int flashFrame;
   private int flashPos;
   private int flashDirection;
   /**
    * Counts ticks after the level ends: it picks the crash splash frame, and past 80 it opens the
    * result screen. After a lost life it also drives the blinking of the restored car, counting
    * down by 2.
    */
   private int stateFrame;
   /**
    * Step of the player's lane-change animation, from 0 to 3.
    */
   private int carFrame;
   /**
    * 0 keeps the opponent in its lane, 1 moves it one lane left and 2 moves it one lane right;
    * paint plays the move over four frames.
    */
   private int opponentMoveState;
   /**
    * Set by updateGame to opponentLane + 1 when a lane change is due, and back to 0 once that
    * change has been started.
    */
   private int spawnPattern;
   private int moveFrame;
   int state = 3;
   /**
    * 0 while the level is played, 1 after the opponent is beaten, 2 after the player's car is
    * wrecked.
    */
   private int screenMode;
   private int opponentLane;
   private int playerLane;
   /**
    * 0 when the player's car is steady, 1 while it moves left and 2 while it moves right. Traffic
    * and cheer pickup aside, collisions count only when this is 0, and a launch waits until it is
    * 0.
    */
   private int turnState;
   /**
    * Toggles between 0 and 1 every tick and is added to several x positions to make the cars
    * shake.
    */
   private int wobble;
   private int fireAnimFrame;
   private int smokeFrame;
   /**
    * 0 with no bullets out, 1 when a launch is waiting for paint, and above 1 while bullets are in
    * flight; keyPressed and paint raise it by one for each launch.
    */
   private int fireState;
   /**
    * While positive, paint tests the bullets against the opponent; it is set to 1 on each launch
    * and cleared when every column is empty.
    */
   private int fireCounter;
   /**
    * 0 when no bomb is falling; otherwise 1 to 3, the bomb animation frame, cycled by updateBomb.
    */
   private int bombState;
   /**
    * 1 while the opponent's three-segment volley is falling. The volley and the bomb share bombX
    * and bombY, which works because updateGame only starts an attack when both are idle.
    */
   private int bulletState;
   /**
    * Center x of each of the three lanes, indexed by playerLane, opponentLane and the traffic
    * slot.
    */
   private int[] laneX = new int[]{78, 119, 160};
   private int[] bulletX;
   private int[] bulletY;
   private int bombX;
   private int bombY;
   /**
    * Segments left in the opponent's volley; it starts at 3 and each hit on the player removes
    * one.
    */
   private int bombShots;
   /**
    * One slot per lane: enemyTimers holds the type code (1 to 13) of the object in that lane, or 0
    * when empty. enemyPos holds its x and top y, and enemySpeed its fall in pixels per tick.
    */
   private int[] enemyTimers;
   private int[][] enemyPos;
   private int[] enemySpeed;
   /**
    * Set in showNotify to level + 6; the road, street lights, hazards and bomb all move by it each
    * tick.
    */
   private int scrollSpeed;
   /**
    * Tick of the last type 10 spawn, used to keep two such spawns at least 300 ticks apart.
    */
   private int lastSpawnTick;
   /**
    * Direction of the smoke loop on the type 12 object: 0 counts up, 1 counts down.
    */
   private int fireDirection;
   /**
    * Player's muzzle sparks: 1 to 7 while they play, 0 when off, and 8 switches them off. exhaustY
    * is the spark bottom edge, set on each shot.
    */
   private int exhaustFrame;
   private int exhaustY;
   /**
    * Y of the opponent's muzzle spark and its frame counter; sparkFrame runs from 1 to 5 after
    * each volley, then returns to 0.
    */
   private int sparkY;
   private int sparkFrame;
   private Random random = new Random();
   private InputStream fireMidStream;
   private InputStream winMidStream;
   private InputStream overMidStream;
   /**
    * Current time read by updateClock; the stored fields hold an earlier reading, with storedHour
    * equal to 0 meaning none is held.
    */
   private int hour;
   int storedHour;
   private int minute;
   int storedMinute;
   private int second;
   int storedSecond;
   /**
    * Lives left across levels; showNotify leaves it alone and the teardown branch of paint sets it
    * back to 3.
    */
   private int lives = 3;
   /**
    * 0 normally, 1 after a lost life with lives still left (the car is restored and blinks), and 2
    * when no lives are left.
    */
   private int deathState;
   private Calendar clock;
   /**
    * Separate generator used only to choose between the two game-over images.
    */
   private Random imageRandom = new Random();
   /**
    * True only when the level is 3; it selects wonAltImage instead of wonImage on the win screen.
    */
   private boolean isWin = false;
   /**
    * Set when the lose screen is drawn.
    */
   boolean gameOverShown = false;

   /**
    * Only stores the midlet; images, arrays and players are created later by showNotify and
    * loadResources.
    */
   public GameCanvas(GreenHornetMIDlet midlet) {
      this.midlet = midlet;
   }

   /**
    * Draws whatever the state field selects. In play (state 0) it also moves bullets, traffic and
    * attacks, tests collisions, and then calls updateGame, so drawing and simulation advance
    * together on each repaint.
    */
   protected final void paint(Graphics graphics) {
      GameCanvas canvas = this;
      int row;
      if (state == 0) {
         // Road tiles are drawn from one tile height above the top, so a tile is always entering
         // from above as roadOffsetY grows.
         for (row = 0; row < canvas.roadTileCount; ++row) {
            graphics.drawImage(canvas.roadTile, 0, canvas.roadOffsetY + row * canvas.roadTile.getHeight() - canvas.roadTile.getHeight(), 20);
         }

         GameCanvas canvas1 = this;
         // Each roadside strip is drawn twice, a wrap length apart, so there is no gap when its
         // scroll value wraps back to 0.
         canvas1.drawLeftRoad(graphics, canvas1.leftRoadScroll - canvas1.leftRoadWrap);
         canvas1 = this;
         canvas1.drawLeftRoad(graphics, canvas1.leftRoadScroll);
         canvas1 = this;
         canvas1.drawRightRoad(graphics, canvas1.rightRoadScroll - canvas1.rightRoadWrap);
         canvas1 = this;
         canvas1.drawRightRoad(graphics, canvas1.rightRoadScroll);
         int i;
         // The opponent's volley is drawn as bombShots segments stacked downward, spaced by the
         // player's bullet height plus 8, then moved by updateBomb.
         if (canvas.bulletState == 1) {
            for (i = 0; i < canvas.bombShots; ++i) {
               graphics.drawImage(canvas.bullet2Image, canvas.bombX, canvas.bombY + i * (canvas.bulletImage.getHeight() + 8), 17);
            }

            canvas.updateBomb();
         }

         // bombState 1 to 3 picks bombImages[0] to [2], drawn centered on bombX and bombY (anchor
         // 3 is HCENTER|VCENTER).
         if (canvas.bombState == 1) {
            graphics.drawImage(canvas.bombImages[canvas.bombState - 1], canvas.bombX, canvas.bombY, 3);
            canvas.updateBomb();
         } else if (canvas.bombState == 2) {
            graphics.drawImage(canvas.bombImages[canvas.bombState - 1], canvas.bombX, canvas.bombY, 3);
            canvas.updateBomb();
         } else if (canvas.bombState == 3) {
            graphics.drawImage(canvas.bombImages[canvas.bombState - 1], canvas.bombX, canvas.bombY, 3);
            canvas.updateBomb();
         }

         int addX;
         int addY;
         int text2;
         Graphics gfx;
         // While playing, the opponent is drawn steady or in the middle of a lane change; once the
         // level is won it is drawn burning.
         if (canvas.screenMode == 0) {
            if (canvas.opponentMoveState == 0) {
               graphics.drawImage(canvas.opponentImages[0], canvas.laneX[canvas.opponentLane] + canvas.wobble, canvas.opponentY, 17);
               // Once progress passes 20 the opponent trails puffs. smokeFrame / 6 picks the puff,
               // alternating sides under the car, and the counter wraps to 1 when it reaches 24 (4
               // puffs * 6).
               if (canvas.progress > 20) {
                  if (canvas.smokeFrame / 6 <= 1) {
                     graphics.drawImage(canvas.puffImages[0], canvas.laneX[canvas.opponentLane] + canvas.wobble - canvas.opponentImages[0].getWidth() / 2, 30 + canvas.opponentImages[0].getHeight(), 36);
                  } else if (canvas.smokeFrame / 6 <= 2) {
                     graphics.drawImage(canvas.puffImages[1], canvas.laneX[canvas.opponentLane] + canvas.wobble + canvas.opponentImages[0].getWidth() / 2, 30 + canvas.opponentImages[0].getHeight(), 40);
                  } else if (canvas.smokeFrame / 6 <= 3) {
                     graphics.drawImage(canvas.puffImages[2], canvas.laneX[canvas.opponentLane] + canvas.wobble - canvas.opponentImages[0].getWidth() / 2 - 9, 30 + canvas.opponentImages[0].getHeight(), 36);
                  } else if (canvas.smokeFrame / 6 <= 4) {
                     graphics.drawImage(canvas.puffImages[3], canvas.laneX[canvas.opponentLane] + canvas.wobble + canvas.opponentImages[0].getWidth() / 2 - 3, 30 + canvas.opponentImages[0].getHeight(), 40);
                  }

                  canvas.smokeFrame++;
                  if (canvas.smokeFrame == canvas.puffImages.length * 6) {
                     canvas.smokeFrame = 1;
                  }
               }

               // After each volley the muzzle spark alternates between the two spark images for
               // frames 1 to 5, then sparkFrame is cleared at 6.
               if (canvas.sparkFrame < 6) {
                  if (canvas.sparkFrame > 0) {
                     graphics.drawImage(canvas.sparkImages[(canvas.sparkFrame - 1) % 2], canvas.laneX[canvas.opponentLane] + canvas.wobble, canvas.sparkY, 17);
                     canvas.sparkFrame++;
                  }
               } else {
                  canvas.sparkFrame = 0;
               }
            } else if (canvas.opponentMoveState == 1) {
               // Left move: frames 0 and 1 draw the turn image in the old lane, and when moveFrame
               // reaches 2 the lane is decremented. So the next two frames index laneX with
               // opponentLane + 1 to stay at the old position until the move ends. Anchor 24 is
               // TOP|RIGHT.
               if (canvas.moveFrame <= 1) {
                  graphics.drawImage(canvas.opponentImages[3], canvas.laneX[canvas.opponentLane], canvas.opponentY, 24);
                  canvas.moveFrame++;
                  if (canvas.moveFrame == 2) {
                     canvas.opponentLane--;
                  }
               } else if (canvas.moveFrame <= 2) {
                  graphics.drawImage(canvas.opponentImages[4], canvas.laneX[canvas.opponentLane + 1], canvas.opponentY, 24);
                  canvas.moveFrame++;
               } else {
                  graphics.drawImage(canvas.opponentImages[4], canvas.laneX[canvas.opponentLane + 1], canvas.opponentY, 24);
                  canvas.moveFrame = 0;
                  canvas.opponentMoveState = 0;
               }
            } else if (canvas.opponentMoveState == 2) {
               // Right move mirrors the left one with opponentLane - 1 and anchor 20 (TOP|LEFT).
               if (canvas.moveFrame <= 1) {
                  graphics.drawImage(canvas.opponentImages[1], canvas.laneX[canvas.opponentLane], canvas.opponentY, 20);
                  canvas.moveFrame++;
                  if (canvas.moveFrame == 2) {
                     canvas.opponentLane++;
                  }
               } else if (canvas.moveFrame <= 2) {
                  graphics.drawImage(canvas.opponentImages[2], canvas.laneX[canvas.opponentLane - 1], canvas.opponentY, 20);
                  canvas.moveFrame++;
               } else {
                  graphics.drawImage(canvas.opponentImages[2], canvas.laneX[canvas.opponentLane - 1], canvas.opponentY, 20);
                  canvas.moveFrame = 0;
                  canvas.opponentMoveState = 0;
               }
            }
         } else if (canvas.screenMode == 1) {
            graphics.drawImage(canvas.opponentImages[0], canvas.laneX[canvas.opponentLane], canvas.opponentY, 17);
            if (canvas.flashFrame < (canvas.smokeImages.length - 1) * 3) {
               graphics.drawImage(canvas.fireImages[canvas.flashFrame / 3], canvas.laneX[canvas.opponentLane], 60, 3);
               ++canvas.flashFrame;
            }

            // flashPos climbs from 0 to 23 (8 * 3 - 1), then falls back to 11 (23 - 12) and climbs
            // again. After the first pass the smoke cycles between frames 3 (11 / 3) and 7 (23 /
            // 3).
            graphics.drawImage(canvas.smokeImages[canvas.flashPos / 3], canvas.laneX[canvas.opponentLane], 60, 3);
            if (canvas.flashPos == 0) {
               canvas.flashDirection = 0;
            } else if (canvas.flashPos == canvas.smokeImages.length * 3 - 1) {
               canvas.flashDirection = 1;
            }

            if (canvas.flashDirection == 0) {
               ++canvas.flashPos;
            } else if (canvas.flashDirection == 1) {
               --canvas.flashPos;
               if (canvas.flashPos == canvas.smokeImages.length * 3 - 1 - 12) {
                  canvas.flashDirection = 0;
               }
            }
         }

         // Each non-empty lane slot is advanced by advanceEnemy, which empties it once it falls
         // past the screen. Only then is it drawn and tested against the player's car.
         for (row = 0; row < canvas.enemyTimers.length; ++row) {
            if (canvas.enemyTimers[row] != 0) {
               int enemyType = canvas.enemyTimers[row];
               int enemyIndex = row;
               gfx = graphics;
               canvas1 = canvas;
               boolean damageHit;
               // Types 1 to 3 are cars, 4 to 6 buses and 7 to 9 trucks, all drawn 3 pixels right
               // and shaking with wobble. 10 is the cheer pickup, 11 the ashcan, 12 the burning
               // car and 13 the lid. The player box is always carImageSet[0]'s size, centered on
               // the player's lane and resting on the screen bottom.
               switch (enemyType) {
                  case 1:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.carImageSet[0], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.carImageSet[0].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           // A collision wrecks the car outright: damage goes to the 60 limit, the
                           // slot is emptied and the object is moved below the screen.
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 2:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.carImageSet[1], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.carImageSet[1].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.carImageSet[1].getWidth(), canvas1.carImageSet[1].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 3:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.carImageSet[2], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.carImageSet[2].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.carImageSet[2].getWidth(), canvas1.carImageSet[2].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 4:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.busImages[0], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.busImages[0].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.busImages[0].getWidth(), canvas1.busImages[0].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 5:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.busImages[1], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.busImages[1].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.busImages[1].getWidth(), canvas1.busImages[1].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 6:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.busImages[2], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.busImages[2].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.busImages[2].getWidth(), canvas1.busImages[2].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 7:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.truckImages[0], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.truckImages[0].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.truckImages[0].getWidth(), canvas1.truckImages[0].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 8:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.truckImages[1], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.truckImages[1].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.truckImages[1].getWidth(), canvas1.truckImages[1].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 9:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.truckImages[2], canvas1.enemyPos[enemyIndex][0] + 3 + canvas1.wobble, canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.truckImages[2].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.truckImages[2].getWidth(), canvas1.truckImages[2].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  // The cheer pickup repairs instead of hurting: touching it sets damageLevel to 0
                  // and empties the slot. Unlike the other types it counts even while the player
                  // is changing lanes.
                  case 10:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.cheerImage, canvas1.enemyPos[enemyIndex][0], canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.cheerImage.getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.cheerImage.getWidth(), canvas1.cheerImage.getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight())) {
                           canvas1.damageLevel = 0;
                           canvas1.enemyTimers[enemyIndex] = 0;
                        }
                     }
                     break;
                  case 11:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.ashcanImage, canvas1.enemyPos[enemyIndex][0], canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.ashcanImage.getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.ashcanImage.getWidth(), canvas1.ashcanImage.getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  // The burning car shares fireFrame, fireAnimFrame and fireDirection, which
                  // updateGame resets when it spawns. Its fire plays once over 21 ticks, then its
                  // smoke loops between fireAnimFrame 14 (23 - 9) and 23, which is frames 4 to 7.
                  case 12:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.carImageSet[0], canvas1.enemyPos[enemyIndex][0] + 5, canvas1.enemyPos[enemyIndex][1], 17);
                        if (canvas1.fireFrame < (canvas1.smokeImages.length - 1) * 3) {
                           gfx.drawImage(canvas1.fireImages[canvas1.fireFrame / 3], canvas1.enemyPos[enemyIndex][0], canvas1.enemyPos[enemyIndex][1], 3);
                           ++canvas1.fireFrame;
                        }

                        gfx.drawImage(canvas1.smokeImages[canvas1.fireAnimFrame / 3], canvas1.enemyPos[enemyIndex][0], canvas1.enemyPos[enemyIndex][1], 3);
                        if (canvas1.fireAnimFrame == 0) {
                           canvas1.fireDirection = 0;
                        } else if (canvas1.fireAnimFrame == canvas1.smokeImages.length * 3 - 1) {
                           canvas1.fireDirection = 1;
                        }

                        if (canvas1.fireDirection == 0) {
                           ++canvas1.fireAnimFrame;
                        } else if (canvas1.fireDirection == 1) {
                           --canvas1.fireAnimFrame;
                           if (canvas1.fireAnimFrame == canvas1.smokeImages.length * 3 - 1 - 9) {
                              canvas1.fireDirection = 0;
                           }
                        }

                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.carImageSet[0].getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  case 13:
                     damageHit = canvas1.advanceEnemy(enemyIndex) == 1;
                     if (damageHit) {
                        gfx.drawImage(canvas1.lidImage, canvas1.enemyPos[enemyIndex][0], canvas1.enemyPos[enemyIndex][1], 17);
                        if (rectsOverlap(canvas1.enemyPos[enemyIndex][0] - canvas1.lidImage.getWidth() / 2, canvas1.enemyPos[enemyIndex][1], canvas1.lidImage.getWidth(), canvas1.lidImage.getHeight(), canvas1.laneX[canvas1.playerLane] - canvas1.carImageSet[0].getWidth() / 2, canvas1.midlet.screenHeight - canvas1.carImageSet[0].getHeight(), canvas1.carImageSet[0].getWidth(), canvas1.carImageSet[0].getHeight()) && canvas1.turnState == 0) {
                           canvas1.damageLevel = 60;
                           canvas1.enemyTimers[enemyIndex] = 0;
                           canvas1.enemyPos[enemyIndex][1] = canvas1.midlet.screenHeight + 20;
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
         }

         // A launch requested by keyPressed waits here until no lane change is in progress. The
         // column is then placed at the player's lane, just above the car, with 4 segments.
         if (canvas.fireState == 1) {
            if (canvas.turnState == 0) {
               canvas.bulletX[canvas.activeColumn - 1] = canvas.laneX[canvas.playerLane];
               canvas.bulletY[canvas.activeColumn - 1] = canvas.midlet.screenHeight - canvas.carImageSet[0].getHeight();
               canvas.bulletAmmo[canvas.activeColumn - 1] = 4;
               ++canvas.fireState;
            }
         } else if (canvas.fireState > 1) {
            // Each column's remaining segments are drawn stacked downward from bulletY, spaced by
            // bullet height plus 8.
            for (int bullet = 0; bullet < canvas.bulletAmmo.length; ++bullet) {
               for (addX = 0; addX < canvas.bulletAmmo[bullet]; ++addX) {
                  graphics.drawImage(canvas.bulletImage, canvas.bulletX[bullet], canvas.bulletY[bullet] + addX * (canvas.bulletImage.getHeight() + 8), 17);
               }
            }

            canvas1 = canvas;
            // Bullets hit or advance only while the level is played; after it ends they stay where
            // they are.
            if (canvas.screenMode == 0) {
               int inactiveCount = 0;
               // For each live column, a top segment overlapping the opponent is used up and
               // scores a hit, and that column does not move that tick. A column of 4 can
               // therefore score up to 4 hits on consecutive ticks. Other columns climb by one
               // segment pitch.
               if (canvas1.fireCounter > 0) {
                  for (addX = 0; addX < canvas1.bulletAmmo.length; ++addX) {
                     if (canvas1.bulletAmmo[addX] > 0) {
                        if (rectsOverlap(canvas1.bulletX[addX] - canvas1.bulletImage.getWidth() / 2, canvas1.bulletY[addX], canvas1.bulletImage.getWidth(), canvas1.bulletImage.getHeight(), canvas1.laneX[canvas1.opponentLane] - canvas1.opponentImages[0].getWidth() / 2, canvas1.opponentY, canvas1.opponentImages[0].getWidth(), canvas1.opponentImages[0].getHeight())) {
                           --canvas1.bulletAmmo[addX];
                           ++canvas1.hitCount;
                        } else {
                           canvas1.bulletY[addX] -= canvas1.bulletImage.getHeight() + 8;
                        }
                     } else {
                        ++inactiveCount;
                        canvas1.activeColumn = addX;
                     }
                  }

                  // When every column is empty, firing is fully reset so the next key press starts
                  // again from fireState 1.
                  if (inactiveCount == canvas1.bulletAmmo.length) {
                     canvas1.fireCounter = 0;
                     canvas1.fireState = 0;
                     canvas1.activeColumn = 0;
                  }
               } else {
                  for (addX = 0; addX < canvas1.bulletAmmo.length; ++addX) {
                     canvas1.bulletY[addX] -= canvas1.bulletImage.getHeight() + 8;
                  }
               }

               row = 0;

               // A column whose lowest segment end (bulletY + segments * pitch) has passed above y
               // 10 is dropped. The counter row reaches 2 only when both columns are gone.
               for (int offY = 0; offY < canvas1.bulletAmmo.length; ++offY) {
                  if (canvas1.bulletY[offY] + canvas1.bulletAmmo[offY] * (canvas1.bulletImage.getHeight() + 8) < 10) {
                     canvas1.bulletAmmo[offY] = 0;
                     canvas1.activeColumn = offY;
                     ++row;
                  }
               }

               if (row == canvas1.bulletAmmo.length) {
                  canvas1.fireCounter = 0;
                  canvas1.fireState = 0;
                  canvas1.activeColumn = 0;
               }
            }
         }

         int index;
         Graphics gfx2;
         // With damage below 60 the player's car is drawn; otherwise, after a wreck, the crash
         // splash is shown.
         if (canvas.damageLevel < 60) {
            canvas1 = canvas;
            if (canvas.turnState == 0) {
               if (canvas1.deathState == 0) {
                  graphics.drawImage(canvas1.carImages[0], canvas1.laneX[canvas.playerLane] + canvas.wobble, canvas.midlet.screenHeight - 10, 33);
               } else if (canvas1.deathState == 1) {
                  // While deathState is 1, stateFrame starts at 18 and loses 2 per tick: checks at
                  // 18, 16, ... 2 draw the car only at 16, 12, 8 and 4. It blinks for nine ticks
                  // until stateFrame reaches 0 and deathState returns to 0.
                  if (canvas1.stateFrame % 4 == 0) {
                     graphics.drawImage(canvas1.carImages[0], canvas1.laneX[canvas.playerLane] + canvas.wobble, canvas.midlet.screenHeight - 10, 33);
                  }

                  canvas1.stateFrame -= 2;
                  if (canvas1.stateFrame <= 0) {
                     canvas1.deathState = 0;
                  }
               }

               // Muzzle sparks flank the car, 4 pixels left and 6 right of the lane center. Both
               // show the same alternating spark image over frames 1 to 7, and exhaustFrame is
               // cleared at 8.
               if (canvas1.exhaustFrame < 8) {
                  if (canvas1.exhaustFrame > 0) {
                     gfx2 = graphics;
                     canvas1 = this;
                     index = (canvas1.exhaustFrame - 1) % 2;
                     text2 = canvas1.laneX[canvas1.playerLane] + canvas1.wobble - 4;
                     addY = canvas1.exhaustY;
                     gfx2.drawImage(canvas1.sparkImages[index], text2, addY, 33);
                     index = canvas1.exhaustFrame - 1;
                     addX = canvas1.laneX[canvas1.playerLane] + canvas1.wobble + 6;
                     addY = canvas1.exhaustY;
                     gfx = graphics;
                     gfx.drawImage(canvas1.sparkImages[index % 2], addX, addY, 33);
                     canvas1.exhaustFrame++;
                  }
               } else {
                  canvas1.exhaustFrame = 0;
               }
            } else if (canvas1.turnState == 1) {
               canvas1.exhaustFrame = 0;
               if (canvas1.carFrame <= 1) {
                  graphics.drawImage(canvas1.carImages[3], canvas1.laneX[canvas1.playerLane], canvas1.midlet.screenHeight - 10, 40);
                  canvas1.carFrame++;
                  if (canvas1.carFrame == 2) {
                     --canvas1.playerLane;
                  }
               } else if (canvas1.carFrame <= 2) {
                  graphics.drawImage(canvas1.carImages[4], canvas1.laneX[canvas1.playerLane + 1], canvas1.midlet.screenHeight - 10, 40);
                  canvas1.carFrame++;
               } else {
                  graphics.drawImage(canvas1.carImages[4], canvas1.laneX[canvas1.playerLane + 1], canvas1.midlet.screenHeight - 10, 40);
                  canvas1.carFrame = 0;
                  canvas1.turnState = 0;
               }
            } else if (canvas1.turnState == 2) {
               canvas1.exhaustFrame = 0;
               if (canvas1.carFrame <= 1) {
                  graphics.drawImage(canvas1.carImages[1], canvas1.laneX[canvas1.playerLane], canvas1.midlet.screenHeight - 10, 36);
                  canvas1.carFrame++;
                  if (canvas1.carFrame == 2) {
                     ++canvas1.playerLane;
                  }
               } else if (canvas1.carFrame <= 2) {
                  graphics.drawImage(canvas1.carImages[2], canvas1.laneX[canvas1.playerLane - 1], canvas1.midlet.screenHeight - 10, 36);
                  canvas1.carFrame++;
               } else {
                  graphics.drawImage(canvas1.carImages[2], canvas1.laneX[canvas1.playerLane - 1], canvas1.midlet.screenHeight - 10, 36);
                  canvas1.carFrame = 0;
                  canvas1.turnState = 0;
               }
            }
         } else if (canvas.screenMode == 2) {
            canvas1 = canvas;
            graphics.drawImage(canvas1.opponentImages[0], canvas1.laneX[canvas.opponentLane] + 3, canvas.opponentY, 17);
            addX = canvas.laneX[canvas.playerLane];
            addY = canvas.midlet.screenHeight - canvas.carImageSet[0].getHeight() / 2 - 10;
            text2 = addX;
            gfx = graphics;
            canvas1 = canvas;
            if (canvas.stateFrame < 18) {
               gfx.drawImage(canvas.splashImages[canvas.stateFrame / 5], text2, addY, 3);
            } else if (canvas1.deathState == 1) {
               canvas1.damageLevel = 0;
               canvas1.screenMode = 0;
               canvas1.flashDirection = 0;
               canvas1.bombState = 0;
               canvas1.turnState = 0;
               canvas1.bulletState = 0;
               canvas1.state = 0;
               canvas1.screenMode = 0;
               canvas1.fireState = 0;
               canvas1.fireCounter = 0;
            }
         }

         // Street lights are drawn down both sides every gridSpacing pixels, shifted by
         // gridOffsetY so they scroll with the road.
         for (row = 0; row < canvas.gridRowCount; ++row) {
            graphics.drawImage(canvas.lite2Image, 53, -10 + canvas.gridOffsetY + canvas.gridSpacing * row, 20);
            graphics.drawImage(canvas.lite1Image, canvas.midlet.screenWidth - 50, -10 + canvas.gridOffsetY + canvas.gridSpacing * row, 24);
         }

         graphics.drawImage(canvas.panelBackground, 0, 0, 20);
         index = canvas.damageLevel;
         // The player's life bar is clipped from the right: its visible width is width - damage *
         // width / 60. With a 60-pixel bar and damageLevel 15, 45 pixels show.
         graphics.setClip(9, 6, canvas.youLifeBar.getWidth() - index * canvas.youLifeBar.getWidth() / 60, canvas.youLifeBar.getHeight());
         graphics.drawImage(canvas.youLifeBar, 9, 6, 20);
         graphics.setClip(0, 0, canvas.midlet.screenWidth, canvas.midlet.screenHeight);
         // The opponent's bar is clipped from the left as progress grows. With a 60-pixel bar and
         // progress 10, the clip starts at 154 + 20 and is 40 wide, hiding the left third.
         i = 154 + canvas.progress * canvas.oppLifeBar.getWidth() / 30;
         index = canvas.progress;
         graphics.setClip(i, 6, canvas.oppLifeBar.getWidth() - index * canvas.oppLifeBar.getWidth() / 30, canvas.oppLifeBar.getHeight());
         graphics.drawImage(canvas.oppLifeBar, 154, 6, 20);
         graphics.setClip(0, 0, canvas.midlet.screenWidth, canvas.midlet.screenHeight);

         // Three life icons are drawn along the bottom; the first lives of them are full and the
         // rest empty.
         for (i = 0; i < 3; ++i) {
            if (i <= canvas.lives - 1) {
               graphics.drawImage(canvas.lifeFullImage, 0 + (canvas.lifeEmptyImage.getWidth() + 4) * i, canvas.midlet.screenHeight - 20, 36);
            } else {
               graphics.drawImage(canvas.lifeEmptyImage, 0 + (canvas.lifeEmptyImage.getWidth() + 4) * i, canvas.midlet.screenHeight - 20, 36);
            }
         }

         gfx = graphics;
         canvas1 = canvas;
         // The score is drawn digit by digit, centered at the top with 8 pixels between digits.
         // For 246, digit 2 is drawn at center - 8, 4 at the center and 6 at center + 8. Values of
         // 10000 or more draw no digits.
         if (canvas.displayScore < 10) {
            gfx.drawImage(canvas.digitImages[canvas.displayScore], canvas.midlet.screenWidth / 2, 9, 17);
         } else if (canvas1.displayScore < 100) {
            gfx.drawImage(canvas1.digitImages[canvas.displayScore / 10], canvas.midlet.screenWidth / 2 - 4, 9, 17);
            gfx = graphics;
            canvas1 = canvas;
            gfx.drawImage(canvas1.digitImages[canvas.displayScore % 10], canvas.midlet.screenWidth / 2 + 4, 9, 17);
         } else if (canvas1.displayScore < 1000) {
            gfx.drawImage(canvas1.digitImages[canvas.displayScore / 100], canvas.midlet.screenWidth / 2 - 8, 9, 17);
            gfx.drawImage(canvas.digitImages[canvas.displayScore % 100 / 10], canvas.midlet.screenWidth / 2, 9, 17);
            gfx.drawImage(canvas.digitImages[canvas.displayScore % 10], canvas.midlet.screenWidth / 2 + 8, 9, 17);
         } else if (canvas1.displayScore < 10000) {
            gfx.drawImage(canvas1.digitImages[canvas.displayScore / 1000], canvas.midlet.screenWidth / 2 - 12, 9, 17);
            gfx.drawImage(canvas.digitImages[canvas.displayScore % 1000 / 100], canvas.midlet.screenWidth / 2 - 4, 9, 17);
            gfx.drawImage(canvas.digitImages[canvas.displayScore % 100 / 10], canvas.midlet.screenWidth / 2 + 4, 9, 17);
            gfx.drawImage(canvas.digitImages[canvas.displayScore % 10], canvas.midlet.screenWidth / 2 + 12, 9, 17);
         }

         graphics.drawImage(canvas.youLabel, 0, canvas.panelBackground.getHeight() - 3, 20);
         graphics.drawImage(canvas.oppLabel, canvas.midlet.screenWidth, canvas.panelBackground.getHeight() - 3, 24);
         canvas.midlet.plainFont.drawText(graphics, "Menu(*)", 5, canvas.midlet.screenHeight, 36);
         // Simulation runs after drawing, so every change made by updateGame shows on the
         // following repaint.
         canvas.updateGame();
      } else if (state == 1) {
         graphics.drawImage(maskImage, 0, 0, 20);
         if (screenMode == 1) {
            graphics.drawImage(gameOverImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
            if (!isWin) {
               graphics.drawImage(wonImage, midlet.screenWidth / 2, midlet.screenHeight, 33);
            } else {
               graphics.drawImage(wonAltImage, midlet.screenWidth / 2, midlet.screenHeight, 33);
            }

            midlet.plainFont.drawText(graphics, "PRESS 5/ JOYSTICK", midlet.screenWidth / 2, midlet.screenHeight - wonImage.getHeight() - 15, 33);
            // The win jingle is started and its reference then dropped, so later repaints of this
            // screen find sfxPlayer null and do not start it again.
            if (midlet.soundOff == 0) {
               try {
                  if (midlet.sfxPlayer != null) {
                     midlet.sfxPlayer.start();
                  }

                  midlet.sfxPlayer = null;
               } catch (MediaException ex) {
                  ex.printStackTrace();
               }
            }
         } else if (screenMode == 2) {
            graphics.drawImage(gameOverImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
            graphics.drawImage(loseImage, midlet.screenWidth / 2, midlet.screenHeight, 33);
            gameOverShown = true;
            midlet.plainFont.drawText(graphics, "PRESS 5/ JOYSTICK", midlet.screenWidth / 2, midlet.screenHeight - wonImage.getHeight() - 15, 17);
            if (midlet.soundOff == 0) {
               try {
                  if (midlet.alertPlayer != null) {
                     midlet.alertPlayer.start();
                  }

                  midlet.alertPlayer = null;
               } catch (MediaException ex) {
                  ex.printStackTrace();
               }
            }
         }
      } else if (state == 2) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, midlet.screenHeight / 2 - 15, midlet.screenWidth, 30);
         midlet.redFont.drawText(graphics, "PAUSED", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15 + 8, 17);
      } else if (state == 3) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
         graphics.setColor(255, 255, 255);
         graphics.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
      } else if (state == 4) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
         graphics.setColor(255, 255, 255);
         graphics.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
      } else {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
         graphics.setColor(255, 255, 255);
         midlet.titleCanvas.returnState = 1;
         // On a loss only displayScore is added and lives go back to 3.
         if (screenMode == 2) {
            bonusTime = 0;
            score += displayScore;
            lives = 3;
         } else if (screenMode == 1) {
            bonusTime = 1000 - frameCount / 20;
            score += displayScore + bonusTime;
            if (level == 3) {
               lives = 3;
            } else if (level >= midlet.titleCanvas.unlockedLevel) {
               midlet.titleCanvas.unlockedLevel = level;
               midlet.scoreForm.saveScores();
            }
         }

         // Per-level arrays and resources are released before handing the display back to the
         // title canvas. A new level must go through showNotify in state 3, which allocates them
         // again.
         canvas = this;
         bulletAmmo = null;
         canvas.bulletX = null;
         canvas.bulletY = null;
         canvas.enemyTimers = null;
         canvas.enemyPos = null;
         canvas.enemySpeed = null;
         System.gc();
         releaseResources();
         GreenHornetMIDlet.state = 8;
         midlet.display.setCurrent(midlet.titleCanvas);
      }

   }

   /**
    * The left strip is drawn 16 pixels past the left edge and the right strip starts at x 185,
    * both with TOP|LEFT anchors.
    */
   private void drawLeftRoad(Graphics graphics, int y) {
      graphics.drawImage(roadLeftImage, -16, y, 20);
   }

   private void drawRightRoad(Graphics graphics, int y) {
      graphics.drawImage(roadRightImage, 185, y, 20);
   }

   /**
    * On the result screen, key 5 or code -5 moves to state 5 and repaints, which runs the teardown
    * branch of paint. Play keys are handled only while screenMode is 0.
    */
   protected final void keyPressed(int keyCode) {
      if (state == 1 && (keyCode == KEY_NUM5 || keyCode == -5)) {
         state = 5;
         repaint();
      }

      if (screenMode == 0) {
         if (keyCode != KEY_NUM4 && keyCode != -3) {
            if (keyCode != KEY_NUM6 && keyCode != -4) {
               if (keyCode != KEY_NUM5 && keyCode != -5) {
                  // Leaving for the menu sets state 4 and releases resources. When the canvas is
                  // shown again, showNotify reloads resources without resetting the level, so play
                  // resumes where it stopped.
                  if (keyCode == -6 || keyCode == KEY_STAR) {
                     GreenHornetMIDlet.state = 15;
                     state = 4;
                     midlet.titleCanvas.returnState = 1;
                     releaseResources();
                     this.midlet.display.setCurrent(this.midlet.titleCanvas);
                     return;
                  }

                  // Pound or code -7 toggles between play and pause.
                  if (keyCode == -7 || keyCode == KEY_POUND) {
                     if (state == 0) {
                        state = 2;
                        return;
                     }

                     if (state == 2) {
                        state = 0;
                     }
                  }
               } else {
                  // The first shot only requests a launch: paint places column 0 on its next frame
                  // once no lane change is in progress. The shot sound and muzzle sparks start
                  // now.
                  if (fireState == 0) {
                     fireState = 1;
                     activeColumn = 1;
                     fireCounter = 1;
                     exhaustFrame = 1;
                     if (midlet.soundOff == 0 && midlet.shotPlayer != null && midlet.shotPlayer.getState() != Player.CLOSED) {
                        try {
                           midlet.shotPlayer.start();
                        } catch (MediaException ex) {
                           ex.printStackTrace();
                        }
                     }

                     exhaustY = midlet.screenHeight - carImages[0].getHeight() + 56;
                     return;
                  }

                  // Further shots alternate columns, and a column is refilled only after the other
                  // column's top segment has climbed above mid-screen. This keeps the two columns
                  // at least half a screen apart.
                  if (activeColumn == 0) {
                     if (bulletY[1] < midlet.screenHeight / 2) {
                        activeColumn = 1;
                        fireCounter = 1;
                        if (turnState == 0) {
                           bulletX[activeColumn - 1] = laneX[playerLane];
                           bulletY[activeColumn - 1] = midlet.screenHeight - carImageSet[0].getHeight();
                           bulletAmmo[activeColumn - 1] = 4;
                           ++fireState;
                           exhaustFrame = 1;
                           exhaustY = midlet.screenHeight - carImages[0].getHeight() + 56;
                           if (midlet.soundOff == 0 && midlet.shotPlayer != null && midlet.shotPlayer.getState() != Player.CLOSED) {
                              try {
                                 midlet.shotPlayer.start();
                              } catch (MediaException ex) {
                                 ex.printStackTrace();
                              }
                           }
                        }
                     }
                  } else if (activeColumn == 1 && bulletY[0] < midlet.screenHeight / 2) {
                     activeColumn = 2;
                     fireCounter = 1;
                     if (turnState == 0) {
                        bulletX[activeColumn - 1] = laneX[playerLane];
                        bulletY[activeColumn - 1] = midlet.screenHeight - carImageSet[0].getHeight();
                        bulletAmmo[activeColumn - 1] = 4;
                        ++fireState;
                        exhaustFrame = 1;
                        exhaustY = midlet.screenHeight - carImages[0].getHeight() + 56;
                        if (midlet.soundOff == 0 && midlet.shotPlayer != null && midlet.shotPlayer.getState() != Player.CLOSED) {
                           try {
                              midlet.shotPlayer.start();
                           } catch (MediaException ex) {
                              ex.printStackTrace();
                           }
                        }
                     }
                  }
               }
            } else if (turnState == 0 && playerLane < 2) {
               turnState = 2;
            }
         } else if (turnState == 0 && playerLane > 0) {
            turnState = 1;
         }
      }

   }

   /**
    * Called when the canvas becomes visible. State 3 starts the level selected on the title canvas
    * with a full reset, and state 4 resumes one by reloading only the resources.
    */
   public final void showNotify() {
      GameCanvas canvas = this;
      midlet.titleCanvas.releaseImages();
      if (canvas.state == 3) {
         int nextLevel = canvas.midlet.titleCanvas.levelIndex + 1;
         GameCanvas canvas1 = canvas;
         canvas.deathState = 0;
         canvas1.level = nextLevel;
         if (canvas1.level == 3) {
            canvas1.isWin = true;
         } else {
            canvas1.isWin = false;
         }

         canvas1.damageLevel = 0;
         canvas1.progress = 0;
         canvas1.bulletAmmo = new int[2];
         canvas1.bulletX = new int[canvas1.bulletAmmo.length];
         canvas1.bulletY = new int[canvas1.bulletAmmo.length];
         canvas1.displayScore = 0;
         canvas1.bonusTime = 0;
         canvas1.frameCount = 0;
         canvas1.fireAnimFrame = 0;
         canvas1.smokeFrame = 0;
         canvas1.moveFrame = 0;
         canvas1.opponentMoveState = 0;
         canvas1.spawnPattern = 0;
         canvas1.shotTimer = 0;
         canvas1.hitCount = 0;
         // Attack pacing and speed come from the level: level 1 gives attackInterval 150 and
         // scrollSpeed 7, and level 3 gives 50 and 9.
         canvas1.attackInterval = 150 / nextLevel;
         canvas1.stateFrame = 0;
         canvas1.enemyTimers = new int[3];
         canvas1.enemyPos = new int[3][2];
         canvas1.enemySpeed = new int[3];
         canvas1.exhaustY = 0;
         canvas1.sparkY = 0;
         // The opponent starts in a random lane: the absolute value of nextInt() % 3 is 0, 1 or 2.
         canvas1.opponentLane = Math.abs(canvas1.random.nextInt() % 3);
         canvas1.playerLane = 1;
         canvas1.activeColumn = 0;
         canvas1.flashFrame = 0;
         canvas1.flashPos = 0;
         canvas1.flashDirection = 0;
         canvas1.carFrame = 0;
         canvas1.bombState = 0;
         canvas1.turnState = 0;
         canvas1.bulletState = 0;
         canvas1.state = 0;
         canvas1.screenMode = 0;
         canvas1.fireState = 0;
         canvas1.fireCounter = 0;
         canvas1.wobble = 0;
         canvas1.bombX = 0;
         canvas1.bombY = 0;
         canvas1.scrollSpeed = nextLevel + 6;
         canvas1.lastSpawnTick = 0;
         canvas1.fireDirection = 0;
         canvas1.exhaustFrame = 0;
         canvas1.roadOffsetY = 0;
         canvas1.gridOffsetY = 0;
         canvas1.leftRoadScroll = 0;
         canvas1.rightRoadScroll = 0;
         canvas1.fireFrame = 0;
         canvas.loadResources(canvas.midlet.titleCanvas.levelIndex + 1);
      } else if (canvas.state == 4) {
         System.out.println(canvas.midlet.titleCanvas.levelIndex + 1);
         canvas.loadResources(canvas.midlet.titleCanvas.levelIndex + 1);
      }

   }

   /**
    * Removes one life. When none are left, deathState 2 lets the wreck run on to the result
    * screen; otherwise deathState 1 restores the car after the splash.
    */
   private void loseLife() {
      --lives;
      if (lives <= 0) {
         deathState = 2;
      } else {
         deathState = 1;
      }

   }

   // The first call stores the current time; a later call turns the elapsed seconds into the bonus.
   private void updateClock() {
      clock = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
      hour = clock.get(Calendar.HOUR_OF_DAY);
      minute = clock.get(Calendar.MINUTE);
      second = clock.get(Calendar.SECOND);
      if (storedHour != 0 && (storedHour != hour || storedMinute != minute || storedSecond != second)) {
         // Elapsed seconds are taken off 1000. With a stored time of 10:15:20 and a current time
         // of 10:20:05, this gives 1000 - 300 + 15 = 715, because 285 seconds passed. Results
         // below 0 are clamped to 0.
         bonusTime = 1000 - (hour - storedHour) * 3600 - (minute - storedMinute) * 60 - (second - storedSecond);
         if (bonusTime < 0) {
            bonusTime = 0;
         }

         storedHour = 0;
         storedMinute = 0;
         storedSecond = 0;
      } else if (storedHour == 0) {
         storedHour = hour;
         storedMinute = minute;
         storedSecond = second;
      }

   }

   /**
    * Advances one tick of game logic after paint has drawn the frame. During play it handles
    * opponent attacks, lane changes, traffic spawns, scrolling and the score; after the level ends
    * it counts toward the result screen. It always checks the win and loss limits.
    */
   private void updateGame() {
      if (screenMode == 0) {
         ++frameCount;
         if (frameCount == 30000) {
            frameCount = 0;
         }

         wobble = wobble == 0 ? 1 : 0;
         int spawnRoll;
         // The opponent attacks only while sharing the player's lane with no bomb or volley
         // falling, and only on ticks where shotTimer % 5 is 4. A bomb is chosen when shotTimer %
         // attackInterval is attackInterval - 1, and otherwise a volley. At level 2, shotTimer 74
         // drops a bomb, while 4, 9 and so on fire volleys.
         if (playerLane == opponentLane && bombState == 0 && bulletState == 0) {
            ++shotTimer;
            if (shotTimer % 5 == 4) {
               if (shotTimer % attackInterval == attackInterval - 1) {
                  bombState = 1;
                  bombX = laneX[opponentLane];
                  bombY = opponentY + opponentImages[0].getHeight() / 2;
                  if (midlet.soundOff == 0 && midlet.shotPlayer != null && midlet.shotPlayer.getState() != Player.CLOSED) {
                     try {
                        midlet.shotPlayer.start();
                     } catch (MediaException ex) {
                        ex.printStackTrace();
                     }
                  }
               } else {
                  bulletState = 1;
                  bombX = laneX[opponentLane];
                  bombY = opponentY + opponentImages[0].getHeight() / 2;
                  sparkY = 30 + opponentImages[0].getHeight();
                  sparkFrame = 1;
                  bombShots = 3;
                  if (midlet.soundOff == 0 && midlet.shotPlayer != null && midlet.shotPlayer.getState() != Player.CLOSED) {
                     try {
                        midlet.shotPlayer.start();
                     } catch (MediaException ex) {
                        ex.printStackTrace();
                     }
                  }
               }
            }
         }

         // A lane change is queued every 300 / level ticks (300, 150 or 100). It records which
         // lane the opponent is leaving, as 1 to 3.
         if (frameCount % (300 / level) == 300 / level - 1) {
            spawnPattern = opponentLane + 1;
         }

         if (frameCount % spawnInterval == spawnInterval - 1) {
            // The roll is 0 to 999. A roll under 100 that comes within 300 ticks of the last
            // pickup is rolled again into 100 to 999, so two pickups are always at least 300 ticks
            // apart.
            spawnRoll = Math.abs(random.nextInt() % 1000);
            if (spawnRoll < 100 && lastSpawnTick != 0 && frameCount - lastSpawnTick <= 300) {
               spawnRoll = Math.abs(random.nextInt() % 900) + 100;
            }

            // Rolls under 100 give a cheer pickup in the first empty lane the opponent is not in.
            // It starts at y -20 and moves at road speed.
            if (spawnRoll < 100) {
               lastSpawnTick = frameCount;
               if (enemyTimers[0] == 0 && opponentLane != 0) {
                  enemyPos[0][0] = laneX[0];
                  enemyPos[0][1] = -20;
                  enemyTimers[0] = 10;
                  enemySpeed[0] = scrollSpeed;
               } else if (enemyTimers[1] == 0 && opponentLane != 1) {
                  enemyPos[1][0] = laneX[1];
                  enemyPos[1][1] = -20;
                  enemyTimers[1] = 10;
                  enemySpeed[1] = scrollSpeed;
               } else if (enemyTimers[2] == 0 && opponentLane != 2) {
                  enemyPos[2][0] = laneX[2];
                  enemyPos[2][1] = -20;
                  enemyTimers[2] = 10;
                  enemySpeed[2] = scrollSpeed;
               }
            } else if (spawnRoll < 500 + (level - 1) * 200) {
               if (enemyTimers[0] == 0 && opponentLane != 0) {
                  enemyPos[0][0] = laneX[0];
                  enemyPos[0][1] = -50;
                  enemyTimers[0] = Math.abs(random.nextInt() % 9) + 1;
                  enemySpeed[0] = scrollSpeed + 3 + Math.abs(random.nextInt() % 3);
               } else if (enemyTimers[1] == 0 && opponentLane != 1) {
                  enemyPos[1][0] = laneX[1];
                  enemyPos[1][1] = -50;
                  enemyTimers[1] = Math.abs(random.nextInt() % 9) + 1;
                  enemySpeed[1] = scrollSpeed + 3 + Math.abs(random.nextInt() % 3);
               } else if (enemyTimers[2] == 0 && opponentLane != 2) {
                  enemyPos[2][0] = laneX[2];
                  enemyPos[2][1] = -50;
                  enemyTimers[2] = Math.abs(random.nextInt() % 9) + 1;
                  enemySpeed[2] = scrollSpeed + 3 + Math.abs(random.nextInt() % 3);
               }
            } else if (enemyTimers[0] == 0 && opponentLane != 0) {
               enemyPos[0][0] = laneX[0];
               enemyPos[0][1] = -20;
               enemyTimers[0] = 12 - Math.abs(random.nextInt() % 2);
               if (enemyTimers[0] == 12) {
                  fireFrame = 0;
                  fireAnimFrame = 0;
                  fireDirection = 0;
               }

               enemySpeed[0] = scrollSpeed;
            } else if (enemyTimers[1] == 0 && opponentLane != 1) {
               enemyTimers[1] = 13;
               enemyPos[1][0] = laneX[1];
               enemyPos[1][1] = -20;
               enemySpeed[1] = scrollSpeed;
            } else if (enemyTimers[2] == 0 && opponentLane != 2) {
               enemyTimers[2] = 11;
               enemyPos[2][0] = laneX[2];
               enemyPos[2][1] = -20;
               enemySpeed[2] = scrollSpeed;
            }
         }

         // A queued lane change waits until the target lane is clear, meaning it is empty or its
         // object has already passed the opponent's bottom edge. From lane 0 the opponent moves
         // right and from lane 2 left. From lane 1 it moves left unless lane 0 has an object level
         // with or above it, in which case it waits for lane 2.
         if (spawnPattern == 1) {
            if (enemyTimers[1] == 0 || enemyPos[1][1] > opponentY + opponentImages[0].getHeight()) {
               opponentMoveState = 2;
               spawnPattern = 0;
            }
         } else if (spawnPattern == 2) {
            if (enemyTimers[0] != 0 && enemyPos[0][1] <= opponentY + opponentImages[0].getHeight()) {
               if (enemyTimers[2] == 0 || enemyPos[2][1] > opponentY + opponentImages[0].getHeight()) {
                  opponentMoveState = 2;
                  spawnPattern = 0;
               }
            } else {
               opponentMoveState = 1;
               spawnPattern = 0;
            }
         } else if (spawnPattern == 3 && (enemyTimers[1] == 0 || enemyPos[1][1] > opponentY + opponentImages[0].getHeight())) {
            opponentMoveState = 1;
            spawnPattern = 0;
         }

         // Every scrolling offset grows by scrollSpeed and wraps by subtracting its period, which
         // keeps the leftover distance and the motion smooth.
         roadOffsetY += scrollSpeed;
         if (roadOffsetY >= roadTile.getHeight()) {
            roadOffsetY -= roadTile.getHeight();
         }

         leftRoadScroll += scrollSpeed;
         if (leftRoadScroll >= leftRoadWrap) {
            leftRoadScroll -= leftRoadWrap;
         }

         rightRoadScroll += scrollSpeed;
         if (rightRoadScroll >= rightRoadWrap) {
            rightRoadScroll -= rightRoadWrap;
         }

         gridOffsetY += scrollSpeed;
         if (gridOffsetY >= gridSpacing) {
            gridOffsetY -= gridSpacing;
         }

         spawnRoll = hitCount << 1;
         displayScore = hitCount << 1;
         // The left shift can overflow to a negative value for very large hit counts, and the
         // score then shows 0.
         if (spawnRoll < 0) {
            displayScore = 0;
         }
      } else {
         // After the level ends, the result screen opens once stateFrame passes 80.
         ++stateFrame;
         if (stateFrame > 80) {
            state = 1;
            stateFrame = 0;
         }
      }

      // The loss test runs after the win test, so if both limits are reached on the same tick the
      // level ends as lost.
      if (progress >= 30) {
         screenMode = 1;
         updateClock();
      }

      if (60 <= damageLevel) {
         screenMode = 2;
         if (deathState == 0) {
            loseLife();
         }
      }

      // progress is recomputed only after the tests, so the win is noticed one tick after hitCount
      // reaches 120.
      progress = hitCount / 4;
   }

   /**
    * Moves a traffic slot down only while the level is played, so traffic freezes once it ends. It
    * returns 0 and empties the slot once the object's top is more than 5 pixels below the screen,
    * and 1 while it should still be drawn.
    */
   private int advanceEnemy(int index) {
      if (screenMode == 0) {
         enemyPos[index][1] += enemySpeed[index];
      }

      if (enemyPos[index][1] > midlet.screenHeight + 5) {
         enemyTimers[index] = 0;
         return 0;
      } else {
         return 1;
      }
   }

   /**
    * Called from paint each frame a bomb or volley is out. The bomb advances its animation frame
    * and falls at road speed.
    */
   private void updateBomb() {
      if (screenMode == 0) {
         if (bombState != 0) {
            bombState = bombState < 3 ? bombState + 1 : 1;
            bombY += scrollSpeed;
            if (bombY > midlet.screenHeight + 5) {
               bombState = 0;
            }

            // The player's box for bombs starts 10 pixels lower and is 20 pixels shorter than the
            // car sprite, so only a bomb reaching the car body counts.
            if (rectsOverlap(laneX[playerLane] - carImages[0].getWidth() / 2, midlet.screenHeight + 10 - carImageSet[0].getHeight(), carImages[0].getWidth(), carImageSet[0].getHeight() - 20, bombX - bombImages[0].getWidth() / 2, bombY, bombImages[0].getWidth(), bombImages[0].getHeight())) {
               bombY = midlet.screenHeight + 5;
               damageLevel = 60;
               // A bomb wrecks the car at once and costs a life here. Because deathState is then
               // no longer 0, updateGame does not take a second life for the same wreck.
               loseLife();
               bombState = 0;
            }
         }

         if (bulletState != 0) {
            // The volley falls at twice road speed. Each tick it overlaps the car, it moves back
            // by that step, loses one segment and adds 1 damage. A full volley therefore adds at
            // most 3 damage.
            bombY += scrollSpeed << 1;
            if (bombY > midlet.screenHeight + 5) {
               bulletState = 0;
            }

            if (rectsOverlap(laneX[playerLane] - carImages[0].getWidth() / 2, midlet.screenHeight + 10 - carImageSet[0].getHeight(), carImages[0].getWidth(), carImageSet[0].getHeight() - 10, bombX - bullet2Image.getWidth() / 2, bombY, bullet2Image.getWidth(), bullet2Image.getHeight())) {
               bombY -= scrollSpeed << 1;
               --bombShots;
               ++damageLevel;
               ++shotCount;
            }

            if (bombShots == 0) {
               bulletState = 0;
            }
         }

      }
   }

   // Overlap test between two rectangles given as x, y, width and height.
   private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Edges are inclusive, so touching rectangles overlap. On each axis it tests whether the
      // second rectangle's start lies inside the first's span, or the first's start inside the
      // second's. With x1 10, w1 20 and x2 30, the second start lies at the first's right edge and
      // counts.
      if ((x2 + w2 >= x1 && x2 <= x1 || x2 <= x1 + w1 && x2 >= x1) && (y2 <= y1 + h1 && y2 >= y1 || y2 + h2 >= y1 && y2 <= y1)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Drops the level images and sound streams, closes and clears the three players and their
    * volume controls on the midlet, then asks for garbage collection. It is called when leaving to
    * the menu and at teardown.
    */
   public final void releaseResources() {
      opponentImages = null;
      carImageSet = null;
      busImages = null;
      truckImages = null;
      splashImages = null;
      bombImages = null;
      smokeImages = null;
      puffImages = null;
      fireImages = null;
      cheerImage = null;
      ashcanImage = null;
      lidImage = null;
      sparkImages = null;
      lite2Image = null;
      lite1Image = null;
      roadTile = null;
      bulletImage = null;
      bullet2Image = null;
      lifeEmptyImage = null;
      lifeFullImage = null;
      carImages = null;
      maskImage = null;
      wonImage = null;
      gameOverImage = null;
      roadLeftImage = null;
      roadRightImage = null;
      digitImages = null;
      panelBackground = null;
      youLifeBar = null;
      oppLifeBar = null;
      fireMidStream = null;
      winMidStream = null;
      overMidStream = null;
      // Each player is closed before its reference is cleared.
      if (midlet.shotPlayer != null) {
         midlet.shotPlayer.close();
      }

      if (midlet.sfxPlayer != null) {
         midlet.sfxPlayer.close();
      }

      if (midlet.alertPlayer != null) {
         midlet.alertPlayer.close();
      }

      midlet.shotPlayer = null;
      midlet.sfxPlayer = null;
      midlet.alertPlayer = null;
      midlet.shotVolume = null;
      midlet.sfxVolume = null;
      midlet.alertVolume = null;
      System.gc();
   }

   /**
    * Loads the sounds, then the images, with one catch for each group. A failure is printed and
    * skipped, which leaves the rest of that group unloaded.
    */
   private void loadResources(int levelIndex) {
      opponentImages = new Image[5];
      carImageSet = new Image[3];
      busImages = new Image[3];
      truckImages = new Image[3];
      splashImages = new Image[4];
      bombImages = new Image[3];
      smokeImages = new Image[8];
      puffImages = new Image[4];
      fireImages = new Image[8];
      sparkImages = new Image[2];

      try {
         fireMidStream = this.getClass().getResourceAsStream("/fire.mid");
         midlet.shotPlayer = Manager.createPlayer(fireMidStream, "audio/midi");
         midlet.shotPlayer.prefetch();
         midlet.shotPlayer.realize();
         midlet.shotVolume = (VolumeControl) midlet.shotPlayer.getControl("VolumeControl");
         // The volume setting is multiplied by 20 to fit VolumeControl's 0 to 100 range: a setting
         // of 3 gives 60.
         midlet.shotVolume.setLevel(midlet.titleCanvas.volumeLevel * 20);
         winMidStream = this.getClass().getResourceAsStream("/win.mid");
         midlet.sfxPlayer = Manager.createPlayer(winMidStream, "audio/midi");
         midlet.sfxPlayer.prefetch();
         midlet.sfxPlayer.realize();
         midlet.sfxVolume = (VolumeControl) midlet.sfxPlayer.getControl("VolumeControl");
         midlet.sfxVolume.setLevel(midlet.titleCanvas.volumeLevel * 20);
         overMidStream = this.getClass().getResourceAsStream("/over.mid");
         midlet.alertPlayer = Manager.createPlayer(overMidStream, "audio/midi");
         midlet.alertPlayer.prefetch();
         midlet.alertPlayer.realize();
         midlet.alertVolume = (VolumeControl) midlet.alertPlayer.getControl("VolumeControl");
         midlet.alertVolume.setLevel(midlet.titleCanvas.volumeLevel * 20);
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

      try {
         lite2Image = Image.createImage("/lite_2.png");
         lite1Image = Image.createImage("/lite_1.png");
         roadTile = Image.createImage("/read.png");
         bulletImage = Image.createImage("/bullet.png");
         bullet2Image = Image.createImage("/bullet2.png");
         lifeEmptyImage = Image.createImage("/life0.png");
         lifeFullImage = Image.createImage("/life1.png");
         carImages = new Image[5];

         int i;
         for (i = 0; i < carImages.length; ++i) {
            carImages[i] = Image.createImage("/car" + i + ".png");
         }

         maskImage = Image.createImage("/mask.png");
         wonImage = Image.createImage("/won.png");
         // Each load picks one of the two game-over images at random.
         if (Math.abs(imageRandom.nextInt() % 1000) % 2 == 0) {
            gameOverImage = Image.createImage("/gameover.png");
         } else {
            gameOverImage = Image.createImage("/gameover2.png");
         }

         loseImage = Image.createImage("/lose.png");
         wonAltImage = Image.createImage("/won1.png");
         roadLeftImage = Image.createImage("/roadl.png");
         roadRightImage = Image.createImage("/roadr.png");
         youLabel = Image.createImage("/you.png");
         oppLabel = Image.createImage("/opp.png");
         digitImages = new Image[10];

         for (i = 0; i < digitImages.length; ++i) {
            digitImages[i] = Image.createImage("/panel/nos/" + i + ".png");
         }

         panelBackground = Image.createImage("/panel/bg.png");
         youLifeBar = Image.createImage("/panel/you_life.png");
         oppLifeBar = Image.createImage("/panel/opp_life.png");
         // Both counts add one extra row so scrolling never uncovers the screen bottom.
         roadTileCount = midlet.screenHeight / roadTile.getHeight() + 1;
         gridRowCount = midlet.screenHeight / gridSpacing + 1;
         sparkImages[0] = Image.createImage("/spark_0.png");
         sparkImages[1] = Image.createImage("/spark_1.png");
         cheerImage = Image.createImage("/cheer.png");
         ashcanImage = Image.createImage("/ashcan.png");
         lidImage = Image.createImage("/lid.png");

         for (i = 0; i < splashImages.length; ++i) {
            splashImages[i] = Image.createImage("/" + i + ".png");
         }

         for (i = 0; i < bombImages.length; ++i) {
            bombImages[i] = Image.createImage("/bomb" + i + ".png");
         }

         for (i = 0; i < opponentImages.length; ++i) {
            // Only the opponent's images depend on the level, loaded from the level's numbered
            // file set.
            opponentImages[i] = Image.createImage("/new/" + levelIndex + "_" + i + ".png");
         }

         for (i = 0; i < carImageSet.length; ++i) {
            carImageSet[i] = Image.createImage("/car_" + i + ".png");
            busImages[i] = Image.createImage("/bus_" + i + ".png");
            truckImages[i] = Image.createImage("/truck_" + i + ".png");
         }

         for (i = 0; i < fireImages.length; ++i) {
            fireImages[i] = Image.createImage("/fire/fire" + i + ".png");
         }

         for (i = 0; i < smokeImages.length; ++i) {
            smokeImages[i] = Image.createImage("/fire/smok" + i + ".png");
         }

         for (i = 0; i < puffImages.length; ++i) {
            puffImages[i] = Image.createImage("/smoke/smoke_" + i + ".png");
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      // Records the level start time in the stored time fields when none is held, then switches
      // the game canvas into play.
      updateClock();
      midlet.gameCanvas.state = 0;
      midlet.titleCanvas.returnState = 2;
   }
}
