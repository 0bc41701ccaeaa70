/*
 * Runs a MIDP game's front end on one Canvas: splash screens with loading bars, a sound prompt,
 * the main menu, story, instructions, about, level selection, score screens and exit. paint also
 * acts as the state machine. It switches on the MIDlet's static state and draws that screen, and
 * in the transitional states it also frees or reloads assets, switches the shown canvas or writes
 * the next state. keyPressed and selectItem only change the state and the indices, and the next
 * repaint acts on them. releaseImages frees the menu images and the MIDI player before play, so
 * loadMenuResources must rebuild them before any menu screen is drawn again.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MenuCanvas extends Canvas {

    /**
     * Volume step on a 0 to 5 scale. loadMenuResources multiplies it by 20, so the default of 5
     * gives level 100, the top of the VolumeControl range.
     */
    int volumeLevel = 5;

    /**
     * These lines are drawn one per row, 18 pixels apart, starting at y 75, and they are not
     * scrolled.
     */
    private String[] instructionLines = new String[]{"Use the keypad", "on your mobile", "to navigate the", "car. Press fire/5", "to shoot.", "Avoid the bombs", "dropped by the", "other car and", "the obstacles on", "the road. Collect", "health bonuses ", "on the way."};
    /**
     * The story is scrolled by scrollOffset inside a 144-pixel clip band, which holds 8 rows of 18
     * pixels. The offset runs from 0 to the last line index.
     */
    private String[] storyLines = new String[]{"Capture Diwan at", "gun point and", "escort him out", "of the building", "with immense", "vigilance. Get", "ready for some", "great action as", "Don tries to", "drop off Diwan", "and chase Roma", "who is running", "with great vigor", "to tear Hrithik", "Roshan's mask and", "expose the truth.", "Drive to the", "destination and", "drop off Diwan", "without getting", "caught by ", "the police."};
    /**
     * The about text scrolls the same way as the story, in a band that starts at y 112.
     */
    private String[] aboutLines = new String[]{"Fablewood Play", "House, a part", "of Fablewood", "Pixel Works", "Holdings", "Co, is", "India's first", "gaming studio", "which aggregates,", "develops and", "publishes gaming", "content across", "multiple digital", "screens- Mobile,", "PC and Television.", "www.fablewood.example"};

    /**
     * Three splash images, shown in turn by states 0, 1000 and 2000. releaseImages sets them to
     * null and nothing here loads them again.
     */
    private Image[] loadingImages;
    private Image introImage;
    private Image menuBackground;
    private Image soundImage;
    /**
     * Digit images for 0 to 9, indexed by digit value in drawScore.
     */
    private Image[] scoreDigitImages;
    private Image lockImage;
    /**
     * Slot 0 is drawn behind every menu row and level row. Slot 1 only supplies its size to the
     * level-row layout.
     */
    private Image[] buttonImages;
    private Image arrowUpImage;
    private Image arrowDownImage;
    /**
     * Index of the first text line shown on the story and about screens. Both screens share it,
     * and it is reset to 0 whenever a main-menu item is chosen.
     */
    private int scrollOffset;
    /**
     * Changed by UP and DOWN in states 21, 212, 213 and 214, and zeroed by selectItem.
     */
    private int moveCounter;
    /**
     * Width in pixels of the red loading bar. It steps by 3 per frame up to 120, which fits in a
     * byte.
     */
    private byte loadProgress;
    /**
     * When true, the story state skips its text and hands control straight to the game canvas.
     */
    private boolean gameReady;
    /**
     * Six entries. The first five form the top-score table and the sixth holds the most recent
     * player.
     */
    String[] playerNames;
    /**
     * Runs parallel to playerNames. The top-score screen shows only the first five entries.
     */
    int[] scores;
    /**
     * Highest level index the player may pick. Levels above it are drawn with a lock, and DOWN
     * stops at it.
     */
    int unlockedLevel;
    /**
     * Entry 0 switches between START GAME and CONTINUE, and entry 2 between SOUND OFF and SOUND
     * ON. selectItem compares these exact strings, so the labels and the checks must change
     * together.
     */
    private String[] menuItems;
    private String[] levelItems;
    /**
     * Highlighted main-menu row; it wraps at both ends.
     */
    private int menuIndex;
    /**
     * Set to 0 when menu resources are reloaded, and to 2 before handing over to the game canvas
     * in states 20 and 7777.
     */
    int returnState;
    /**
     * Selected level row. It is also advanced after each finished level and reset to 0 when the
     * score form is shown.
     */
    int levelIndex;
    /**
     * Created in loadMenuResources and closed in releaseImages.
     */
    private Player music;
    private InputStream introStream;
    private VolumeControl volumeControl;

    private int screenWidth;
    private int screenHeight;

    /**
     * The MIDlet supplies the screen size, fonts, sound flag, display, and the other canvases and
     * forms used below.
     */
    private GreenHornetMIDlet midlet;

    /**
     * Builds the default tables and loads the images kept for the whole session; the menu
     * background and music are loaded later. A load failure is printed and ends the try block, so
     * images after the failing one stay null.
     */
    public MenuCanvas(GreenHornetMIDlet midlet) {
        playerNames = new String[]{"A", "B", "C", "D", "E", "F"};
        scores = new int[6];
        menuItems = new String[]{"START GAME", "INSTRUCTIONS", "SOUND OFF", "TOP SCORE", "ABOUT", "EXIT"};
        levelItems = new String[]{"LEVEL 1", "LEVEL 2", "LEVEL 3"};
        this.midlet = midlet;
        // The screen size is copied once here. paint mixes these copies with the MIDlet's own
        // fields.
        this.screenWidth = midlet.screenWidth;
        this.screenHeight = midlet.screenHeight;
        try {
            Image.createImage("/fuguLogo.png");
            this.arrowUpImage = Image.createImage("/arrow1.png");
            this.arrowDownImage = Image.createImage("/arrow.png");
            this.loadingImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                this.loadingImages[i] = Image.createImage("/loading" + (i + 1) + ".png");
            }
            this.introImage = Image.createImage("/intro.png");
            this.soundImage = Image.createImage("/sound.png");
            this.lockImage = Image.createImage("/lock.png");
            this.buttonImages = new Image[2];
            this.scoreDigitImages = new Image[10];
            // Digit files are read from the SC folder as 0.png to 9.png.
            for (int i = 0; i < this.scoreDigitImages.length; i++) {
                this.scoreDigitImages[i] = Image.createImage("/SC/" + i + ".png");
            }
            for (int i = 0; i < this.buttonImages.length; i++) {
                this.buttonImages[i] = Image.createImage("/btn" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the menu images and closes the MIDI player so the game canvas has memory for its own
     * assets. Any later menu screen needs loadMenuResources first, or it draws null images. A
     * second call does nothing extra, because the player is checked for null before it is closed.
     */
    public final void releaseImages() {
        for (int i = 0; i < 3; i++) {
            this.loadingImages[i] = null;
        }
        this.introImage = null;
        this.menuBackground = null;
        this.introStream = null;
        if (this.music != null) {
            this.music.close();
        }
        this.music = null;
        this.soundImage = null;
        this.lockImage = null;
        // Asks for a collection right away so the freed images can be reclaimed before the next
        // screen loads.
        System.gc();
    }

    // Loads the menu graphics and prepares the intro music player
    private void loadMenuResources() {
        // The game canvas frees its resources first, so menu assets and game assets are never held
        // at the same time.
        midlet.gameCanvas.releaseResources();
        try {
            this.menuBackground = Image.createImage("/menubg.png");
            this.lockImage = Image.createImage("/lock.png");
            Image vol1 = Image.createImage("/vol1.png");
            Image vol0 = Image.createImage("/vol0.png");
            this.soundImage = Image.createImage("/sound.png");
            this.introStream = this.getClass().getResourceAsStream("/intro.mid");
            // The MIDI stream is read from the JAR and given to the player. prefetch readies it so
            // that the first start in paint plays without a load pause.
            this.music = Manager.createPlayer(this.introStream, "audio/midi");
            this.music.prefetch();
            this.music.realize();
            this.volumeControl = (VolumeControl) this.music.getControl("VolumeControl");
            // VolumeControl takes values from 0 to 100; with volumeLevel 5 this sets 100.
            this.volumeControl.setLevel(this.volumeLevel * 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reset on every reload, even after a failed load.
        this.returnState = 0;
    }

    /**
     * Runs once per repaint, and both draws and advances the screen flow. A state written here
     * takes effect on the next repaint, which refreshScreen or the display must trigger. For
     * drawImage and drawString, anchors 20, 17, 3 and 24 mean TOP|LEFT, TOP|HCENTER,
     * HCENTER|VCENTER and TOP|RIGHT.
     */
    public final void paint(Graphics g) {
        switch (GreenHornetMIDlet.state) {
        case 0: { // STATE_LOADING
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(this.loadingImages[0], this.screenWidth / 2, this.screenHeight / 2, 3);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.screenWidth / 2 - 61, midlet.screenHeight - 21, 120, 11);
            g.setColor(255, 0, 0);
            // The bar starts at width 0 and grows 3 pixels per frame, reaching 120 after 40
            // frames. The frame that draws width 120 resets the counter and moves to state 1000,
            // so each splash stage lasts 41 repaints.
            g.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 20, this.loadProgress, 10);
            if (this.loadProgress < 120) {
                this.loadProgress += 3;
            } else {
                this.loadProgress = 0;
                GreenHornetMIDlet.state = 1000;
            }
            break;
        }
        case 1: { // Intro screen
            // Sound is on when soundOff is 0. Calling start on a Player that is already playing
            // has no further effect, so calling it every frame keeps the music running without
            // restarting it.
            if (midlet.soundOff == 0) {
                try { this.music.start(); } catch (Exception ex) { }
            }
            g.drawImage(this.introImage, 0, 0, 20);
            midlet.plainFont.drawText(g, "PRESS 5/ JOYSTICK", this.screenWidth / 2, midlet.screenHeight - 20 + 1, 17);
            break;
        }
        case 2: { // Main Menu
            if (midlet.soundOff == 0) {
                try { this.music.start(); } catch (Exception ex) { }
            }
            g.drawImage(this.menuBackground, 0, 0, 20);
            for (int i = 0; i < menuItems.length; i++) {
                // Rows are 38 pixels apart starting at y 70, and each label sits 8 pixels above
                // its button's centre. For row 2 with a 30-pixel button, the centre is at 70 + 76
                // + 15 = 161.
                g.drawImage(buttonImages[0], screenWidth / 2, 70 + i * 38 + buttonImages[0].getHeight() / 2, 3);
                if (i != menuIndex) {
                    // The highlighted entry uses the red font and the others use the white font.
                    midlet.whiteFont.drawText(g, menuItems[i], screenWidth / 2, 70 + i * 38 + buttonImages[0].getHeight() / 2 - 8, 17);
                } else {
                    midlet.redFont.drawText(g, menuItems[i], screenWidth / 2, 70 + i * 38 + buttonImages[0].getHeight() / 2 - 8, 17);
                }
            }
            break;
        }
        case 3: { // Level Selection
            if (midlet.soundOff == 0) {
                try { this.music.start(); } catch (Exception ex) { }
            }
            g.drawImage(menuBackground, 0, 0, 20);
            for (int i = 0; i < this.levelItems.length; i++) {
                g.drawImage(this.buttonImages[0], this.screenWidth / 2, 75 + i * 40 + this.buttonImages[1].getHeight() / 2, 3);
                if (i != this.levelIndex) {
                    midlet.whiteFont.drawText(g, this.levelItems[i], this.screenWidth / 2, 90 + i * 40 + this.buttonImages[0].getHeight() / 2 - 8, 17);
                } else {
                    midlet.redFont.drawText(g, this.levelItems[i], this.screenWidth / 2, 90 + i * 40 + this.buttonImages[0].getHeight() / 2 - 8, 17);
                }
                // Levels above unlockedLevel get a lock icon near the left of the button, anchored
                // VCENTER|LEFT (6).
                if (i > this.unlockedLevel) {
                    g.drawImage(this.lockImage, this.screenWidth / 2 - this.buttonImages[1].getWidth() / 2 + 20, 90 + i * 40 + this.buttonImages[0].getHeight() / 2, 6);
                }
            }
            break;
        }
        case 8: { // STATE_LOADING
            // titleCanvas must be a MenuCanvas, since this private method is called on it. The
            // menu assets are reloaded before the score screen because that screen needs the menu
            // background.
            midlet.titleCanvas.loadMenuResources();
            this.drawLoading(g);
            GreenHornetMIDlet.state = 9;
            break;
        }
        case 9: { // Level score screen
            g.drawImage(this.menuBackground, 0, 0, 20);
            midlet.plainFont.drawText(g, "Level Score:", this.screenWidth / 2, this.screenHeight / 4 + 10, 17);
            // Level score, bonus and total come from the game canvas. They are drawn as digit
            // images at a quarter, a half and three quarters of the screen height.
            this.drawScore(g, midlet.gameCanvas.displayScore, this.screenHeight / 4 + 40);
            midlet.plainFont.drawText(g, "Bonus:", this.screenWidth / 2, this.screenHeight / 2, 17);
            this.drawScore(g, midlet.gameCanvas.bonusTime, this.screenHeight / 2 + 30);
            midlet.plainFont.drawText(g, "Total Score:", this.screenWidth / 2, this.screenHeight / 4 * 3 - 10, 17);
            this.drawScore(g, midlet.gameCanvas.score, this.screenHeight / 4 * 3 + 20);
            // Another level follows only while no game-over has been shown and the last level,
            // index 2, is not yet finished. Otherwise the star key leads on to the score form.
            if (!midlet.gameCanvas.gameOverShown && this.levelIndex != 2) {
                midlet.plainFont.drawText(g, "PRESS 5/ JOYSTICK", this.screenWidth / 2, midlet.screenHeight - 20 + 1, 17);
            } else {
                midlet.plainFont.drawText(g, "MENU(*)", 5, midlet.screenHeight - 15 + 1, 20);
            }
            break;
        }
        case 15: { // STATE_LOADING
            midlet.titleCanvas.loadMenuResources();
            this.drawLoading(g);
            // CONTINUE on the menu later resumes the current game through state 7777 instead of
            // starting a new one.
            menuItems[0] = "CONTINUE";
            gameReady = true;
            GreenHornetMIDlet.state = 2;
            break;
        }
        case 16: { // STATE_LOADING
            this.drawLoading(g);
            this.releaseImages();
            this.loadMenuResources();
            menuItems[0] = "START GAME";
            // The finished game's score is copied into the sixth table slot without being compared
            // with the top five.
            scores[5] = midlet.gameCanvas.score;
            GreenHornetMIDlet.state = 2;
            returnState = 0;
            midlet.display.setCurrent(midlet.titleCanvas);
            break;
        }
        case 17: { // Game finished: store the score if it reaches the table
            menuItems[0] = "START GAME";
            // The score qualifies if it is at least as high as any one of the first five saved
            // scores. With 50, 40, 30, 20 and 10, a score of 10 qualifies and 9 does not. It goes
            // into the sixth slot with the name from the score form, and the table is not
            // reordered here.
            if (midlet.gameCanvas.score >= scores[0] || midlet.gameCanvas.score >= scores[1] || midlet.gameCanvas.score >= scores[2] || midlet.gameCanvas.score >= scores[3] || midlet.gameCanvas.score >= scores[4]) {
                scores[5] = midlet.gameCanvas.score;
                playerNames[5] = midlet.scoreForm.playerName;
                midlet.scoreForm.saveScores();
            }
            GreenHornetMIDlet.state = 2;
            returnState = 0;
            // The game's running score is cleared so the next game starts from 0.
            midlet.gameCanvas.score = 0;
            midlet.display.setCurrent(midlet.titleCanvas);
            break;
        }
        case 18: { // STATE_LOADING
            this.drawLoading(g);
            this.releaseImages();
            this.loadMenuResources();
            menuItems[0] = "CONTINUE";
            returnState = 0;
            // State 13 is not painted here. This case and the next differ only in the label left
            // on the first menu entry.
            GreenHornetMIDlet.state = 13;
            midlet.display.setCurrent(midlet.titleCanvas);
            break;
        }
        case 19: { // STATE_LOADING
            this.drawLoading(g);
            this.releaseImages();
            this.loadMenuResources();
            menuItems[0] = "START GAME";
            returnState = 0;
            GreenHornetMIDlet.state = 13;
            midlet.display.setCurrent(midlet.titleCanvas);
            break;
        }
        case 20: { // Story Screen
            // On a fresh start gameReady is false and the story is shown. When it is true, the
            // story is skipped and the game canvas is shown in its state 3.
            if (!this.gameReady) {
                if (midlet.soundOff == 0) {
                    try { this.music.start(); } catch (Exception ex) { }
                }
                g.drawImage(menuBackground, 0, 0, 20);
                g.setClip(0, 92, this.screenWidth, 144);
                for (int i = 0; i < storyLines.length; i++) {
                    midlet.plainFont.drawText(g, storyLines[i], this.screenWidth / 2, 90 + (i - scrollOffset) * 18, 17);
                }
                // The clip is restored to the full screen before the footer and the arrows are
                // drawn.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, midlet.screenHeight - 15, midlet.screenWidth, 15);
                // At the last offset only the up arrow shows, at offset 0 only the down arrow, and
                // in between both arrows, 6 pixels apart.
                if (scrollOffset == storyLines.length - 1) {
                    g.drawImage(this.arrowUpImage, this.screenWidth / 2, this.screenHeight - 48, 17);
                } else if (scrollOffset == 0) {
                    g.drawImage(this.arrowDownImage, this.screenWidth / 2, this.screenHeight - 48, 17);
                } else {
                    g.drawImage(this.arrowUpImage, this.screenWidth / 2, this.screenHeight - 54, 17);
                    g.drawImage(this.arrowDownImage, this.screenWidth / 2, this.screenHeight - 48, 17);
                }
            } else {
                returnState = 2;
                midlet.gameCanvas.state = 3;
                midlet.display.setCurrent(midlet.gameCanvas);
            }
            // The prompt is drawn in both branches, after the black footer.
            midlet.plainFont.drawText(g, "PRESS 5/ JOYSTICK", this.screenWidth / 2, midlet.screenHeight - 20 + 1, 17);
            break;
        }
        case 21: { // Instructions Screen
            if (midlet.soundOff == 0) {
                try { this.music.start(); } catch (Exception ex) { }
            }
            g.drawImage(this.menuBackground, 0, 0, 20);
            for (int i = 0; i < this.instructionLines.length; i++) {
                midlet.plainFont.drawText(g, this.instructionLines[i], this.screenWidth / 2, 75 + i * 18, 17);
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, midlet.screenHeight - 15, midlet.screenWidth, 15);
            midlet.plainFont.drawText(g, "MENU(#)", midlet.screenWidth, midlet.screenHeight - 20 + 1, 24);
            break;
        }
        case 23: { // Top Score Screen
            if (midlet.soundOff == 0) {
                try { this.music.start(); } catch (Exception ex) { }
            }
            g.drawImage(this.menuBackground, 0, 0, 20);
            midlet.plainFont.drawText(g, "TOP SCORE", this.screenWidth / 2, 90, 17);
            int y = 150;
            midlet.plainFont.drawText(g, "TOP", this.screenWidth / 2 - 60, 130, 17);
            midlet.plainFont.drawText(g, "SCORE", this.screenWidth / 2 + 50, 130, 17);
            // Shows five rows starting at y 150, 20 pixels apart, each with a grey separator one
            // pixel above it. The sixth slot is never listed.
            for (int i = 0; i < this.scores.length - 1; i++) {
                midlet.plainFont.drawText(g, " " + (i + 1), this.screenWidth / 2 - 70, y + 3, 20);
                midlet.plainFont.drawText(g, " " + this.scores[i], this.screenWidth / 2 + 25, y + 3, 20);
                g.setColor(83, 83, 83);
                g.drawLine(30, y - 1, midlet.screenWidth - 30, y - 1);
                y += 20;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, midlet.screenHeight - 15, midlet.screenWidth, 15);
            midlet.plainFont.drawText(g, "MENU(#)", midlet.screenWidth, midlet.screenHeight - 15 + 1, 24);
            break;
        }
        case 24: { // About Screen
            g.drawImage(this.menuBackground, 0, 0, 20);
            midlet.plainFont.drawText(g, "About", this.screenWidth / 2, 60, 17);
            midlet.plainFont.drawText(g, "fablewood house", this.screenWidth / 2, 76, 17);
            // Uses the same scrolling scheme as the story, in a band starting at y 112, with lines
            // placed from y 110.
            g.setClip(0, 112, this.screenWidth, 144);
            for (int i = 0; i < aboutLines.length; i++) {
                midlet.plainFont.drawText(g, aboutLines[i], this.screenWidth / 2, 110 + (i - scrollOffset) * 18, 17);
            }
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, midlet.screenHeight - 15, midlet.screenWidth, 15);
            if (scrollOffset == aboutLines.length - 1) {
                g.drawImage(this.arrowUpImage, this.screenWidth / 2, this.screenHeight - 48, 17);
            } else if (scrollOffset == 0) {
                g.drawImage(this.arrowDownImage, this.screenWidth / 2, this.screenHeight - 48, 17);
            } else {
                g.drawImage(this.arrowUpImage, this.screenWidth / 2, this.screenHeight - 54, 17);
                g.drawImage(this.arrowDownImage, this.screenWidth / 2, this.screenHeight - 48, 17);
            }
            midlet.plainFont.drawText(g, "MENU(#)", midlet.screenWidth, midlet.screenHeight - 15 + 1, 24);
            break;
        }
        case 25: { // EXIT
            if (midlet.soundOff == 0) {
                // Music stops before destroyApp and notifyDestroyed end the MIDlet.
                try { this.music.stop(); } catch (Exception ex) { }
            }
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            break;
        }
        // Shown after the third splash. The star key keeps sound on and the pound key turns it
        // off; both move to the intro in state 1.
        case 101: { // Sound Dialog
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(this.soundImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
            midlet.whiteFont.drawText(g, "YES(*)", 5, midlet.screenHeight - 20 + 1, 20);
            midlet.whiteFont.drawText(g, "NO(#)", midlet.screenWidth - 5, midlet.screenHeight - 20 + 1, 24);
            break;
        }
        // Second splash stage, with the same bar timing as state 0, followed by state 2000.
        case 1000: { // Loading Image 2
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(this.loadingImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.screenWidth / 2 - 61, midlet.screenHeight - 21, 120, 11);
            g.setColor(255, 0, 0);
            g.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 20, this.loadProgress, 10);
            if (this.loadProgress < 120) {
                this.loadProgress += 3;
            } else {
                this.loadProgress = 0;
                GreenHornetMIDlet.state = 2000;
            }
            break;
        }
        // Third splash stage, followed by state 101, which asks about sound.
        case 2000: { // Loading Image 3
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(this.loadingImages[2], this.screenWidth / 2, this.screenHeight / 2, 3);
            g.setColor(0, 0, 0);
            g.drawRect(midlet.screenWidth / 2 - 61, midlet.screenHeight - 21, 120, 11);
            g.setColor(255, 0, 0);
            g.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 20, this.loadProgress, 10);
            if (this.loadProgress < 120) {
                this.loadProgress += 3;
            } else {
                this.loadProgress = 0;
                GreenHornetMIDlet.state = 101;
            }
            break;
        }
        // Resumes the game: it frees the menu assets, clears gameReady, and shows the game canvas
        // in its state 4 with returnState 2.
        case 7777: { // STATE_LOADING
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
            this.releaseImages();
            gameReady = false;
            midlet.gameCanvas.state = 4;
            returnState = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
            break;
        }
        // Starts the level chosen in levelIndex. The game canvas gets level levelIndex + 1 (levels
        // 1 to 3), a cleared game-over flag and zeroed stored hour, minute and second, then state
        // 3. Music stops before the images and player are released.
        case 7778: { // STATE_LOADING
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
            if (midlet.soundOff == 0) {
                try { this.music.stop(); } catch (Exception ex) { }
            }
            midlet.gameCanvas.gameOverShown = false;
            midlet.gameCanvas.level = this.levelIndex + 1;
            midlet.gameCanvas.storedHour = 0;
            midlet.gameCanvas.storedMinute = 0;
            midlet.gameCanvas.storedSecond = 0;
            midlet.gameCanvas.state = 3;
            this.releaseImages();
            midlet.display.setCurrent(midlet.gameCanvas);
            break;
        }
        // Same hand-off as state 7778, but it keeps the game canvas's current level and game-over
        // flag.
        case 7779: { // STATE_LOADING
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
            if (midlet.soundOff == 0) {
                try { this.music.stop(); } catch (Exception ex) { }
            }
            midlet.gameCanvas.storedHour = 0;
            midlet.gameCanvas.storedMinute = 0;
            midlet.gameCanvas.storedSecond = 0;
            midlet.gameCanvas.state = 3;
            this.releaseImages();
            midlet.display.setCurrent(midlet.gameCanvas);
            break;
        }
        // Reloads the menu and moves to state 910, which is not painted here.
        case 9999: { // STATE_LOADING
            this.drawLoading(g);
            this.releaseImages();
            this.loadMenuResources();
            menuItems[0] = "START GAME";
            returnState = 0;
            GreenHornetMIDlet.state = 910;
            midlet.display.setCurrent(midlet.titleCanvas);
            break;
        }
        // Reached by FIRE on the intro screen. It resets the bar counter and swaps the splash-time
        // assets for the menu ones before opening the main menu.
        case 11112: {
            if (midlet.soundOff == 0) {
                try { this.music.stop(); } catch (Exception ex) { }
            }
            this.loadProgress = 0;
            this.releaseImages();
            this.loadMenuResources();
            GreenHornetMIDlet.state = 2;
            break;
        }
        }
        // Leaves the graphics colour set to black for whatever draws next.
        g.setColor(0, 0, 0);
    }

    /**
     * Draws a score of up to four digits, one image per digit, centred across the screen at y,
     * each anchored TOP|HCENTER. With digit width w, two digits sit at ±w/2 from the centre, three
     * at -w, 0 and +w, and four at ±w/2 and ±3w/2. For example, 472 draws 4, 7 and 2 at centre -
     * w, centre and centre + w. A score of 10000 or more matches no branch and draws nothing.
     */
    private void drawScore(Graphics g, int score, int y) {
        if (score < 10) {
            g.drawImage(this.scoreDigitImages[score], midlet.screenWidth / 2, y, 17);
        } else if (score < 100) {
            g.drawImage(this.scoreDigitImages[score / 10], midlet.screenWidth / 2 - this.scoreDigitImages[0].getWidth() / 2, y, 17);
            g.drawImage(this.scoreDigitImages[score % 10], midlet.screenWidth / 2 + this.scoreDigitImages[0].getWidth() / 2, y, 17);
        } else if (score < 1000) {
            g.drawImage(this.scoreDigitImages[score / 100], midlet.screenWidth / 2 - this.scoreDigitImages[0].getWidth(), y, 17);
            g.drawImage(this.scoreDigitImages[score % 100 / 10], midlet.screenWidth / 2, y, 17);
            g.drawImage(this.scoreDigitImages[score % 10], midlet.screenWidth / 2 + this.scoreDigitImages[0].getWidth(), y, 17);
        } else if (score < 10000) {
            // w / 2 * 3 uses integer division, so with w of 15 the outer digits sit 21 pixels from
            // the centre, not 22.
            g.drawImage(this.scoreDigitImages[score / 1000], midlet.screenWidth / 2 - this.scoreDigitImages[0].getWidth() / 2 * 3, y, 17);
            g.drawImage(this.scoreDigitImages[score % 1000 / 100], midlet.screenWidth / 2 - this.scoreDigitImages[0].getWidth() / 2, y, 17);
            g.drawImage(this.scoreDigitImages[score % 100 / 10], midlet.screenWidth / 2 + this.scoreDigitImages[0].getWidth() / 2, y, 17);
            g.drawImage(this.scoreDigitImages[score % 10], midlet.screenWidth / 2 + this.scoreDigitImages[0].getWidth() / 2 * 3, y, 17);
        }
    }

    /**
     * Because paint advances the state, each call here drives one step of the flow, such as one
     * frame of a loading bar. repaint only queues the paint, so the collection request runs before
     * that frame is drawn.
     */
    public final void refreshScreen() {
        this.repaint();
        System.gc();
    }

    /**
     * The key is first mapped to a game action. Keys with no UP, DOWN, LEFT, RIGHT or FIRE action
     * fall to the default branch, which checks raw codes for the soft keys, star and pound.
     */
    public final void keyPressed(int key) {
        switch (this.getGameAction(key)) {
        case UP: {
            if (GreenHornetMIDlet.state == 2) {
                // UP at row 0 adds length - 1, which wraps to the last row (row 5 with six items).
                menuIndex = (menuIndex <= 0) ? menuIndex + (this.menuItems.length - 1) : menuIndex - 1;
            } else if (GreenHornetMIDlet.state == 3) {
                // Level selection stops at 0 going up and at unlockedLevel going down.
                if (this.levelIndex > 0) this.levelIndex--;
            } else if (GreenHornetMIDlet.state != 21 && GreenHornetMIDlet.state != 212 && GreenHornetMIDlet.state != 213 && GreenHornetMIDlet.state != 214) {
                // Only the about and story screens scroll, and scrollOffset never goes below 0.
                if (GreenHornetMIDlet.state == 24 || GreenHornetMIDlet.state == 20 || GreenHornetMIDlet.state == 21) {
                    if (this.scrollOffset > 0) this.scrollOffset--;
                }
            } else {
                // In states 21, 212, 213 and 214, UP and DOWN only move moveCounter.
                this.moveCounter--;
            }
            break;
        }
        case LEFT:
        case RIGHT:
            break;
        case DOWN: {
            if (GreenHornetMIDlet.state == 2) {
                this.menuIndex = (this.menuIndex >= this.menuItems.length - 1) ? 0 : this.menuIndex + 1;
            } else if (GreenHornetMIDlet.state == 3) {
                if (this.levelIndex < this.unlockedLevel) this.levelIndex++;
            } else if (GreenHornetMIDlet.state != 21 && GreenHornetMIDlet.state != 212 && GreenHornetMIDlet.state != 213 && GreenHornetMIDlet.state != 214) {
                if (GreenHornetMIDlet.state == 24) {
                    // Each screen caps the offset at its own last line index: 15 for about and 21
                    // for the story.
                    if (this.scrollOffset < this.aboutLines.length - 1) this.scrollOffset++;
                } else if (GreenHornetMIDlet.state == 20) {
                    if (this.scrollOffset < this.storyLines.length - 1) this.scrollOffset++;
                }
            } else {
                this.moveCounter++;
            }
            break;
        }
        case FIRE: {
            // FIRE is ignored in states 7, 10, 11 and 13 and in the sound dialog, where only the
            // soft keys answer. On the level score screen it moves to the next level while one
            // remains.
            if (GreenHornetMIDlet.state != 10 && GreenHornetMIDlet.state != 7 && GreenHornetMIDlet.state != 13 && GreenHornetMIDlet.state != 11 && GreenHornetMIDlet.state != 9 && GreenHornetMIDlet.state != 101) {
                this.selectItem();
            } else if (GreenHornetMIDlet.state == 9 && !midlet.gameCanvas.gameOverShown && this.levelIndex < 2) {
                // The level index goes up before state 7778, which starts the game at levelIndex +
                // 1.
                this.levelIndex++;
                GreenHornetMIDlet.state = 7778;
            }
            break;
        }
        default:
            // Codes -21, 21 and -6 and the star key act as the left soft key. The star key does
            // not select on the main menu or the top-score screen.
            if (key == -21 || key == KEY_STAR || key == 21 || key == -6) {
                if (GreenHornetMIDlet.state != 10 && GreenHornetMIDlet.state != 7 && GreenHornetMIDlet.state != 13 && GreenHornetMIDlet.state != 11 && GreenHornetMIDlet.state != 23 && GreenHornetMIDlet.state != 2 && GreenHornetMIDlet.state != 9) {
                    this.selectItem();
                } else if (GreenHornetMIDlet.state == 9 && (midlet.gameCanvas.gameOverShown || this.levelIndex == 2)) {
                    GreenHornetMIDlet.state = 11;
                    this.levelIndex = 0;
                    midlet.display.setCurrent(midlet.scoreForm);
                }
            }
            // Codes -22, 22 and -7 and the pound key act as the right soft key. It returns to the
            // menu from the about, instructions and top-score screens, and turns sound off in the
            // dialog.
            if (key == -22 || key == KEY_POUND || key == 22 || key == -7) {
                if (GreenHornetMIDlet.state == 24 || GreenHornetMIDlet.state == 21 || GreenHornetMIDlet.state == 23) {
                    GreenHornetMIDlet.state = 2;
                } else if (GreenHornetMIDlet.state == 101) {
                    // The menu label shows the action the entry will take, so with sound off it
                    // reads SOUND ON.
                    this.menuItems[2] = "SOUND ON";
                    midlet.soundOff = 1;
                    GreenHornetMIDlet.state = 1;
                }
            }
            break;
        }
    }

    /**
     * Acts on the current state. The sound dialog and the intro move forward, level selection and
     * the story advance toward play, and on the main menu the highlighted row picks the next
     * screen. moveCounter is cleared on every call.
     */
    private void selectItem() {
        if (GreenHornetMIDlet.state == 101) {
            GreenHornetMIDlet.state = 1;
        } else if (GreenHornetMIDlet.state == 1) {
            GreenHornetMIDlet.state = 11112;
        } else if (GreenHornetMIDlet.state == 3) {
            GreenHornetMIDlet.state = 7778;
        } else if (GreenHornetMIDlet.state == 20) {
            GreenHornetMIDlet.state = 3;
        } else if (GreenHornetMIDlet.state == 2) {
            // Scrolling screens reached from the menu always open at their first line.
            this.scrollOffset = 0;
            if (this.menuIndex > 0) {
                if (this.menuIndex == 2) {
                    if (this.menuItems[2].equals("SOUND ON")) {
                        this.menuItems[2] = "SOUND OFF";
                        try { this.music.start(); } catch (Exception ex) { }
                        midlet.soundOff = 0;
                    } else if (this.menuItems[2].equals("SOUND OFF")) {
                        this.menuItems[2] = "SOUND ON";
                        try { this.music.stop(); } catch (Exception ex) { }
                        midlet.soundOff = 1;
                    }
                } else {
                    // Row index plus 20 gives the screen state: row 1 gives instructions (21), row
                    // 3 top score (23), row 4 about (24) and row 5 exit (25).
                    GreenHornetMIDlet.state = this.menuIndex + 20;
                }
            } else if (this.menuItems[0].equals("START GAME")) {
                // A new game shows the story first; gameReady set to false makes state 20 draw the
                // story instead of jumping into play.
                this.gameReady = false;
                GreenHornetMIDlet.state = 20;
                midlet.display.setCurrent(midlet.titleCanvas);
            } else if (this.menuItems[0].equals("CONTINUE")) {
                if (midlet.soundOff == 0) {
                    try { this.music.stop(); } catch (Exception ex) { }
                }
                // Music stops before state 7777 releases the player and resumes the game.
                GreenHornetMIDlet.state = 7777;
            }
        }
        this.moveCounter = 0;
    }

    /**
     * Draws a black screen with a white LOADING... caption, anchored TOP|HCENTER 15 pixels above
     * the centre. The states that reload assets within the same frame use it.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
    }

    /**
     * Reads six name and score pairs and the unlocked level from one string laid out as
     * name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by $
     * and extra data, and ending in a single level digit. Each field is cut at the first
     * occurrence of its delimiter, so names must not contain any of these characters. For
     * A@50/B*40~C^30(D)20!E#10%F&5$x2, the scores run 50, 40, 30, 20, 10 and 5, scoreData becomes
     * x and unlockedLevel becomes 2.
     */
    final void parseScores(String data) {
        try {
            this.playerNames[0] = data.substring(0, data.indexOf('@'));
            this.scores[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
            this.playerNames[1] = data.substring(data.indexOf('/') + 1, data.indexOf('*'));
            this.scores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
            this.playerNames[2] = data.substring(data.indexOf('~') + 1, data.indexOf('^'));
            this.scores[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));
            this.playerNames[3] = data.substring(data.indexOf('(') + 1, data.indexOf(')'));
            this.scores[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));
            this.playerNames[4] = data.substring(data.indexOf('!') + 1, data.indexOf('#'));
            this.scores[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));
            this.playerNames[5] = data.substring(data.indexOf('%') + 1, data.indexOf('&'));
            if (data.indexOf("$") != -1) {
                this.scores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.indexOf('$')));
                midlet.scoreData = data.substring(data.indexOf('$') + 1, data.length());
            } else {
                this.scores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.length()));
            }
            // The final value of scoreData is the text after '$' without the last character, which
            // holds the level digit.
            midlet.scoreData = data.substring(data.indexOf('$') + 1, data.length() - 1);
            this.unlockedLevel = Integer.parseInt(data.substring(data.length() - 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
