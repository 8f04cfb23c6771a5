/*
 * Runs a number-key rhythm game on a full-screen canvas. paint() is a state machine driven by
 * gameState and draws one frame per call, while keyPressed() only sets fields that the next paint
 * call reads. The states go from a splash and five asset-loading frames, through the menus, into
 * four play modes, and then to a score screen, level select or game over. In play, each chart row
 * picks an animation and a note count; drawNotes drops random digits down three lanes and marks
 * the one in the hit zone, and paint compares it with the last digit key. Hits feed the score, the
 * combo, the grade and the level unlocks. Nearly every draw helper advances its own step counter
 * once per call, and best scores are kept as four ints in record 1 of a record store.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// The main game canvas, extending FullCanvas for full-screen display on Nokia MIDP devices
public class CrazyBoyCanvas extends FullCanvas {

    // Game states
    final int stateSplash = 100, stateSplashTwo = 101, stateLoad = 110, stateLoadAssetsA = 111, stateLoadAssetsB = 112,
            stateLoadAssetsC = 113, stateLoadAssetsD = 114, stateMainMenu = 115, stateMenuScreen = 116,
            stateLevel1 = 117, stateLevel2 = 118, stateLevel3 = 119, stateScore = 120,
            stateLevelSelect = 121, stateStartLevel = 122, stateGameOver = 123, statePause = 124, stateChallenge = 125;
    /**
     * Small plain system font for the level-select list, the help text and the controls text.
     * Because it is static final, it is created once when the class is loaded and is shared by
     * every instance.
     */
    final static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Where the score screen goes when key -6 is pressed in levels 1 to 3. drawGrade sets it to
     * level select on every call, or to game over when the score is in the D range. The challenge
     * mode ignores it and always goes to game over.
     */
    int returnState;
    /**
     * Row highlighted on the options screen: 0 is sound and 1 is vibration. The up and down keys
     * wrap it between these two values, and left or right toggles the pending value of the
     * selected row.
     */
    int optionCursor;
    /**
     * Selected main-menu row, from 0 to 5, moved with wraparound by moveMenuCursor. drawMenuScreen
     * uses it to choose the sub-screen; row 0 jumps straight to level select instead of drawing
     * anything.
     */
    int menuIndex = 0;
    /**
     * Current screen or mode; each value is one case in paint and keyPressed. The loading states
     * must stay consecutive, because paint moves through them with gameState++.
     */
    int gameState = stateSplash;
    /**
     * Pixels the notes fall per frame, added to scrollOffset at the end of each drawNotes call.
     * setLevel sets it to 5 for levels 1 to 3 and to 7 for the challenge, so challenge rounds are
     * shorter.
     */
    int scrollSpeed = 5;
    /**
     * Pending vibration choice shown on the options screen. It is copied into vibrationEnabled
     * only when key -6 confirms, so leaving with -7 keeps the old setting; vibrationEnabled is the
     * value that drawAnimation checks before vibrating.
     */
    boolean vibrateOn = true;
    boolean vibrationEnabled = true;
    /**
     * X of the note being drawn, set again for every note in drawNotes from its key: 117 for keys
     * 0, 1, 4 and 7, 137 for 2, 5 and 8, and 157 for 3, 6 and 9.
     */
    int laneX = 117;
    /**
     * Starting y of the first note in a round. A note's top is fallY + scrollOffset - stackOffset,
     * so at -27 the first 16-pixel note begins fully above the top edge and enters as scrollOffset
     * grows.
     */
    int fallY = -27;
    /**
     * Distance the whole column of notes has fallen this round. It grows by scrollSpeed after each
     * drawNotes call and returns to 0 when a round's notes are refreshed or when the last note
     * leaves.
     */
    int scrollOffset = 0;

    /**
     * Top-left of each of the six main-menu labels, indexed by menuIndex. The highlight button is
     * drawn 10 pixels to the left and 1 pixel above these points.
     */
    int[][] menuPos = {
            {83, 31}, {101, 56}, {116, 80}, {117, 106}, {111, 135}, {94, 161}
    };

    /**
     * Lines of the help screen (menu row 1), each centred horizontally and placed 14 pixels below
     * the last, starting at y 10.
     */
    final String[] helpText = {
            "Every level, a set of numbers",
            "will fall down from the top right",
            "portion of the screen. When the",
            "number enters the activation zone",
            "the player needs to quickly press",
            "the corresponding keys on the cell",
            "phone. At the end of each level",
            "the player will be graded. Get an",
            "'A' or better to unlock the next",
            "level. Get a 'D' and the game will",
            "be over.",
            "Tip: Combos and accuracy gets",
            "you bonus points and is the",
            "secret to getting higher grades."
    };

    /**
     * Lines of the controls screen (menu row 4), each centred and placed 20 pixels below the last,
     * starting at y 20.
     */
    final String[] controlsText = {
            "Game Controls",
            "",
            "Use up and down keys to",
            "navigate menu.",
            "Left Soft Key: Confirm/Menu",
            "Right Soft Key: Back/Cancel",
            "Numeric keys are used to",
            "play the game."
    };

    /**
     * Entries of the level-select screen. The list index equals menuCursor, and handleMenuSelect
     * maps 0 to 3 onto setLevel(1) to setLevel(4). All four entries are always drawn, but the
     * cursor can only reach index maxUnlocked.
     */
    String[] menuItems = {
            "1.First Level", "2.Second Level", "3.Third Level", "4.Challenge Mode"
    };

    /**
     * Screen position of each frame of drawAnimation1, indexed by failStep 0 to 12. Step 8 only
     * waits and draws nothing, so row 8 is never read.
     */
    int[][] d1Pos = {
            {30, 124}, {32, 122}, {38, 113}, {39, 97}, {31, 119}, {19, 150}, {15, 155}, {0, 146}, {0, 0},
            {5, 149}, {23, 132}, {26, 124}, {30, 127}
    };
    /**
     * Frame positions for drawAnimation2, indexed by animStep 0 to 11. Row 0 is also where paint
     * draws the resting pose while a round's notes are falling.
     */
    int[][] d2Pos = {
            {30, 138}, {30, 138}, {29, 138}, {28, 122}, {29, 112}, {26, 93}, {26, 86}, {26, 93}, {25, 119},
            {20, 125}, {22, 133}, {20, 133}
    };
    /**
     * Frame positions for drawAnimation3; its 14 rows match steps 0 to 13.
     */
    int[][] d3Pos = {
            {30, 138}, {30, 138}, {30, 138}, {29, 138}, {29, 132}, {26, 113}, {27, 92}, {27, 90},
            {27, 105}, {27, 111}, {25, 120}, {29, 138}, {30, 138}, {30, 138}
    };
    /**
     * Frame positions for drawAnimation4; its 11 rows match steps 0 to 10.
     */
    int[][] d4Pos = {
            {30, 140}, {30, 140}, {29, 140}, {17, 126}, {18, 112}, {21, 94}, {18, 112}, {28, 133},
            {29, 140}, {30, 140}, {30, 140}
    };
    /**
     * Frame positions for drawAnimation5; its 16 rows match steps 0 to 15.
     */
    int[][] d5Pos = {
            {30, 138}, {30, 138}, {29, 138}, {22, 132}, {16, 113}, {14, 94}, {15, 79}, {15, 79}, {15, 79},
            {15, 79}, {15, 79}, {10, 91}, {15, 106}, {19, 122}, {22, 138}, {20, 138}
    };
    /**
     * Frame positions for drawAnimation6; its 20 rows match steps 0 to 19.
     */
    int[][] d6Pos = {
            {29, 141}, {29, 141}, {29, 141}, {51, 122}, {51, 123}, {69, 131}, {72, 133}, {70, 134},
            {70, 135}, {69, 133}, {70, 134}, {71, 122}, {59, 112}, {47, 130}, {22, 141}, {24, 145}, {22, 142},
            {22, 143}, {22, 143}, {22, 143}
    };
    /**
     * Frame positions for drawAnimation7; its 14 rows match steps 0 to 13.
     */
    int[][] d7Pos = {
            {29, 140}, {22, 145}, {31, 144}, {33, 134}, {41, 129}, {26, 129}, {26, 129}, {34, 129},
            {40, 130}, {25, 126}, {28, 129}, {31, 141}, {29, 152}, {31, 145}
    };
    /**
     * Frame positions shared by drawAnimation8 (steps 0 to 8) and drawAnimation13 (steps 0 to 7),
     * which play the same image forwards and backwards.
     */
    int[][] d8Pos = {
            {21, 140}, {16, 144}, {9, 141}, {5, 138}, {9, 133}, {18, 129}, {24, 148}, {30, 140}, {30, 140}
    };
    /**
     * Frame positions for drawAnimation9; its 15 rows match steps 0 to 14.
     */
    int[][] d9Pos = {
            {31, 142}, {39, 142}, {46, 142}, {46, 140}, {39, 114}, {30, 87}, {22, 87}, {15, 87}, {14, 81},
            {25, 82}, {29, 126}, {25, 140}, {27, 147}, {29, 144}, {29, 141}
    };
    /**
     * Frame positions for drawAnimation10; its 13 rows match steps 0 to 12.
     */
    int[][] d10Pos = {
            {29, 143}, {31, 139}, {27, 140}, {12, 115}, {14, 89}, {18, 74}, {21, 79}, {24, 88}, {24, 88},
            {21, 88}, {25, 115}, {23, 142}, {22, 142}
    };
    /**
     * Frame positions for drawAnimation11; its 12 rows match steps 0 to 11.
     */
    int[][] d11Pos = {
            {32, 127}, {30, 123}, {28, 127}, {25, 116}, {29, 116}, {37, 74}, {35, 76}, {39, 75}, {31, 102},
            {29, 106}, {32, 128}, {30, 125}
    };
    /**
     * Frame positions for drawAnimation12; its 12 rows match steps 0 to 11.
     */
    int[][] d12Pos = {
            {31, 132}, {31, 134}, {31, 133}, {30, 132}, {29, 142}, {33, 133}, {33, 133}, {31, 131},
            {28, 145}, {33, 133}, {32, 132}, {34, 131}
    };
    /**
     * Positions of the three banner1Image frames, read in order by steps 5, 6 and 7 of
     * drawAnimation2.
     */
    int[][] banner1Coords = {{25, 136}, {25, 127}, {31, 140}};
    /**
     * Positions of the six banner2Image frames, read by steps 5 to 10 of drawAnimation3 as row
     * animStep - 5.
     */
    int[][] banner2Coords = {{34, 151}, {32, 144}, {33, 140}, {33, 143}, {34, 152}, {31, 152}};

    // Note charts: each round is {animation, number of notes}
    byte[][] chartLevel1 = {{12, 0}, {8, 5}, {7, 5}, {12, 0}, {2, 6}, {13, 0}, {7, 5}, {12, 0}, {3, 7}, {8, 5}, {12, 0},
            {7, 5}, {4, 8}};
    /**
     * Level 2 chart with 17 rows. setLevel gives level 2 a maxRounds of 16, so roundCount walks
     * rows 0 to 16 before it wraps. Every row pairs an animation from 2 to 13 with a note count
     * that fits the 15 note slots.
     */
    byte[][] chartLevel2 = {{12, 0}, {2, 6}, {13, 0}, {7, 5}, {12, 0}, {3, 7}, {8, 5}, {9, 10}, {4, 8}, {7, 5}, {10, 11},
            {8, 5}, {3, 7}, {12, 0}, {11, 12}, {8, 5}, {4, 8}};
    /**
     * Level 3 chart with 26 rows, walked as rows 0 to 25 with maxRounds 25. Rows with animation 6
     * carry 15 notes, which fills every note slot.
     */
    byte[][] chartLevel3 = {
            {12, 0}, {7, 5}, {2, 6}, {13, 0}, {12, 0}, {9, 10}, {3, 7}, {5, 8}, {13, 0},
            {12, 0}, {10, 11}, {4, 8}, {6, 15}, {13, 0}, {7, 5}, {11, 12}, {2, 6}, {13, 0},
            {12, 0}, {5, 8}, {13, 0}, {6, 15}, {13, 0}, {12, 0}, {11, 12}, {4, 8}
    };
    /**
     * Challenge chart with 16 rows, matching maxRounds 15. The challenge loops over it with no
     * pass count, so it ends only when livesLeft reaches 0. Rows with 0 notes play their animation
     * without any keys to press.
     */
    byte[][] chartChallenge = {
            {12, 0}, {3, 7}, {7, 5}, {5, 14}, {13, 0}, {12, 0}, {8, 5}, {9, 10}, {2, 6}, {6, 15}, {13, 0},
            {12, 0}, {11, 12}, {4, 8}, {7, 5}, {10, 11}
    };

    /**
     * Graphics of the paint call in progress. It is stored so that drawMenuScreen, which takes no
     * parameter, can draw, and it is only meaningful during that paint call.
     */
    Graphics currentGraphics;

    /**
     * Loop counters for drawBackground's three animated layers, each advanced once per call: the
     * left layer cycles 0 to 2, the centre layer 0 to 2 and the right layer 0 to 7.
     */
    int leftAnimFrame;
    int centerAnimFrame;
    int rightAnimFrame;
    /**
     * Flips on every drawBackground call to alternate between two variants of the hill and path
     * strips.
     */
    boolean backgroundToggle;

    /**
     * Guards the end-of-round scoring so it is added once, although the success animation that
     * follows is drawn over many frames. Each new round clears it.
     */
    boolean hitAtEnd;
    /**
     * Number of clean rounds in a row, meaning rounds where every note was hit. A round with any
     * miss sets it back to 0; rows with no notes never end through drawNotes, so they leave it
     * alone.
     */
    int comboCount;
    /**
     * Combo bonus level: it rises by one on each clean round from the second in a row, and each
     * rise adds bonusCount * 100 points. While it is above 0, drawBackground shows the combo image
     * and this number.
     */
    int bonusCount;
    /**
     * Cleared by resetRound and otherwise only read by reserveField.
     */
    int subState;
    /**
     * Notes hit in the current round. It is compared with the chart row's note count at round end,
     * and the refresh for a new round resets it.
     */
    int hitCount;
    /**
     * Rises by 2 for each hit made in the inner band of the hit zone. It equals hitCount * 2 only
     * when every hit was an inner one, which is the test for a perfect round.
     */
    int coolPoints;
    /**
     * True while a round is in progress. Each animation method clears it on its last frame, and
     * paint then starts the next round on the same frame. resetRound clears it, so the first level
     * frame starts round 0.
     */
    boolean animating;
    /**
     * Quality of the note in the hit zone, set by drawNotes: 2 for the inner band (cool, 20
     * points) and 1 for the outer band (good, 5 points).
     */
    int hitQuality;
    /**
     * Step of whichever chart animation is playing, shared by drawAnimation2 to drawAnimation13.
     * In a missed round, paint switches to the failure animation once this reaches 8.
     */
    int animStep;
    /**
     * Step counter of drawAnimation1 only. It has to be separate because paint holds animStep at 8
     * while the failure animation plays.
     */
    int failStep;
    /**
     * Frame index for drawScrollingImage: the source image is shifted left by spriteFrame * (width
     * + 1).
     */
    int spriteFrame;
    /**
     * Choice on the quit screen. Confirming No resets it to true, so the next visit starts on Yes.
     */
    boolean quitYes = true;

    /**
     * Frame counters of the good, perfect and cool effects. Each effect method advances its own
     * counter and resets it to 0 on its last step.
     */
    int goodStep;
    int perfectStep;
    int coolStep;
    /**
     * Set by drawNotes once the last note has fallen below y 208. Paint then plays the success or
     * failure animation, and it is cleared when the next round starts.
     */
    boolean roundEnded;
    /**
     * Set to 1 by paint when the pressed digit matches the active note. The good or cool block
     * later in the same frame consumes it, chosen by hitQuality.
     */
    int hitFlag;
    /**
     * Last valid chart row. It is always one less than the chart's row count, so roundCount can
     * reach it before wrapping to 0.
     */
    int maxRounds = 12;
    /**
     * Index of the note that was just hit, or -1 for none. keyPressed records no digit while the
     * active note equals it, so one note cannot be scored twice.
     */
    int lastHitIndex = -1;
    /**
     * Running sum of the gaps above each note inside drawNotes. It is reset at the start of each
     * call, so note i sits the total of the earlier gaps above note 0.
     */
    int stackOffset;
    int noteGap;
    /**
     * Pixel gap after each note slot, refilled by resetNoteValues with 20, 30 or 40 for every
     * round.
     */
    int[] noteGaps = new int[15];
    /**
     * Marks note slots that are no longer drawn or hittable. It is set on a hit and also on a
     * miss.
     */
    boolean[] hitNotes = new boolean[15];
    /**
     * Makes sure each note triggers the miss effect only once.
     */
    boolean[] missedNotes = new boolean[15];
    /**
     * Frames spent on the game-over screen; at 30 it returns to the main menu and resets to 0.
     */
    int frameCount;
    /**
     * Digit from the last key pressed while a note was active, computed as keyCode - KEY_NUM0, or
     * -1 once it has been used. The digit keys give 0 to 9; any other key gives a value that
     * matches no note.
     */
    int keyPressedValue = -1;
    /**
     * Current chart row. It starts at -1 so that paint's first increment at a round start selects
     * row 0.
     */
    int roundCount = -1;
    /**
     * Only read by reserveField.
     */
    int reserveCount;
    /**
     * Lives in the challenge mode, starting at 3. A missed round costs one, and at 0 the mode ends
     * on the score screen.
     */
    int livesLeft = 3;
    /**
     * Frames counted on the splash screens; it moves on at 10.
     */
    int splashTimer;
    /**
     * Horizontal shift of the star in the good and cool effects. drawNotes sets it from the active
     * note's lane: -20, 0 or 20 for lanes 117, 137 and 157.
     */
    int effectX = 117;
    /**
     * How far the good or cool text is lifted; paint sets 50 for good and 100 for cool before
     * drawing the effect.
     */
    int effectY;
    /**
     * Selected row on the level-select screen, kept between 0 and maxUnlocked by moveCursor.
     */
    int menuCursor;
    /**
     * Set to 4 while the matching effect is playing. Each effect resets its own state to 0 on its
     * last step, and starting good clears cool (and the reverse), so at most one of the two labels
     * shows at a time.
     */
    int goodState;
    int coolState;
    int perfectState;
    /**
     * Only read by reserveField.
     */
    int effectState;
    /**
     * Owning MIDlet; it is needed so the quit screen can call notifyDestroyed.
     */
    private MIDlet midlet;
    /**
     * Frame counter of drawMissAnimation; drawNotes sets it to 0 when a note is missed.
     */
    int missAnimStep;
    int roundStep;
    /**
     * Set to 4 by drawNotes when a note is missed, and cleared by drawMissAnimation at its end or
     * when a good or cool effect starts.
     */
    int missState;
    /**
     * Highest level-select index the cursor may reach. It starts at 0, only drawGrade raises it
     * (on an S or A grade), and it is not part of the stored record, so every run starts with only
     * the first level.
     */
    int maxUnlocked;
    /**
     * Challenge only: set to 1 once a missed round has taken a life, so the many frames of the
     * failure animation cost just one. It is cleared at the start of each round.
     */
    int missStep;
    /**
     * Completed passes through the chart. Level 1 ends at 3 passes, and levels 2 and 3 end at 2.
     */
    int roundsCompleted;
    /**
     * Set by the end-of-round scoring for a perfect round; the same frame turns it into
     * perfectCount++ and starts the perfect effect.
     */
    int perfectFlag;
    /**
     * The one MIDI player. It stays null if createMidiPlayer fails, which is why paint checks for
     * null before reading its state.
     */
    private Player midiPlayer;
    /**
     * Source of the note keys and note gaps.
     */
    Random random = new Random();
    /**
     * Key digit of each of the 15 note slots, with -1 for empty slots, which drawNotes skips.
     */
    int[] noteKeys = new int[15];
    /**
     * True while a note is inside the hit zone. keyPressed only records digits while it is set.
     */
    boolean noteActive;
    /**
     * Slot index of the note in the hit zone, or of the last note that was there.
     */
    int activeNote;
    /**
     * Pending sound choice on the options screen, applied to soundEnabled on confirm like the
     * vibration choice; startMusic checks soundEnabled.
     */
    boolean soundOn = true;
    boolean soundEnabled = true;
    /**
     * Requested on the first frame of a round that has notes, so the note data is rebuilt once per
     * round.
     */
    boolean needsRefresh;
    /**
     * Mode now being played: 1 to 3 for the levels and 4 for the challenge. It picks the chart's
     * best-score slot, the grade table and the state to resume after a pause.
     */
    int currentLevel = 1;
    /**
     * Pause menu row: 0 to continue, 1 to go to the main menu.
     */
    int pauseSelection;
    int score;
    /**
     * Best score per mode. They are read from the record store and rewritten by updateBest when a
     * score beats them.
     */
    int bestLevel1, bestLevel2, bestLevel3, bestChallenge;
    /**
     * Good, cool and perfect counts shown on the score screen; resetRound clears them.
     */
    int coolCount;
    int goodCount;
    int perfectCount;
    /**
     * True while the current round's notes are on screen; drawNotes clears it when the last one
     * has passed.
     */
    boolean notesFalling;
    /**
     * X of the rightmost score digit. drawScoreDigits moves it 11 pixels left for each further
     * digit, so paint sets it again before every score draw.
     */
    int scoreX = 86;
    int scoreY = 9;
    /**
     * Grows by 2 at each round start, narrowing the green fill of the progress bar from the left.
     */
    int progress;
    /**
     * Width of the progress bar outline. setLevel sets it for levels 1 to 3; the challenge neither
     * sets it nor draws the bar.
     */
    int barWidth = 79;
    /**
     * Counts the frames a step is held in animations that repeat a step, and resets when the step
     * moves on.
     */
    int animSubStep;
    /**
     * Hold counter of drawAnimation1, used like animSubStep.
     */
    int waitCounter;

    /**
     * splashLogo is set to null when loading starts, and splashBackground when the main menu first
     * shows, so the collector can reclaim them; the other images stay loaded.
     */
    Image splashLogo, splashBackground, gameOverImage, gameBackground, fenGroundImage;
    Image d1Image, d3Image;
    Image d2Image, d4Image, d5Image, d6Image, d7Image, d8Image, d9Image;
    Image x01Image, w01Image, w02Image;
    Image d10Image, d11Image, d12Image;
    Image hillImage, sunImage, shuImage, shuImageTwo, starImage, starImageTwo, h1Image;
    Image comboImage, goodImage, perfectImage, maoImage1, maoImage2;
    Image cloudImage;
    Image lifeImage, lifeLostImage;
    Image backgroundImage;
    /**
     * Strip of score digits read by drawDigit through a clip window.
     */
    Image numberStrip;
    Image taiImage, tree01Image, coolImage, coolSmallImage, ganImage, banner1Image, banner2Image;
    Image handImage;
    Image gradeCImage;
    Image gradeBImage, gradeAImage;
    Image gradeSImage;
    Image lu01Image;
    Image blockImage;
    Image gradeDImage;
    Image buttonImage;
    Image missImage;

    /**
     * Loads the images needed from the first frame and creates the music player; the rest load
     * later in the loading states of paint. A single try covers every load, so one failure skips
     * all later loads and the player, leaving those fields null. The stored records are read
     * afterwards in any case.
     */
    public CrazyBoyCanvas(MIDlet midlet) {
        this.midlet = midlet;
        try {
            splashLogo = Image.createImage("/image/m.png");
            splashBackground = Image.createImage("/image/crazy.png");
            shuImage = Image.createImage("/image/shu01.png");
            sunImage = Image.createImage("/image/r01.png");
            hillImage = Image.createImage("/image/cao1.png");
            starImage = Image.createImage("/image/q1.png");
            blockImage = Image.createImage("/image/den1.png");
            gradeBImage = Image.createImage("/image/bbb.02.png");
            lifeImage = Image.createImage("/image/life.png");
            lifeLostImage = Image.createImage("/image/life01.png");
            coolSmallImage = Image.createImage("/image/cool01.png");
            tree01Image = Image.createImage("/image/tree01.png");
            x01Image = Image.createImage("/image/x01.png");
            lu01Image = Image.createImage("/image/lu01.png");
            // Called last inside the try, so the player is only created when every image before it
            // loaded.
            createMidiPlayer();
        } catch (Exception e) {
        }
        // Loads scores from the record store
        loadRecords();
    }

    // Draws one digit of the score from the digit strip
    public void drawDigit(Graphics g, int x, int y, int digit) {
        // Shows one digit by clipping an 11-by-10 window (narrower for 5 to 9) at x and drawing
        // numberStrip shifted left, so that the digit's cell lands in the window. For example,
        // digit 3 draws the strip at x - 22, showing strip columns 22 to 32.
        switch (digit) {
            case 0:
                g.setClip(x, y, 11, 10);
                // The 0 cell sits at the far end of the strip, 96 pixels in, after the cells for 1
                // to 9.
                g.drawImage(numberStrip, x - 96, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 1:
                g.setClip(x, y, 11, 10);
                // The 1 cell starts at the strip's left edge, so no shift is needed.
                g.drawImage(numberStrip, x, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 2:
                g.setClip(x, y, 11, 10);
                g.drawImage(numberStrip, x - 11, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 3:
                g.setClip(x, y, 11, 10);
                g.drawImage(numberStrip, x - 22, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 4:
                g.setClip(x, y, 11, 10);
                g.drawImage(numberStrip, x - 33, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 5:
                g.setClip(x, y, 10, 10);
                g.drawImage(numberStrip, x - 44, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 6:
                g.setClip(x, y, 10, 10);
                g.drawImage(numberStrip, x - 54, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 7:
                g.setClip(x, y, 9, 10);
                g.drawImage(numberStrip, x - 64, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 8:
                g.setClip(x, y, 10, 10);
                g.drawImage(numberStrip, x - 74, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 9:
                g.setClip(x, y, 10, 10);
                g.drawImage(numberStrip, x - 84, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            // Values outside 0 to 9 draw nothing. drawScoreDigits only passes single digits of a
            // non-negative score.
            default:
                break;
        }
    }

    /**
     * Reads the four best scores from record 1 in the same order saveRecords writes them. When the
     * store does not exist or a read fails, the exception is dropped and the fields keep their
     * current values, which are 0 on a first run.
     */
    private void loadRecords() {
        try {
            // false means the store is not created here; a missing store throws and ends the
            // method early.
            RecordStore store = RecordStore.openRecordStore("cb", false);
            // Record 1 is the first record ever added to the store, because record IDs in a new
            // store start at 1.
            ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream input = new DataInputStream(stream);
            bestLevel1 = input.readInt();
            bestLevel2 = input.readInt();
            bestLevel3 = input.readInt();
            bestChallenge = input.readInt();
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Checks for the store by opening it without creating it. Any failure, not only a missing
     * store, is reported as absent.
     */
    private boolean recordStoreExists() {
        boolean exists;
        try {
            RecordStore store = RecordStore.openRecordStore("cb", false);
            exists = true;
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            exists = false;
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    /**
     * Serializes the four best scores as ints, 16 bytes in all. It overwrites record 1 when the
     * store exists, or otherwise creates the store and adds the record, which then becomes record
     * 1. Any failure is dropped and nothing is saved.
     */
    private void saveRecords() {
        try {
            // The write order here must match the read order in loadRecords: level 1, level 2,
            // level 3, then the challenge.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeInt(bestLevel1);
            output.writeInt(bestLevel2);
            output.writeInt(bestLevel3);
            output.writeInt(bestChallenge);
            byte[] bytes = stream.toByteArray();
            // setRecord needs an existing record, so a store that does not exist yet has to go
            // through addRecord instead.
            if (recordStoreExists()) {
                RecordStore store = RecordStore.openRecordStore("cb", false);
                store.setRecord(1, bytes, 0, bytes.length);
                store.closeRecordStore();
            } else {
                RecordStore store = RecordStore.openRecordStore("cb", true);
                // As the first record in a new store, this gets ID 1, which later setRecord(1) and
                // getRecord(1) calls rely on.
                store.addRecord(bytes, 0, bytes.length);
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // Sets up a new level
    public void setLevel(int level) {
        // Clears the per-round and per-level state before the new level's settings are applied.
        // handleMenuSelect only calls this with 1 to 4; any other value resets the state and
        // leaves gameState unchanged.
        resetRound();
        switch (level) {
            case 1:
                // Each maxRounds is one less than its chart's row count, so roundCount indexes
                // every row and never runs past the end.
                maxRounds = 12;
                scrollSpeed = 5;
                currentLevel = 1;
                // Bar widths let the fill shrink to 0 on the last round. For level 1, 39 round
                // starts before the final wrap give progress 78, and 79 - 1 - 78 = 0.
                barWidth = 79;
                gameState = stateLevel1;
                break;
            case 2:
                maxRounds = 16;
                scrollSpeed = 5;
                currentLevel = 2;
                barWidth = 69;
                gameState = stateLevel2;
                break;
            case 3:
                maxRounds = 25;
                scrollSpeed = 5;
                currentLevel = 3;
                barWidth = 105;
                gameState = stateLevel3;
                break;
            case 4:
                maxRounds = 15;
                // Notes fall 7 pixels per frame in the challenge instead of 5.
                scrollSpeed = 7;
                currentLevel = 4;
                // The challenge keeps the previous barWidth, because its paint case never draws
                // the progress bar.
                gameState = stateChallenge;
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame of a horizontal strip: the clip shows the width-wide cell at (animStep - 5)
     * * width. It is only used by drawAnimation3's steps 5 to 10, so at step 7 with width 10 the
     * image is shifted 20 left and shows cell 2.
     */
    public void drawClipped(Graphics g, Image image, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        // The frame comes from animStep, not from a parameter, so the caller's step decides which
        // cell is shown.
        g.drawImage(image, x - (animStep - 5) * width, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Plays the cool hit effect: a star next to the active lane and the cool label lifted by
     * effectY, one frame per call. Steps 0 to 3 draw and step 4 draws nothing but clears coolStep
     * and coolState, which stops paint from calling it. The star frames sit at source x 0, 26, 62
     * and 99.
     */
    public void drawCoolEffect(Graphics g) {
        switch (coolStep) {
            case 0:
                // The star box moves with effectX, so the effect appears beside whichever lane
                // held the hit note.
                g.setClip(135 + effectX, 152, 26, 30);
                g.drawImage(starImageTwo, 135 + effectX, 152, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // The first frame shows only rows 5 to 12 of the label image, because the image is
                // drawn 5 pixels above the 8-pixel clip.
                g.setClip(131, 127 - effectY, 31, 8);
                g.drawImage(coolImage, 131, 122 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++coolStep;
                break;
            case 1:
                g.setClip(128 + effectX, 147, 36, 30);
                // Drawing the star 26 pixels left of its box shows the second star frame; the next
                // steps shift it by 62 and 99 for the third and fourth frames.
                g.drawImage(starImageTwo, (128 + effectX) - 26, 147, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(127, 120 - effectY, 39, 13);
                g.drawImage(coolImage, 56, 120 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121 - effectY, 37, 11);
                g.drawImage(coolImage, 96, 119 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++coolStep;
                break;
            case 2:
                g.setClip(127 + effectX, 145, 37, 30);
                g.drawImage(starImageTwo, (127 + effectX) - 62, 145, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(127, 120 - effectY, 39, 13);
                g.drawImage(coolImage, 56, 120 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121 - effectY, 37, 11);
                g.drawImage(coolImage, 96, 119 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++coolStep;
                break;
            case 3:
                g.setClip(127 + effectX, 147, 36, 30);
                g.drawImage(starImageTwo, (127 + effectX) - 99, 147, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(127, 120 - effectY, 39, 13);
                g.drawImage(coolImage, 56, 120 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121 - effectY, 37, 11);
                g.drawImage(coolImage, 96, 119 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++coolStep;
                break;
            case 4:
                // Nothing is drawn on this frame; clearing coolState is what ends the effect.
                coolStep = 0;
                coolState = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Two-layer animation: a taiImage region that grows over steps 0 to 3 and then stays fixed,
     * under a character frame from d10Image whose shift selects the frame. Steps 8 and 12 are each
     * held for 5 frames through animSubStep, so it lasts 21 frames, and the last step clears
     * animating so paint can start the next round.
     */
    public void drawAnimation10(Graphics g) {
        switch (animStep) {
            case 0:
                // Each taiImage step moves both the clip box and the image offset, so a different
                // region of the sheet shows at a different place on screen.
                g.setClip(46, 121, 11, 6);
                g.drawImage(taiImage, -169, 79, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // The d10Pos row for this step places the frame, and the clip width is the frame's
                // own width in the strip.
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 21, 45);
                g.drawImage(d10Image, d10Pos[animStep][0], d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 1:
                g.setClip(40, 122, 22, 13);
                g.drawImage(taiImage, -153, 87, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 21, 45);
                // Shifting by 21 moves to the next frame in the strip. Later steps use larger
                // shifts such as 42, 62, 90 and 126, which match the widths of the frames before
                // them.
                g.drawImage(d10Image, d10Pos[animStep][0] - 21, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 2:
                g.setClip(28, 129, 37, 24);
                g.drawImage(taiImage, -127, 105, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 19, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 42, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 19, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 42, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 28, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 62, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 5:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 36, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 90, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 24, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 126, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 7:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 22, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 151, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 22, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 151, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // Holds this frame until animSubStep reaches 5, then moves to step 9 and clears
                // the counter for the next hold.
                ++animSubStep;
                if (animSubStep == 5) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 9:
                g.setClip(2, 132, 68, 48);
                g.drawImage(taiImage, -85, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 24, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 173, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                g.setClip(0, 160, 87, 48);
                g.drawImage(taiImage, 0, 160, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 23, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 198, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 11:
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 23, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 221, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 12:
                g.setClip(d10Pos[animStep][0], d10Pos[animStep][1], 22, 45);
                g.drawImage(d10Image, d10Pos[animStep][0] - 244, d10Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 5) {
                    animStep = 0;
                    animSubStep = 0;
                    // The animation is finished: both counters are back at 0 and animating is
                    // false, so the same paint call starts the next chart row.
                    animating = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same two-layer scheme as drawAnimation10, using d11Image. Step 6 is held for 5 frames and
     * the last step for 5 more, for 20 frames in all. Steps 9 to 11 replay frames from shifts 42,
     * 21 and 0, winding the character back to its first frame.
     */
    public void drawAnimation11(Graphics g) {
        switch (animStep) {
            case 0:
                g.setClip(46, 121, 11, 6);
                g.drawImage(taiImage, -169, 79, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0], d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 1:
                g.setClip(40, 124, 22, 13);
                g.drawImage(taiImage, -153, 89, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 21, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 2:
                g.setClip(25, 128, 37, 24);
                g.drawImage(taiImage, -130, 104, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 19, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 42, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(4, 133, 68, 48);
                g.drawImage(taiImage, -83, 133, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 19, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 42, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                g.setClip(4, 133, 68, 48);
                g.drawImage(taiImage, -83, 133, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 19, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 42, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 5:
                g.setClip(4, 133, 68, 48);
                g.drawImage(taiImage, -83, 133, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 63, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(4, 133, 68, 48);
                g.drawImage(taiImage, -83, 133, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 22, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 83, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // Holds step 6 for 5 frames before moving on.
                ++animSubStep;
                if (animSubStep == 5) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 7:
                g.setClip(4, 133, 68, 48);
                g.drawImage(taiImage, -83, 133, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 63, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                g.setClip(0, 160, 87, 48);
                g.drawImage(taiImage, 0, 160, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 105, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 9:
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 19, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 42, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0] - 21, d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 11:
                g.setClip(d11Pos[animStep][0], d11Pos[animStep][1], 20, 60);
                g.drawImage(d11Image, d11Pos[animStep][0], d11Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 5) {
                    animStep = 0;
                    animSubStep = 0;
                    // Clears animating after the final 5-frame hold, which ends the round's
                    // animation.
                    animating = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Character-only animation from d12Image. Its steps have different hold lengths (2, 1, 2, 1,
     * 5, 1, 2, 1, 7, 1, 1, 2 frames), 26 frames in all. Steps 6 to 9 repeat the frames of steps 2
     * to 5 with a longer hold on step 8.
     */
    public void drawAnimation12(Graphics g) {
        switch (animStep) {
            case 0:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 21, 54);
                g.drawImage(d12Image, d12Pos[animStep][0], d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                // A hold target of 2 keeps this frame for two paint calls; a target of 1 advances
                // on the next call, like a step with no counter.
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 1:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 20, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 21, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 2:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 22, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 41, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 3:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 20, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 64, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 26, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 84, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 5) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 5:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 22, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 110, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 22, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 41, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 7:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 20, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 64, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 26, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 84, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                // The 7-frame hold here is the longest pause of this animation.
                if (animSubStep == 7) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 9:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 22, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 110, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 20, 54);
                g.drawImage(d12Image, d12Pos[animStep][0] - 21, d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 11:
                g.setClip(d12Pos[animStep][0], d12Pos[animStep][1], 21, 54);
                g.drawImage(d12Image, d12Pos[animStep][0], d12Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    animStep = 0;
                    animSubStep = 0;
                    animating = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the d8Image strip forwards, from shift 0 to 201; drawAnimation8 plays the same strip
     * backwards. Steps 6 and 7 are held for 2 and 5 frames, for 13 frames in all.
     */
    public void drawAnimation13(Graphics g) {
        switch (animStep) {
            case 0:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 21, 50);
                g.drawImage(d8Image, d8Pos[animStep][0], d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 1:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 24, 50);
                // The frames in this strip have different widths, so each step gives both its clip
                // width and the running shift (22, 46, 77, 103, 135, 171, 201).
                g.drawImage(d8Image, d8Pos[animStep][0] - 22, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 2:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 30, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 46, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 26, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 77, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 32, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 103, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 5:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 35, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 135, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 30, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 171, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 7:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 21, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 201, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                // The last frame is held for 5 frames before animating is cleared.
                if (animSubStep == 5) {
                    animStep = 0;
                    animSubStep = 0;
                    animating = false;
                }
                break;
            default:
                break;
        }
    }

    // Animation shown when a round is missed
    public void drawAnimation1(Graphics g) {
        // Failure animation, driven by failStep and waitCounter instead of animStep because paint
        // holds animStep at 8 while it runs. It lasts 17 frames: twelve single-frame steps, the
        // last step held for 5, and one step that draws nothing. It resets failStep and clears
        // animating when done.
        switch (failStep) {
            case 0:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 20, 61);
                g.drawImage(d1Image, d1Pos[failStep][0], d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 1:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 21, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 21, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 2:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 23, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 42, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // A hold target of 1 advances on the next call, so these steps take one frame
                // each, like the steps without a counter.
                ++waitCounter;
                if (waitCounter == 1) {
                    ++failStep;
                    waitCounter = 0;
                }
                break;
            case 3:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 23, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 42, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++waitCounter;
                if (waitCounter == 1) {
                    ++failStep;
                    waitCounter = 0;
                }
                break;
            case 4:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 40, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 66, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 5:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 46, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 107, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 6:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 51, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 154, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 7:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 55, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 205, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 8:
                // This step draws no character frame, which leaves one blank frame in the
                // sequence.
                ++waitCounter;
                if (waitCounter == 1) {
                    ++failStep;
                    waitCounter = 0;
                }
                break;
            case 9:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 38, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 261, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 10:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 22, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 299, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 11:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 19, 61);
                g.drawImage(d1Image, d1Pos[failStep][0] - 322, d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++failStep;
                break;
            case 12:
                g.setClip(d1Pos[failStep][0], d1Pos[failStep][1], 20, 61);
                g.drawImage(d1Image, d1Pos[failStep][0], d1Pos[failStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++waitCounter;
                // The character returns to its first frame and stays there for 5 frames before the
                // round ends.
                if (waitCounter == 5) {
                    failStep = 0;
                    waitCounter = 0;
                    animating = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Twelve single-frame steps, all drawn by drawScrollingImage with 27-pixel frames, so the
     * source shift is spriteFrame * 28. Steps 3 and 4 share frame 3, and steps 5 to 7 also draw
     * the three banner1Image frames.
     */
    public void drawAnimation2(Graphics g) {
        switch (animStep) {
            case 0:
                spriteFrame = 0;
                // spriteFrame is set before each draw because drawScrollingImage reads it to pick
                // the frame.
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 1:
                spriteFrame = 1;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 2:
                spriteFrame = 2;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 3:
            case 4:
                spriteFrame = 3;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 5:
                spriteFrame = 4;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                // The banner frames are 27 by 18; this step shows the one 27 pixels into the
                // strip, the next step the one at 54, and step 7 the one at 0.
                g.setClip(banner1Coords[0][0], banner1Coords[0][1], 27, 18);
                g.drawImage(banner1Image, banner1Coords[0][0] - 27, banner1Coords[0][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                spriteFrame = 4;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                g.setClip(banner1Coords[1][0], banner1Coords[1][1], 27, 18);
                g.drawImage(banner1Image, banner1Coords[1][0] - 54, banner1Coords[1][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 7:
                spriteFrame = 4;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                g.setClip(banner1Coords[2][0], banner1Coords[2][1], 27, 18);
                g.drawImage(banner1Image, banner1Coords[2][0], banner1Coords[2][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                spriteFrame = 5;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 9:
                spriteFrame = 6;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 10:
                spriteFrame = 7;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                ++animStep;
                break;
            case 11:
                spriteFrame = 6;
                drawScrollingImage(g, d2Image, d2Pos[animStep][0], d2Pos[animStep][1], 27);
                animStep = 0;
                // Resets spriteFrame after the last draw so the next round's resting pose uses
                // frame 0.
                spriteFrame = 0;
                animating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Fourteen single-frame steps with 27-pixel frames, going through spriteFrame 0, 1, 1, 2, 3,
     * 4, 5, 5, 5, 5, 6, 2, 1, 0. While steps 5 to 10 run, drawClipped adds one banner2Image frame
     * per step.
     */
    public void drawAnimation3(Graphics g) {
        switch (animStep) {
            case 0:
                spriteFrame = 0;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                ++animStep;
                break;
            case 1:
            case 2:
                spriteFrame = 1;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                ++animStep;
                break;
            case 3:
            case 4:
                // Relies on steps 1 and 2 having left spriteFrame at 1, so steps 3 and 4 show
                // frames 2 and 3.
                spriteFrame++;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                ++animStep;
                break;
            case 5:
                spriteFrame = 4;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                // At step 5, animStep - 5 is 0, so both the banner row and drawClipped's frame
                // start at index 0.
                drawClipped(g, banner2Image, banner2Coords[animStep - 5][0], banner2Coords[animStep - 5][1], 10, 19);
                ++animStep;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                spriteFrame = 5;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                drawClipped(g, banner2Image, banner2Coords[animStep - 5][0], banner2Coords[animStep - 5][1], 10, 19);
                ++animStep;
                break;
            case 10:
                spriteFrame = 6;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                drawClipped(g, banner2Image, banner2Coords[animStep - 5][0], banner2Coords[animStep - 5][1], 10, 19);
                ++animStep;
                break;
            case 11:
                spriteFrame = 2;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                ++animStep;
                break;
            case 12:
                spriteFrame = 1;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                ++animStep;
                break;
            case 13:
                spriteFrame = 0;
                drawScrollingImage(g, d3Image, d3Pos[animStep][0], d3Pos[animStep][1], 27);
                animStep = 0;
                animating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Draws a character from d4Image over a second layer from maoImage1 or maoImage2, for 17
     * frames. Steps 5 to 7 choose their second layer by hitCount: every chart row with animation 4
     * has 8 notes, so hitCount 8 picks the clean-round variant and any lower count picks the
     * other.
     */
    public void drawAnimation4(Graphics g) {
        switch (animStep) {
            case 0:
                // With a hold target of 1, this counter advances the step on the first call, so
                // step 0 lasts one frame.
                ++animSubStep;
                g.setClip(51, 128, 6, 5);
                g.drawImage(maoImage1, 51, 86, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 20, 44);
                g.drawImage(d4Image, d4Pos[animStep][0], d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 1:
                g.setClip(51, 128, 6, 5);
                g.drawImage(maoImage1, 51, 86, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 20, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 21, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 2:
                g.setClip(41, 130, 13, 13);
                g.drawImage(maoImage1, 35, 96, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 20, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 42, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(41, 130, 20, 15);
                g.drawImage(maoImage1, 22, 101, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 34, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 62, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                ++animSubStep;
                g.setClip(38, 139, 24, 26);
                g.drawImage(maoImage1, -2, 118, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 40, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 97, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 5:
                ++animSubStep;
                // hitCount still holds the finished round's hits, because it is only reset when
                // the next round's notes are refreshed.
                if (8 == hitCount) {
                    g.setClip(35, 139, 24, 26);
                    g.drawImage(maoImage1, -5, 118, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                } else {
                    g.setClip(46, 90, 24, 26);
                    g.drawImage(maoImage1, 6, 69, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                }
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 52, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 136, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                if (animSubStep == 3) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 6:
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 40, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 97, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // In a missed round, paint only lets this animation run until animStep reaches 8,
                // so it draws this branch and then hands over to the failure animation.
                if (8 == hitCount) {
                    g.setClip(14, 142, 36, 47);
                    g.drawImage(maoImage1, -49, 142, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                } else {
                    g.setClip(0, 100, 46, 47);
                    g.drawImage(maoImage2, -63, 100, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                }
                ++animStep;
                break;
            case 7:
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 32, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 188, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                if (8 == hitCount) {
                    g.setClip(1, 170, 45, 47);
                    g.drawImage(maoImage1, -98, 170, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                } else {
                    g.setClip(0, 100, 19, 47);
                    g.drawImage(maoImage2, -109, 170, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                }
                ++animStep;
                break;
            case 8:
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 20, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 42, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 9:
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 20, 44);
                g.drawImage(d4Image, d4Pos[animStep][0] - 21, d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                ++animSubStep;
                g.setClip(d4Pos[animStep][0], d4Pos[animStep][1], 20, 44);
                g.drawImage(d4Image, d4Pos[animStep][0], d4Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                if (animSubStep == 5) {
                    // Resets animStep and clears animating after the final 5-frame hold.
                    animStep = 0;
                    animating = false;
                    animSubStep = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sixteen single-frame steps using 33-pixel frames, so the source shift is spriteFrame * 34;
     * for example, frame 6 is drawn 204 pixels left. Steps 7 to 10 hold frame 6 and add a small
     * h1Image overlay.
     */
    public void drawAnimation5(Graphics g) {
        switch (animStep) {
            case 0:
                spriteFrame = 0;
                // Each step sets its frame directly, and the last step resets spriteFrame to 0 for
                // the next round.
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 1:
                spriteFrame = 1;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 2:
                spriteFrame = 2;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 3:
                spriteFrame = 3;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 4:
                spriteFrame = 4;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 5:
                spriteFrame = 5;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 6:
                spriteFrame = 6;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 7:
                spriteFrame = 6;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                // With the image at 6 in a 12-wide box at 6, the box shows h1Image columns 0 to
                // 11; drawing it at -6 on alternate steps shows columns 12 to 23, so two overlay
                // frames take turns.
                g.setClip(6, 115, 12, 10);
                g.drawImage(h1Image, 6, 115, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                spriteFrame = 6;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                g.setClip(6, 115, 12, 10);
                g.drawImage(h1Image, -6, 115, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 9:
                spriteFrame = 6;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                g.setClip(6, 115, 12, 10);
                g.drawImage(h1Image, 6, 115, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                spriteFrame = 6;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                g.setClip(6, 115, 12, 10);
                g.drawImage(h1Image, -6, 115, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 11:
                spriteFrame = 7;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 12:
                spriteFrame = 8;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 13:
                spriteFrame = 9;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 14:
                spriteFrame = 10;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                ++animStep;
                break;
            case 15:
                spriteFrame = 11;
                drawScrollingImage(g, d5Image, d5Pos[animStep][0], d5Pos[animStep][1], 33);
                animStep = 0;
                spriteFrame = 0;
                animating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Twenty single-frame steps, each drawing a region of ganImage and a d6Image frame. The
     * ganImage clip grows and then moves right and down as the shift changes from step to step,
     * and the last step clears animating.
     */
    public void drawAnimation6(Graphics g) {
        switch (animStep) {
            case 0:
                // The ganImage box starts 5 by 11 and widens to 64 by 81 by step 5.
                g.setClip(52, 126, 5, 11);
                g.drawImage(ganImage, 52, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 21, 46);
                g.drawImage(d6Image, d6Pos[animStep][0], d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 1:
                g.setClip(52, 126, 16, 33);
                g.drawImage(ganImage, 46, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 21, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 21, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 2:
                g.setClip(52, 126, 28, 48);
                g.drawImage(ganImage, 31, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 21, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 42, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(52, 126, 42, 81);
                // A positive image x with a box at 52 shows ganImage columns from 49 onward; later
                // steps use negative x values to reach regions further right in the sheet.
                g.drawImage(ganImage, 3, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 29, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 62, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                g.setClip(52, 126, 52, 81);
                g.drawImage(ganImage, -39, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 31, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 91, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 5:
                g.setClip(52, 126, 64, 81);
                g.drawImage(ganImage, -92, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 31, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 91, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(52, 126, 64, 81);
                g.drawImage(ganImage, -157, 126, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 38, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 123, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 7:
                g.setClip(59, 136, 57, 81);
                g.drawImage(ganImage, -230, 136, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 38, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 123, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                g.setClip(59, 136, 57, 81);
                g.drawImage(ganImage, -305, 136, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 31, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 91, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 9:
                g.setClip(59, 136, 57, 81);
                g.drawImage(ganImage, -378, 138, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 38, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 123, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                g.setClip(59, 136, 57, 69);
                g.drawImage(ganImage, 61, 57, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 31, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 91, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 11:
                g.setClip(66, 144, 50, 69);
                g.drawImage(ganImage, -3, 63, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 31, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 91, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 12:
                g.setClip(66, 144, 50, 69);
                g.drawImage(ganImage, -72, 63, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 31, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 91, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 13:
                g.setClip(72, 148, 44, 69);
                g.drawImage(ganImage, -131, 67, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 20, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 161, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 14:
                g.setClip(77, 153, 39, 69);
                g.drawImage(ganImage, -188, 72, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 22, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 181, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 15:
                g.setClip(79, 155, 37, 69);
                g.drawImage(ganImage, -246, 74, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 23, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 203, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 16:
                g.setClip(84, 162, 32, 69);
                g.drawImage(ganImage, -298, 81, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 23, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 226, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 17:
                g.setClip(89, 168, 27, 69);
                g.drawImage(ganImage, -343, 87, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 23, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 226, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 18:
                g.setClip(98, 176, 18, 69);
                g.drawImage(ganImage, -380, 95, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 23, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 226, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 19:
                g.setClip(110, 185, 6, 69);
                g.drawImage(ganImage, -403, 104, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d6Pos[animStep][0], d6Pos[animStep][1], 23, 46);
                g.drawImage(d6Image, d6Pos[animStep][0] - 226, d6Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // The final step both draws and ends the animation, so the last frame appears
                // exactly once.
                animStep = 0;
                animating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Animation from d7Image whose steps are held for 5, 2, 1, 1, 2, 1, 2, 1, 2, 1, 2, 1, 1 and 2
     * frames, 24 in all. Steps 3 to 10 cycle through the frames at shifts 87, 123 and 159 with one
     * at 51.
     */
    public void drawAnimation7(Graphics g) {
        switch (animStep) {
            case 0:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 21, 49);
                g.drawImage(d7Image, d7Pos[animStep][0], d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // The first frame is held for 5 frames before the animation starts moving.
                ++animSubStep;
                if (animSubStep == 5) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 1:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 30, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 21, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 2:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 21, 49);
                // A shift of 216 jumps to a frame near the end of the strip, so this strip is not
                // read in order.
                g.drawImage(d7Image, d7Pos[animStep][0] - 216, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 3:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 87, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 4:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 87, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 5:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 123, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 6:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 159, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 7:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 51, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 8:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 87, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 9:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 123, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 10:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 36, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 159, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 11:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 21, 49);
                g.drawImage(d7Image, d7Pos[animStep][0], d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 12:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 21, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 195, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 13:
                g.setClip(d7Pos[animStep][0], d7Pos[animStep][1], 21, 49);
                g.drawImage(d7Image, d7Pos[animStep][0] - 216, d7Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    animStep = 0;
                    animSubStep = 0;
                    animating = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the d8Image strip backwards, from shift 201 down to 0, holding the first frame for 5
     * frames and the second for 2, for 14 frames in all. drawAnimation13 plays the same strip
     * forwards.
     */
    public void drawAnimation8(Graphics g) {
        switch (animStep) {
            case 0:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 21, 50);
                // The 201 shift shows the frame that drawAnimation13 ends on, so the two
                // animations meet at that frame.
                g.drawImage(d8Image, d8Pos[animStep][0] - 201, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 5) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 1:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 30, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 171, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 2) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 2:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 35, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 135, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 32, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 103, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animSubStep;
                if (animSubStep == 1) {
                    ++animStep;
                    animSubStep = 0;
                }
                break;
            case 4:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 26, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 77, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 5:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 30, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 46, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 24, 50);
                g.drawImage(d8Image, d8Pos[animStep][0] - 22, d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 7:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 21, 50);
                g.drawImage(d8Image, d8Pos[animStep][0], d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                g.setClip(d8Pos[animStep][0], d8Pos[animStep][1], 21, 50);
                g.drawImage(d8Image, d8Pos[animStep][0], d8Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // Steps 7 and 8 both show the frame at shift 0, so the rest pose lasts two frames
                // before the animation ends.
                animStep = 0;
                animating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Fifteen single-frame steps. A taiImage layer grows over steps 0 to 3 and stays fixed until
     * step 10, a handImage layer shows during steps 5 to 8, and the character comes from d9Image.
     * Steps 12 to 14 wind the character back through shifts 42, 21 and 0.
     */
    public void drawAnimation9(Graphics g) {
        switch (animStep) {
            case 0:
                g.setClip(48, 121, 11, 6);
                g.drawImage(taiImage, -167, 79, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 20, 50);
                g.drawImage(d9Image, d9Pos[animStep][0], d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 1:
                g.setClip(41, 126, 22, 13);
                g.drawImage(taiImage, -152, 91, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 21, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 21, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 2:
                g.setClip(27, 128, 37, 24);
                g.drawImage(taiImage, -128, 104, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 20, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 42, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 3:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 20, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 42, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 4:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 29, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 62, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 5:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // The hand box is 23 by 9 at every step, while the image offset picks the row and
                // column of the sheet that shows.
                g.setClip(38, 127, 23, 9);
                g.drawImage(handImage, 35, 127, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 35, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 91, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 6:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(28, 123, 23, 9);
                g.drawImage(handImage, 28, 123, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 34, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 126, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 7:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(21, 124, 23, 9);
                g.drawImage(handImage, 21, 101, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 34, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 126, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 8:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(19, 118, 23, 9);
                g.drawImage(handImage, 19, 95, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 30, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 161, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 9:
                g.setClip(2, 130, 68, 48);
                g.drawImage(taiImage, -85, 130, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 24, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 191, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 10:
                g.setClip(0, 161, 87, 48);
                g.drawImage(taiImage, 0, 161, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 24, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 216, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 11:
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 24, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 241, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 12:
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 20, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 42, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 13:
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 21, 50);
                g.drawImage(d9Image, d9Pos[animStep][0] - 21, d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++animStep;
                break;
            case 14:
                g.setClip(d9Pos[animStep][0], d9Pos[animStep][1], 20, 50);
                g.drawImage(d9Image, d9Pos[animStep][0], d9Pos[animStep][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                animStep = 0;
                animating = false;
                break;
            default:
                break;
        }
    }

    /**
     * Shows a width-by-height box of blockImage at x, y. Drawing the image offset pixels left and
     * 179 - height pixels up puts columns offset to offset + width - 1 and rows 179 - height to
     * 178 in the box. For example, (57, 120, 3, 8, 8) shows columns 8 to 10 and rows 171 to 178.
     */
    public void drawPartialImage(Graphics g, int x, int y, int width, int height, int offset) {
        g.setClip(x, y, width, height);
        g.drawImage(blockImage, x - offset, y - (179 - height), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Frames in a strip sit side by side with a 1-pixel gap, each 48 pixels tall, so frame n
     * starts at n * (width + 1). With width 27 and spriteFrame 2, the image is drawn 56 pixels
     * left and the box shows columns 56 to 82.
     */
    public void drawScrollingImage(Graphics g, Image image, int x, int y, int width) {
        g.setClip(x, y, width, 48);
        // The position depends on the field spriteFrame, so callers set it before each call.
        g.drawImage(image, x - spriteFrame * (width + 1), y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Draws the next frame of animation 1 to 13. Only these methods clear animating, so a chart
     * must only use these numbers; a number that reaches the default branch draws nothing and
     * never ends the round.
     */
    public void drawAnimation(Graphics g, int animation) {
        switch (animation) {
            case 1:
                drawAnimation1(g);
                // Vibrates at level 100 for 200 ms on every frame the failure animation is drawn,
                // but only when the vibration option was confirmed on.
                if (vibrationEnabled) {
                    DeviceControl.startVibra(100, 200L);
                }
                break;
            case 2:
                drawAnimation2(g);
                break;
            case 3:
                drawAnimation3(g);
                break;
            case 4:
                drawAnimation4(g);
                break;
            case 5:
                drawAnimation5(g);
                break;
            case 6:
                drawAnimation6(g);
                break;
            case 7:
                drawAnimation7(g);
                break;
            case 8:
                drawAnimation8(g);
                break;
            case 9:
                drawAnimation9(g);
                break;
            case 10:
                drawAnimation10(g);
                break;
            case 11:
                drawAnimation11(g);
                break;
            case 12:
                drawAnimation12(g);
                break;
            case 13:
                drawAnimation13(g);
                break;
            // Animation numbers outside 1 to 13 fall through here and draw nothing.
            default:
                break;
        }
    }

    /**
     * Plays the good hit effect with the same layout as drawCoolEffect, but uses goodImage and
     * holds the last frame: steps 3 to 5 share one case. Step 6 clears goodStep and goodState, so
     * there are six drawn frames and one closing frame.
     */
    public void drawGoodEffect(Graphics g) {
        switch (goodStep) {
            case 0:
                g.setClip(135 + effectX, 152, 26, 30);
                g.drawImage(starImageTwo, 135 + effectX, 152, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(131, 127 - effectY, 31, 8);
                g.drawImage(goodImage, 131, 122 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++goodStep;
                break;
            case 1:
                g.setClip(128 + effectX, 147, 36, 30);
                g.drawImage(starImageTwo, (128 + effectX) - 26, 147, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(127, 120 - effectY, 39, 13);
                g.drawImage(goodImage, 56, 120 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121 - effectY, 37, 11);
                g.drawImage(goodImage, 96, 119 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++goodStep;
                break;
            case 2:
                g.setClip(127 + effectX, 145, 37, 30);
                g.drawImage(starImageTwo, (127 + effectX) - 62, 145, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(127, 120 - effectY, 39, 13);
                g.drawImage(goodImage, 56, 120 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121 - effectY, 37, 11);
                g.drawImage(goodImage, 96, 119 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++goodStep;
                break;
            // Three steps share this case, so the final frame stays on screen for three paint
            // calls.
            case 3:
            case 4:
            case 5:
                g.setClip(127 + effectX, 147, 36, 30);
                g.drawImage(starImageTwo, (127 + effectX) - 99, 147, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(127, 120 - effectY, 39, 13);
                g.drawImage(goodImage, 56, 120 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121 - effectY, 37, 11);
                g.drawImage(goodImage, 96, 119 - effectY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++goodStep;
                break;
            case 6:
                // Nothing is drawn here; clearing goodState stops paint from calling the effect
                // again.
                goodStep = 0;
                goodState = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Fills the whole canvas white so nothing from the previous frame shows through the
     * transparent parts of the images drawn after it.
     */
    public void clearScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Draws the play-field backdrop and advances its animated layers one frame per call: a
     * two-state toggle, a 3-step left loop, an 8-step right loop and a 3-step centre loop. Each
     * loop wraps to 0 on its own, so their phases drift against each other. It also draws the
     * overlay: shuImage, the lives in the challenge, and the combo count.
     */
    public void drawBackground(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(sunImage, 7, 4, Graphics.TOP | Graphics.LEFT);
        // Alternating between two source offsets every call gives a two-frame flicker for the hill
        // and path strips.
        if (!backgroundToggle) {
            g.setClip(0, 127, 46, 46);
            g.drawImage(hillImage, 0, 127, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());

            g.setClip(-4, 129, 139, 76);
            g.drawImage(lu01Image, -4, 129, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());

            backgroundToggle = true;
        } else {
            g.setClip(0, 127, 46, 46);
            g.drawImage(hillImage, -46, 127, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());

            g.setClip(-4, 129, 139, 85);
            g.drawImage(lu01Image, -4, 53, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());

            backgroundToggle = false;
        }
        // The left layer cycles through three starImage regions and wraps to 0 after step 2.
        switch (leftAnimFrame) {
            case 0:
                g.setClip(0, 74, 45, 56);
                g.drawImage(starImage, -1, 74, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++leftAnimFrame;
                break;
            case 1:
                g.setClip(0, 77, 45, 56);
                g.drawImage(starImage, -45, 77, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++leftAnimFrame;
                break;
            case 2:
                g.setClip(4, 76, 36, 56);
                g.drawImage(starImage, -86, 76, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                leftAnimFrame = 0;
                break;
            default:
                break;
        }
        // The right layer cycles through eight steps of cloud, coolSmallImage, tree and x01Image
        // regions. Each step draws only some of these, so a layer drawn on one step is absent on
        // the next.
        switch (rightAnimFrame) {
            case 0:
                g.setClip(76, 126, 48, 32);
                g.drawImage(cloudImage, -29, 89, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(38, 113, 8, 23);
                g.drawImage(coolSmallImage, -15, 113, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(34, 108, 9, 13);
                g.drawImage(tree01Image, -24, 52, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 1:
                g.setClip(32, 116, 10, 23);
                g.drawImage(coolSmallImage, -11, 116, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(16, 85, 24, 28);
                g.drawImage(tree01Image, -15, 45, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(97, 114, 104, 69);
                g.drawImage(cloudImage, 97, 114, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 2:
                g.setClip(20, 121, 18, 23);
                g.drawImage(coolSmallImage, -5, 121, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(0, 30, 28, 68);
                g.drawImage(tree01Image, 0, 30, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 3:
                g.setClip(0, 132, 25, 23);
                g.drawImage(coolSmallImage, 0, 132, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 4:
                g.setClip(61, 134, 5, 10);
                g.drawImage(x01Image, 61, 134, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 5:
                g.setClip(71, 152, 11, 15);
                g.drawImage(x01Image, 66, 152, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 6:
                g.setClip(66, 127, 22, 15);
                g.drawImage(cloudImage, -88, 73, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(82, 169, 17, 28);
                g.drawImage(x01Image, 66, 169, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++rightAnimFrame;
                break;
            case 7:
                g.setClip(71, 120, 48, 32);
                g.drawImage(cloudImage, -34, 83, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(43, 116, 5, 8);
                g.drawImage(tree01Image, -31, 56, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // Step 7 wraps the right layer back to 0.
                rightAnimFrame = 0;
                break;
            default:
                break;
        }
        // The centre layer draws four blockImage boxes per frame through drawPartialImage, and
        // they grow in size across the three steps.
        switch (centerAnimFrame) {
            case 0:
                drawPartialImage(g, 57, 120, 3, 8, 8);
                drawPartialImage(g, 59, 103, 7, 25, 20);
                drawPartialImage(g, 66, 85, 14, 55, 47);
                drawPartialImage(g, 80, 45, 26, 110, 101);
                ++centerAnimFrame;
                break;
            case 1:
                drawPartialImage(g, 57, 115, 4, 13, 11);
                drawPartialImage(g, 59, 96, 9, 34, 27);
                drawPartialImage(g, 68, 74, 18, 68, 61);
                drawPartialImage(g, 88, 30, 37, 146, 130);
                ++centerAnimFrame;
                break;
            case 2:
                drawPartialImage(g, 59, 110, 5, 19, 15);
                drawPartialImage(g, 62, 93, 11, 45, 36);
                drawPartialImage(g, 74, 65, 21, 85, 79);
                drawPartialImage(g, 106, 8, 46, 179, 166);
                centerAnimFrame = 0;
                break;
            default:
                break;
        }
        // shuImage is drawn after the animated layers so it sits on top of them.
        g.drawImage(shuImage, 116, 0, Graphics.TOP | Graphics.LEFT);
        // Lives are only shown in challenge mode
        if (currentLevel == 4) {
            g.drawImage(lifeImage, 64, 27, Graphics.TOP | Graphics.LEFT);
            g.drawImage(lifeImage, 78, 27, Graphics.TOP | Graphics.LEFT);
            g.drawImage(lifeImage, 91, 27, Graphics.TOP | Graphics.LEFT);
            // Covers one life per lost life, from the left, 14 pixels apart. With livesLeft 1, two
            // lost-life images cover the first two at x 64 and 78.
            for (int i = 0; i < 3 - livesLeft; i++) {
                g.drawImage(lifeLostImage, 64 + i * 14, 27, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The combo count is only shown from the second clean round in a row, when bonusCount
        // first becomes 1.
        if (bonusCount > 0) {
            g.drawImage(comboImage, 18, 25, Graphics.TOP | Graphics.LEFT);
            g.setColor(147, 0, 2);
            // The number is drawn twice, 1 pixel apart, to make it look bold.
            g.drawString("" + bonusCount, 46, 26, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + bonusCount, 46 + 1, 26, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Resets the per-level game state
    public void resetRound() {
        // roundCount starts at -1 so that paint's first round-start increment selects chart row 0.
        roundCount = -1;
        score = 0;
        goodCount = 0;
        coolCount = 0;
        perfectCount = 0;
        noteActive = false;
        keyPressedValue = -1;
        hitCount = 0;
        roundStep = 0;
        coolPoints = 0;
        activeNote = 0;
        hitAtEnd = false;
        needsRefresh = false;
        notesFalling = false;
        roundEnded = false;
        lastHitIndex = -1;
        stackOffset = 0;
        hitFlag = 0;
        subState = 0;
        perfectFlag = 0;
        // Clearing animating makes the first level frame start a round at once.
        animating = false;
        // Lives are reset for every mode, but only the challenge takes any away.
        livesLeft = 3;
        laneX = 117;
        fallY = -27;
        scrollOffset = 0;
        scoreX = 86;
        scoreY = 9;
        roundsCompleted = 0;
        progress = 0;
        bonusCount = 0;
        comboCount = 0;
    }

    /**
     * Creates the player from the bundled MIDI resource. On failure it prints the stack trace and
     * leaves midiPlayer null; paint checks for null, and the calls in startMusic and the options
     * screen sit inside catch blocks.
     */
    public void createMidiPlayer() {
        try {
            // The player is created here but only started later, by startMusic, on level frames.
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music/3.mid"), "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Draws the grade for the finished level and unlocks the next level on a good grade
    public void drawGrade(Graphics g, int level, int value) {
        // Grades a finished level from its score. Each level has its own S and A thresholds, while
        // B, C and D use 12000 and 8000 for all three levels. For example, 13000 in level 1 is a
        // B: no unlock, and the score screen returns to level select. It runs on every frame of
        // the score screen, which is harmless because it only draws and raises values.
        returnState = stateLevelSelect;
        switch (level) {
            case 1:
                if (value >= 28000) {
                    // Math.max keeps a replay of an earlier level from lowering an unlock that a
                    // later level already earned. Level n unlocks level-select index n, the next
                    // entry in the list.
                    maxUnlocked = Math.max(maxUnlocked, 1);
                    g.drawImage(gradeSImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 15000) {
                    maxUnlocked = Math.max(maxUnlocked, 1);
                    g.drawImage(gradeAImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 12000) {
                    g.drawImage(gradeBImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 8000) {
                    g.drawImage(gradeCImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(gradeDImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                    // A D sends the score screen to game over instead of level select.
                    returnState = stateGameOver;
                }
                break;
            case 2:
                if (value >= 26000) {
                    maxUnlocked = Math.max(maxUnlocked, 2);
                    g.drawImage(gradeSImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 15000) {
                    maxUnlocked = Math.max(maxUnlocked, 2);
                    g.drawImage(gradeAImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 12000) {
                    g.drawImage(gradeBImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 8000) {
                    g.drawImage(gradeCImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(gradeDImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                    returnState = stateGameOver;
                }
                break;
            case 3:
                if (value >= 30000) {
                    maxUnlocked = Math.max(maxUnlocked, 3);
                    g.drawImage(gradeSImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 17000) {
                    maxUnlocked = Math.max(maxUnlocked, 3);
                    g.drawImage(gradeAImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 12000) {
                    g.drawImage(gradeBImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else if (value >= 8000) {
                    g.drawImage(gradeCImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(gradeDImage, 53, 144, Graphics.TOP | Graphics.LEFT);
                    returnState = stateGameOver;
                }
                break;
            default:
                break;
        }
    }

    // Key codes: -6 left soft key, -7 right soft key, -1 up, -2 down, -3 left, -4 right
    protected void keyPressed(int keyCode) {
        // Maps each key to a change of fields for the current gameState; paint draws the result on
        // the next frame. Keys in states without a case here are ignored.
        switch (gameState) {
            case stateSplash:
                // Key -6 skips the splash to the second splash state. splashTimer is not reset, so
                // that state only completes the remaining count to 10.
                if (keyCode == -6) {
                    gameState = stateSplashTwo;
                }
                break;
            case stateSplashTwo:
                if (keyCode == -6) {
                    gameState = stateLoad;
                }
                break;
            case stateMainMenu:
                // -6 opens the sub-screen for menuIndex, and the up and down keys move the
                // selection with wraparound over rows 0 to 5.
                switch (keyCode) {
                    case -6:
                        gameState = stateMenuScreen;
                        break;
                    case -2:
                        // A flag of 1 moves forward (down); moveMenuCursor treats only 0 and 3 as
                        // backward.
                        moveMenuCursor(0, 5, 1);
                        break;
                    case -1:
                        moveMenuCursor(0, 5, 0);
                        break;
                    default:
                        break;
                }
                break;
            case stateMenuScreen:
                // The sub-screen chosen by menuIndex decides how keys are handled. Row 0 has no
                // case, because paint switches it to level select before any key arrives.
                switch (menuIndex) {
                    case 1:
                        if ((keyCode == -7) || (keyCode == -6)) {
                            gameState = stateMainMenu;
                        }
                        break;
                    case 2:
                        if ((keyCode == -7) || (keyCode == -6)) {
                            gameState = stateMainMenu;
                        }
                        break;
                    case 3:
                        switch (keyCode) {
                            case -7:
                                gameState = stateMainMenu;
                                break;
                            case -6:
                                // Confirming copies the pending choices into the applied flags.
                                // Stopping the player when sound is turned off takes effect at
                                // once; the exception from a null player is dropped.
                                soundEnabled = soundOn;
                                vibrationEnabled = vibrateOn;
                                if (!soundEnabled) {
                                    try {
                                        midiPlayer.stop();
                                    } catch (Exception e) {
                                    }
                                }
                                gameState = stateMainMenu;
                                break;
                            case -4:
                                // Left and right both toggle the row under the cursor, since each
                                // row has only two values.
                                if (optionCursor == 0) soundOn = !soundOn;
                                else vibrateOn = !vibrateOn;
                                break;
                            case -3:
                                if (optionCursor == 0) soundOn = !soundOn;
                                else vibrateOn = !vibrateOn;
                                break;
                            case -2:
                                // The two option rows wrap: down from row 1 goes to row 0, and up
                                // from row 0 goes to row 1.
                                optionCursor++;
                                if (optionCursor > 1) optionCursor = 0;
                                break;
                            case -1:
                                optionCursor--;
                                if (optionCursor < 0) optionCursor = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        if ((keyCode == -7) || (keyCode == -6)) {
                            gameState = stateMainMenu;
                        }
                        break;
                    case 5:
                        switch (keyCode) {
                            case -7:
                                gameState = stateMainMenu;
                                break;
                            case -6:
                                if (quitYes) {
                                    // notifyDestroyed ends the MIDlet without going through
                                    // destroyApp. Best scores are already saved whenever they were
                                    // beaten.
                                    midlet.notifyDestroyed();
                                } else {
                                    // Choosing No restores the default so the quit screen opens on
                                    // Yes next time.
                                    quitYes = true;
                                    gameState = stateMainMenu;
                                }
                                break;
                            case -4:
                                quitYes = false;
                                break;
                            case -3:
                                quitYes = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case stateLevel1:
            case stateLevel2:
            case stateLevel3:
            case stateChallenge:
                // A digit is only stored while a note is in the hit zone and that note is not the
                // one just hit. A press before a note arrives is dropped, and a second press for a
                // note already hit is ignored.
                if (noteActive) {
                    if (activeNote != lastHitIndex) {
                        // KEY_NUM0 through KEY_NUM9 are consecutive codes, so the digit keys map
                        // to 0 to 9. Any other key while a note is active stores a value outside
                        // that range, which replaces any pending digit.
                        keyPressedValue = keyCode - KEY_NUM0;
                    }
                }
                switch (keyCode) {
                    // -6 pauses at any point of a round; all level fields stay as they are, so
                    // Continue resumes exactly where play stopped.
                    case -6:
                        pauseSelection = 0;
                        gameState = statePause;
                        break;
                    default:
                        break;
                }
                break;
            case stateScore:
                if (keyCode == -6) {
                    // Levels 1 to 3 follow the route chosen by drawGrade; the challenge has no
                    // grade and always goes to game over.
                    if (currentLevel != 4) {
                        gameState = returnState;
                    } else {
                        gameState = stateGameOver;
                    }
                }
                break;
            case stateLevelSelect:
                // -6 starts the selected level through stateStartLevel, and -7 returns to the main
                // menu.
                switch (keyCode) {
                    case -7:
                        gameState = stateMainMenu;
                        break;
                    case -6:
                        gameState = stateStartLevel;
                        break;
                    case -2:
                        // The cursor is limited to indices 0 to maxUnlocked. With maxUnlocked 0 it
                        // stays at 0, because both directions wrap back to index 0.
                        moveCursor(0, maxUnlocked, 1);
                        break;
                    case -1:
                        moveCursor(0, maxUnlocked, 0);
                        break;
                    default:
                        break;
                }
                break;
            case statePause:
                switch (keyCode) {
                    case -7:
                        // -7 resumes the mode stored in currentLevel without a confirmation.
                        if (currentLevel == 1) {
                            gameState = stateLevel1;
                        }
                        if (currentLevel == 2) {
                            gameState = stateLevel2;
                        }
                        if (currentLevel == 3) {
                            gameState = stateLevel3;
                        }
                        if (currentLevel == 4) {
                            gameState = stateChallenge;
                        }
                        break;
                    case -6:
                        // -6 either resumes the level or leaves for the main menu. Leaving does
                        // not reset the level fields; setLevel resets them when a level is started
                        // next.
                        if (pauseSelection == 0) {
                            if (currentLevel == 1) {
                                gameState = stateLevel1;
                            }
                            if (currentLevel == 2) {
                                gameState = stateLevel2;
                            }
                            if (currentLevel == 3) {
                                gameState = stateLevel3;
                            }
                            if (currentLevel == 4) {
                                gameState = stateChallenge;
                            }
                        } else {
                            gameState = stateMainMenu;
                        }
                        break;
                    case -2:
                    case -1:
                        // Up and down both toggle between the two pause entries.
                        if (pauseSelection == 0) pauseSelection = 1;
                        else pauseSelection = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves menuIndex one step between first and last, wrapping around. A flag of 0 or 3 moves
     * back, and any other flag moves forward. For example, going back from 0 with last 5 gives 5.
     */
    void moveMenuCursor(int first, int last, int flag) {
        // Each branch returns at once, so only one move happens per call.
        if (flag == 0 || flag == 3) {
            if (menuIndex > first) {
                menuIndex--;
                return;
            } else {
                menuIndex = last;
                return;
            }
        }
        // Forward from last wraps to first, so 5 followed by down gives 0.
        if (menuIndex < last) {
            menuIndex++;
            return;
        } else {
            menuIndex = first;
            return;
        }
    }

    /**
     * Moves menuCursor one step between first and last, wrapping around like moveMenuCursor. Here
     * the backward branch is taken when flag is 0 or when flag equals maxUnlocked; otherwise the
     * cursor moves forward. For example, with last 2, forward from 2 gives 0.
     */
    void moveCursor(int first, int last, int flag) {
        // The comparison with maxUnlocked reads the field directly, so the result depends on the
        // current unlock level as well as on the flag.
        if (flag == 0 || flag == maxUnlocked) {
            if (menuCursor > first) {
                menuCursor--;
                return;
            } else {
                menuCursor = last;
                return;
            }
        }
        if (menuCursor < last) {
            menuCursor++;
            return;
        } else {
            menuCursor = first;
            return;
        }
    }

    /**
     * Shows the miss label for five frames after a blank first frame. It uses the same two clipped
     * regions as the good and cool labels, but at a fixed y of 120 with no effectY lift, and
     * clears missState on its last step.
     */
    public void drawMissAnimation(Graphics g) {
        switch (missAnimStep) {
            case 0:
                // Step 0 draws nothing, so the label appears one frame after the miss is detected.
                ++missAnimStep;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                g.setClip(127, 120, 39, 13);
                // Two clipped draws of the same image show two regions side by side, as in the hit
                // effects.
                g.drawImage(missImage, 56, 120, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121, 37, 11);
                g.drawImage(missImage, 96, 119, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                ++missAnimStep;
                break;
            case 5:
                g.setClip(127, 120, 39, 13);
                g.drawImage(missImage, 56, 120, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setClip(128, 121, 37, 11);
                g.drawImage(missImage, 96, 119, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                // Clearing missState stops paint from calling this until drawNotes detects another
                // miss.
                missAnimStep = 0;
                missState = 0;
                break;
            default:
                break;
        }
    }

    // Primary game loop for drawing to the screen
    protected void paint(Graphics g) {
        // Stores g so that drawMenuScreen, which is called from inside this method, can draw with
        // it.
        currentGraphics = g;
        switch (gameState) {
            case stateSplash:
                // The splash counts 10 paint calls and then goes straight to loading.
                splashTimer++;
                g.drawImage(splashLogo, 88, 88, Graphics.TOP | Graphics.HCENTER);
                if (splashTimer == 10) {
                    gameState = stateLoad;
                    splashTimer = 0;
                }
                break;
            case stateSplashTwo:
                // The second splash draws nothing new; it only waits out the rest of the 10-call
                // count.
                splashTimer++;
                if (splashTimer == 10) {
                    gameState = stateLoad;
                    splashTimer = 0;
                }
                break;
            // Assets are loaded over several frames while a progress bar is shown
            case stateLoad:
                // The splash logo is released before the first batch of images loads, and the
                // collector is asked to run so the memory can be reused.
                splashLogo = null;
                System.gc();
                g.drawImage(splashBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                try {
                    // Each loading state loads one group of images inside its own try, so a
                    // failure only affects the rest of that group; images that fail to load stay
                    // null.
                    d3Image = Image.createImage("/image/d3.png");
                    d1Image = Image.createImage("/image/d1.png");
                } catch (Exception e) {
                }
                // The bar fill goes 0, 20, 40, 60 and 79 over the five loading frames; 79 fills
                // the inside of the 80-wide outline.
                drawLoadBar(g, 0);
                // gameState++ depends on the loading states being consecutive numbers. After
                // stateLoadAssetsD (114) it gives stateMainMenu (115).
                gameState++;
                break;
            case stateLoadAssetsA:
                g.drawImage(splashBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                try {
                    gradeCImage = Image.createImage("/image/ccc.01.png");
                    d4Image = Image.createImage("/image/d4.png");
                    d5Image = Image.createImage("/image/d5.png");
                    d6Image = Image.createImage("/image/d6.png");
                    d7Image = Image.createImage("/image/d7.png");
                    d8Image = Image.createImage("/image/d8.png");
                    goodImage = Image.createImage("/image/good.png");
                    maoImage1 = Image.createImage("/image/mao1.png");
                    w02Image = Image.createImage("/image/w02.png");
                    backgroundImage = Image.createImage("/image/back01.png");
                    gradeAImage = Image.createImage("/image/aaa.01.png");
                    starImageTwo = Image.createImage("/image/star03.png");
                } catch (Exception e) {
                }
                drawLoadBar(g, 20);
                gameState++;
                break;
            case stateLoadAssetsB:
                g.drawImage(splashBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                try {
                    d2Image = Image.createImage("/image/d2.png");
                    d9Image = Image.createImage("/image/d9.png");
                    d10Image = Image.createImage("/image/d10.png");
                    d11Image = Image.createImage("/image/d11.png");
                    d12Image = Image.createImage("/image/d12.png");
                    banner1Image = Image.createImage("/image/ban1.png");
                    missImage = Image.createImage("/image/miss.png");
                    maoImage2 = Image.createImage("/image/mao2.png");
                    gameBackground = Image.createImage("/image/g1.png");
                    w01Image = Image.createImage("/image/w01.png");
                } catch (Exception e) {
                }
                drawLoadBar(g, 40);
                gameState++;
                break;
            case stateLoadAssetsC:
                g.drawImage(splashBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                try {
                    banner2Image = Image.createImage("/image/ban2.png");
                    shuImageTwo = Image.createImage("/image/shu.png");
                    h1Image = Image.createImage("/image/h1.png");
                    ganImage = Image.createImage("/image/gan.png");
                    fenGroundImage = Image.createImage("/image/fenground.png");
                    coolImage = Image.createImage("/image/cool.png");
                    gradeDImage = Image.createImage("/image/ddd.01.png");
                    comboImage = Image.createImage("/image/combo.png");
                    buttonImage = Image.createImage("/image/an1.png");
                } catch (Exception e) {
                }
                drawLoadBar(g, 60);
                gameState++;
                break;
            case stateLoadAssetsD:
                g.drawImage(splashBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // In the last loading state the bar is drawn before the loads, so it shows full
                // while the last images are read.
                drawLoadBar(g, 79);
                try {
                    taiImage = Image.createImage("/image/tai.png");
                    handImage = Image.createImage("/image/h01.png");
                    cloudImage = Image.createImage("/image/c1.png");
                    numberStrip = Image.createImage("/image/fen.png");
                    perfectImage = Image.createImage("/image/perfect.png");
                    gradeSImage = Image.createImage("/image/sss.01.png");
                    gameOverImage = Image.createImage("/image/gameover.png");
                } catch (Exception e) {
                }
                // Moves on to the main menu, now that every image the menus and levels use has
                // been attempted.
                gameState++;
                break;
            case stateMainMenu:
                // The loading background is no longer needed once the menu shows, so it is
                // released; setting null again on later frames has no effect.
                splashBackground = null;
                System.gc();
                clearScreen(g);
                g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Draws all six labels. The selected one gets the highlighted half of buttonImage
                // and a w01Image label; the others get the other half of buttonImage and a
                // w02Image label.
                for (int i = 0; i < 6; ++i) {
                    if (i == menuIndex) {
                        g.setClip(menuPos[i][0] - 10, menuPos[i][1] - 1, 69, 15);
                        // The highlighted button is the top part of buttonImage, shown in a
                        // 15-pixel-tall box.
                        g.drawImage(buttonImage, menuPos[i][0] - 10, menuPos[i][1] - 1, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, getWidth(), getHeight());

                        g.setClip(menuPos[i][0], menuPos[i][1], 49, 13);
                        // w01Image holds the six highlighted labels 13 pixels apart, so label i is
                        // drawn i * 13 pixels up to bring its row into the 13-pixel box.
                        g.drawImage(w01Image, menuPos[i][0], menuPos[i][1] - i * 13, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, getWidth(), getHeight());
                    } else {
                        g.setClip(menuPos[i][0] - 10, menuPos[i][1] - 2, 69, 16);
                        // Drawing buttonImage 17 pixels up shows its lower part, which holds the
                        // unhighlighted button.
                        g.drawImage(buttonImage, menuPos[i][0] - 10, menuPos[i][1] - 17, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, getWidth(), getHeight());

                        // w02Image holds the unhighlighted labels 14 pixels apart, so the offset
                        // is i * 14.
                        drawMenuLabel(g, menuPos[i][0], menuPos[i][1], i * 14);
                    }
                }
                break;
            case stateMenuScreen:
                // Keeps roundCount at -1 while the menu sub-screens are open.
                drawMenuScreen();
                roundCount = -1;
                break;
            case stateLevel1:
                // Starts the music whenever the player is not in the STARTED state, so it restarts
                // after it stops or ends; startMusic also checks the sound option.
                if (midiPlayer != null && midiPlayer.getState() != Player.STARTED) {
                    startMusic(0);
                }
                // Levels clear and redraw the whole background every frame before anything else is
                // drawn on top.
                clearScreen(g);
                drawBackground(g);
                // noteActive and activeNote come from the previous frame's drawNotes call, because
                // drawNotes runs later in this frame. A match scores the note, consumes the key
                // and blocks further digits for it.
                if (noteActive) {
                    if (noteKeys[activeNote] == keyPressedValue) {
                        hitCount++;
                        keyPressedValue = -1;
                        lastHitIndex = activeNote;
                        hitNotes[activeNote] = true;
                        hitFlag = 1;
                        // Inner-zone hits add 2 to coolPoints, which the perfect check at round
                        // end compares with the hit count.
                        if (hitQuality == 2) {
                            coolPoints += 2;
                        }
                    }
                }
                // End-of-round handling runs on every frame of the closing animation; hitAtEnd
                // makes sure the score is only added on the first of them.
                if (roundEnded) {
                    // A clean round means the hit count equals the row's note count; for example,
                    // a row {7, 5} needs 5 hits.
                    if (chartLevel1[roundCount][1] == hitCount) {
                        if (!hitAtEnd) {
                            // Every hit was an inner one when coolPoints is twice hitCount. For 5
                            // notes all hit in the inner band, 10 == 5 * 2, which gives 100 points
                            // and the perfect effect; otherwise the round gives 50.
                            if (coolPoints == (hitCount * 2)) {
                                perfectFlag = 1;
                                score += 100;
                            } else {
                                score += 50;
                            }
                            hitAtEnd = true;
                            comboCount++;
                            // Bonus points start on the second clean round in a row. On the third,
                            // comboCount is 3 and bonusCount is 2, which adds 200 on top of the
                            // round's points.
                            if (comboCount >= 2) {
                                bonusCount++;
                                score += (bonusCount * 100);
                            }
                        }
                        drawAnimation(g, chartLevel1[roundCount][0]);
                    } else {
                        // Any miss resets the combo, and the reset repeats harmlessly on every
                        // frame of the closing animation.
                        comboCount = 0;
                        bonusCount = 0;
                        // A missed round first plays the row's own animation up to step 8, then
                        // the failure animation. Pinning animStep at 8 keeps this branch choosing
                        // the failure animation on every frame until it clears animating.
                        if (animStep < 8) {
                            drawAnimation(g, chartLevel1[roundCount][0]);
                        } else {
                            drawAnimation(g, 1);
                            animStep = 8;
                        }
                    }
                }
                // Starts the next round as soon as the previous animation has finished, including
                // on the first frame after resetRound.
                if (!animating) {
                    roundCount++;
                    progress += 2;
                    // After the last row, play wraps to row 0 and counts a completed pass. In
                    // level 1, the start after row 12 gives roundCount 13, which is above 12, so
                    // it becomes 0 and roundsCompleted becomes 1.
                    if (roundCount > maxRounds) {
                        roundCount = 0;
                        roundsCompleted++;
                    }
                    // Every counter the animations read is reset here, so each row's animation
                    // starts at its first step.
                    animating = true;
                    roundEnded = false;
                    animStep = 0;
                    animSubStep = 0;
                    spriteFrame = 0;
                    hitAtEnd = false;
                }
                if (animating) {
                    if (!roundEnded) {
                        // A row with 0 notes plays its animation at once and has no notes or
                        // scoring. A row with notes shows the resting pose and asks for its notes
                        // once.
                        if (chartLevel1[roundCount][1] == 0) {
                            notesFalling = false;
                            drawAnimation(g, chartLevel1[roundCount][0]);
                        } else {
                            // Resting pose while notes fall: frame 0 of d2Image, since spriteFrame
                            // was reset at the round start.
                            drawScrollingImage(g, d2Image, d2Pos[0][0], d2Pos[0][1], 27);
                            if (!notesFalling) {
                                needsRefresh = true;
                            }
                        }
                    }
                }
                // Rebuilds the note data for the new round: all 15 slots are emptied, new gaps and
                // keys are drawn, the column is put back above the screen, and the hit state is
                // cleared.
                if (needsRefresh) {
                    for (int i = 0; i < 15; i++) {
                        noteKeys[i] = -1;
                        hitNotes[i] = false;
                        missedNotes[i] = false;
                    }
                    // Gaps are refilled for all 15 slots, but shuffleNotes only gives keys to the
                    // first count slots, so the rest stay -1 and drawNotes skips them.
                    resetNoteValues();
                    shuffleNotes(chartLevel1[roundCount][1]);
                    notesFalling = true;
                    scrollOffset = 0;
                    fallY = -27;
                    needsRefresh = false;
                    hitCount = 0;
                    keyPressedValue = -1;
                    noteActive = false;
                    coolPoints = 0;
                }
                // Moves and draws the notes, updates the hit-zone state, and sets roundEnded when
                // the last note has passed.
                if (notesFalling) {
                    drawNotes(g, chartLevel1[roundCount][1]);
                }
                // hitQuality here is the value drawNotes set earlier in this frame. A good hit is
                // worth 5 points and starts the good effect.
                if (hitFlag == 1 && hitQuality == 1) {
                    goodStep = 0;
                    hitFlag = 0;
                    goodCount++;
                    score += 5;
                    goodState = 4;
                }
                // Starting the good effect cancels the miss and cool effects and lifts the label
                // by 50 pixels.
                if (goodState == 4) {
                    missState = 0;
                    coolState = 0;
                    effectY = 50;
                    drawGoodEffect(g);
                }
                // A cool hit is worth 20 points and starts the cool effect, which is lifted by 100
                // pixels instead of 50.
                if (hitFlag == 1 && hitQuality == 2) {
                    coolStep = 0;
                    hitFlag = 0;
                    coolCount++;
                    score += 20;
                    coolState = 4;
                }
                // Runs on every frame until drawCoolEffect clears coolState after four drawn
                // frames.
                if (coolState == 4) {
                    missState = 0;
                    goodState = 0;
                    effectY = 100;
                    drawCoolEffect(g);
                }
                // Turns the perfect flag from the round-end scoring into a count and a three-frame
                // effect.
                if (perfectFlag == 1) {
                    perfectCount++;
                    perfectState = 4;
                    perfectFlag = 0;
                }
                if (perfectState == 4) {
                    drawPerfectEffect(g);
                }
                // The score's right edge is placed at x 86 again before every draw, because
                // drawScoreDigits moves scoreX left.
                scoreX = 86;
                scoreY = 9;
                if (score == 0) {
                    drawDigit(g, scoreX, scoreY, 0);
                } else {
                    drawScoreDigits(g, score);
                }
                // Level 1 ends after three full passes through its 13-row chart.
                if (roundsCompleted == 3) {
                    gameState = stateScore;
                }
                // The bar is drawn last so it sits on top of everything else in the frame.
                drawProgressBar(g);
                break;
            case stateLevel2:
                // Same frame sequence as level 1, but reading chartLevel2 and ending after two
                // passes.
                if (midiPlayer != null && midiPlayer.getState() != Player.STARTED) {
                    startMusic(0);
                }
                clearScreen(g);
                drawBackground(g);
                // Prints the current chart row to standard output on every frame of level 2.
                System.out.println(roundCount);
                if (noteActive) {
                    if (noteKeys[activeNote] == keyPressedValue) {
                        hitCount++;
                        keyPressedValue = -1;
                        lastHitIndex = activeNote;
                        hitNotes[activeNote] = true;
                        hitFlag = 1;
                        if (hitQuality == 2) {
                            coolPoints += 2;
                        }
                    }
                }
                if (roundEnded) {
                    // Level 2 uses the same clean-round and perfect-round scoring as level 1, with
                    // note counts from chartLevel2.
                    if (chartLevel2[roundCount][1] == hitCount) {
                        if (!hitAtEnd) {
                            if (coolPoints == (hitCount * 2)) {
                                score += 100;
                                perfectFlag = 1;
                            } else {
                                score += 50;
                            }
                            hitAtEnd = true;
                            comboCount++;
                            if (comboCount >= 2) {
                                bonusCount++;
                                score += (bonusCount * 100);
                            }
                        }
                        drawAnimation(g, chartLevel2[roundCount][0]);
                    } else {
                        comboCount = 0;
                        bonusCount = 0;
                        if (animStep < 8) {
                            drawAnimation(g, chartLevel2[roundCount][0]);
                        } else {
                            drawAnimation(g, 1);
                            animStep = 8;
                        }
                    }
                }
                if (!animating) {
                    roundCount++;
                    progress += 2;
                    if (roundCount > maxRounds) {
                        roundCount = 0;
                        roundsCompleted++;
                    }
                    animating = true;
                    roundEnded = false;
                    animStep = 0;
                    animSubStep = 0;
                    spriteFrame = 0;
                    hitAtEnd = false;
                }
                if (animating) {
                    if (!roundEnded) {
                        if (chartLevel2[roundCount][1] == 0) {
                            notesFalling = false;
                            drawAnimation(g, chartLevel2[roundCount][0]);
                        } else {
                            drawScrollingImage(g, d2Image, d2Pos[0][0], d2Pos[0][1], 27);
                            if (!notesFalling) {
                                needsRefresh = true;
                            }
                        }
                    }
                }
                if (needsRefresh) {
                    for (int i = 0; i < 15; i++) {
                        noteKeys[i] = -1;
                        hitNotes[i] = false;
                        missedNotes[i] = false;
                    }
                    resetNoteValues();
                    shuffleNotes(chartLevel2[roundCount][1]);
                    notesFalling = true;
                    scrollOffset = 0;
                    fallY = -27;
                    needsRefresh = false;
                    hitCount = 0;
                    keyPressedValue = -1;
                    noteActive = false;
                    coolPoints = 0;
                }
                if (notesFalling) {
                    drawNotes(g, chartLevel2[roundCount][1]);
                }
                if (hitFlag == 1 && hitQuality == 1) {
                    goodStep = 0;
                    hitFlag = 0;
                    goodCount++;
                    score += 5;
                    goodState = 4;
                }
                if (goodState == 4) {
                    missState = 0;
                    coolState = 0;
                    effectY = 50;
                    drawGoodEffect(g);
                }
                if (hitFlag == 1 && hitQuality == 2) {
                    coolStep = 0;
                    hitFlag = 0;
                    coolCount++;
                    score += 20;
                    coolState = 4;
                }
                if (coolState == 4) {
                    missState = 0;
                    goodState = 0;
                    effectY = 100;
                    drawCoolEffect(g);
                }
                if (perfectFlag == 1) {
                    perfectCount++;
                    perfectState = 4;
                    perfectFlag = 0;
                }
                if (perfectState == 4) {
                    drawPerfectEffect(g);
                }
                scoreX = 86;
                scoreY = 9;
                if (score == 0) {
                    drawDigit(g, scoreX, scoreY, 0);
                } else {
                    drawScoreDigits(g, score);
                }
                // Level 2 ends after two passes through its 17-row chart, 34 rounds in all.
                if (roundsCompleted == 2) {
                    gameState = stateScore;
                }
                drawProgressBar(g);
                break;
            case stateLevel3:
                // Same frame sequence as level 1, but reading chartLevel3 and ending after two
                // passes.
                if (midiPlayer != null && midiPlayer.getState() != Player.STARTED) {
                    startMusic(0);
                }
                clearScreen(g);
                drawBackground(g);
                if (noteActive) {
                    if (noteKeys[activeNote] == keyPressedValue) {
                        hitCount++;
                        keyPressedValue = -1;
                        lastHitIndex = activeNote;
                        hitNotes[activeNote] = true;
                        hitFlag = 1;
                        if (hitQuality == 2) {
                            coolPoints += 2;
                        }
                    }
                }
                if (roundEnded) {
                    // A row with 15 notes needs all 15 slots hit to count as clean.
                    if (chartLevel3[roundCount][1] == hitCount) {
                        if (!hitAtEnd) {
                            if (coolPoints == (hitCount * 2)) {
                                score += 100;
                                perfectFlag = 1;
                            } else {
                                score += 50;
                            }
                            hitAtEnd = true;
                            comboCount++;
                            if (comboCount >= 2) {
                                bonusCount++;
                                score += (bonusCount * 100);
                            }
                        }
                        drawAnimation(g, chartLevel3[roundCount][0]);
                    } else {
                        comboCount = 0;
                        bonusCount = 0;
                        if (animStep < 8) {
                            drawAnimation(g, chartLevel3[roundCount][0]);
                        } else {
                            drawAnimation(g, 1);
                            animStep = 8;
                        }
                    }
                }
                if (!animating) {
                    roundCount++;
                    progress += 2;
                    // Level 3 wraps after row 25, since its maxRounds is 25.
                    if (roundCount > maxRounds) {
                        roundCount = 0;
                        roundsCompleted++;
                    }
                    animating = true;
                    roundEnded = false;
                    animStep = 0;
                    animSubStep = 0;
                    spriteFrame = 0;
                    hitAtEnd = false;
                }
                if (animating) {
                    if (!roundEnded) {
                        if (chartLevel3[roundCount][1] == 0) {
                            notesFalling = false;
                            drawAnimation(g, chartLevel3[roundCount][0]);
                        } else {
                            drawScrollingImage(g, d2Image, d2Pos[0][0], d2Pos[0][1], 27);
                            if (!notesFalling) {
                                needsRefresh = true;
                            }
                        }
                    }
                }
                if (needsRefresh) {
                    for (int i = 0; i < 15; i++) {
                        noteKeys[i] = -1;
                        hitNotes[i] = false;
                        missedNotes[i] = false;
                    }
                    resetNoteValues();
                    shuffleNotes(chartLevel3[roundCount][1]);
                    notesFalling = true;
                    scrollOffset = 0;
                    fallY = -27;
                    needsRefresh = false;
                    hitCount = 0;
                    keyPressedValue = -1;
                    noteActive = false;
                    coolPoints = 0;
                }
                if (notesFalling) {
                    drawNotes(g, chartLevel3[roundCount][1]);
                }
                if (hitFlag == 1 && hitQuality == 1) {
                    goodStep = 0;
                    hitFlag = 0;
                    goodCount++;
                    score += 5;
                    goodState = 4;
                }
                if (goodState == 4) {
                    missState = 0;
                    coolState = 0;
                    effectY = 50;
                    drawGoodEffect(g);
                }
                if (hitFlag == 1 && hitQuality == 2) {
                    coolStep = 0;
                    hitFlag = 0;
                    coolCount++;
                    score += 20;
                    coolState = 4;
                }
                if (coolState == 4) {
                    missState = 0;
                    goodState = 0;
                    effectY = 100;
                    drawCoolEffect(g);
                }
                if (perfectFlag == 1) {
                    perfectCount++;
                    perfectState = 4;
                    perfectFlag = 0;
                }
                if (perfectState == 4) {
                    drawPerfectEffect(g);
                }
                scoreX = 86;
                scoreY = 9;
                if (score == 0) {
                    drawDigit(g, scoreX, scoreY, 0);
                } else {
                    drawScoreDigits(g, score);
                }
                // Level 3 ends after two passes through its 26-row chart, 52 rounds in all.
                if (roundsCompleted == 2) {
                    gameState = stateScore;
                }
                drawProgressBar(g);
                break;
            case stateScore:
                // The score screen redraws on every frame until key -6 is pressed.
                clearScreen(g);
                g.setColor(0, 255, 0);
                // The good, cool and perfect counts and the plain score appear as text on the
                // background, and the score also appears in digit sprites at x 92, y 26.
                g.drawImage(fenGroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + goodCount, 127, 67, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + coolCount, 127, 82, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + perfectCount, 127, 97, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + score, 127, 111, Graphics.TOP | Graphics.LEFT);
                // The digit position differs from the in-game one, so scoreX and scoreY are set
                // here before drawing.
                scoreX = 92;
                scoreY = 26;
                if (score == 0) {
                    drawDigit(g, scoreX, scoreY, 0);
                } else {
                    drawScoreDigits(g, score);
                }
                // Only levels 1 to 3 are graded; the challenge shows its counts and score without
                // a grade.
                if (currentLevel != 4) {
                    drawGrade(currentGraphics, currentLevel, score);
                }
                // Called on every frame, but it only saves on the first one, because after that
                // the score equals the stored best and is no longer higher.
                updateBest(currentLevel);
                break;
            case stateLevelSelect:
                clearScreen(g);
                g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Unlocked and locked entries look the same, except that the cursor row is blue;
                // the cursor cannot move past maxUnlocked.
                g.setFont(menuFont);
                for (int i = 0; i < menuItems.length; i++) {
                    if (menuCursor == i) {
                        g.setColor(0, 0, 255);
                    } else {
                        g.setColor(0, 0, 0);
                    }
                    // The entries form a bend: x = width/2 - 5, then +10, +10 and -5 for rows 0 to
                    // 3, with rows 30 pixels apart starting at y 60.
                    if (i < 2) {
                        g.drawString(menuItems[i], getWidth() / 2 - 5 + i * 15, 60 + i * 30, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(menuItems[i], getWidth() / 2 - 5 - i * 15 + 45, 60 + i * 30, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case stateStartLevel:
                // setLevel changes gameState to the chosen mode, so this state lasts only one
                // frame.
                handleMenuSelect();
                break;
            case stateGameOver:
                clearScreen(g);
                g.drawImage(gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The game-over picture stays for 30 frames, then the main menu returns.
                frameCount++;
                if (frameCount == 30) {
                    frameCount = 0;
                    gameState = stateMainMenu;
                }
                break;
            case statePause:
                // Draws the pause menu over a black box with a green border; the selected entry is
                // green and the other white.
                g.setColor(0, 255, 0);
                g.drawRect(0, 0, 175, 207);
                g.setColor(0, 0, 0);
                g.fillRect(1, 1, 174, 206);
                // Each entry is drawn twice, 1 pixel apart, for a bold look.
                if (pauseSelection == 0) {
                    g.setColor(0, 255, 0);
                    g.drawString("1 .Continue", 49 + 1, 80, Graphics.TOP | Graphics.LEFT);
                    g.drawString("1 .Continue", 49, 80, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 255, 255);
                    g.drawString("2 .Main Menu", 49 + 1, 80 + 25, Graphics.TOP | Graphics.LEFT);
                    g.drawString("2 .Main Menu", 49, 80 + 25, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(255, 255, 255);
                    g.drawString("1 .Continue", 49 + 1, 80, Graphics.TOP | Graphics.LEFT);
                    g.drawString("1 .Continue", 49, 80, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 255, 0);
                    g.drawString("2 .Main Menu", 49 + 1, 80 + 25, Graphics.TOP | Graphics.LEFT);
                    g.drawString("2 .Main Menu", 49, 80 + 25, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case stateChallenge:
                // The challenge follows the level frame sequence with chartChallenge, with three
                // differences: a missed round costs a life, there are no passes or progress bar,
                // and the mode ends when lives run out.
                if (midiPlayer != null && midiPlayer.getState() != Player.STARTED) {
                    startMusic(0);
                }
                clearScreen(g);
                drawBackground(g);
                if (noteActive) {
                    if (noteKeys[activeNote] == keyPressedValue) {
                        hitCount++;
                        keyPressedValue = -1;
                        lastHitIndex = activeNote;
                        hitNotes[activeNote] = true;
                        hitFlag = 1;
                        if (hitQuality == 2) {
                            coolPoints += 2;
                        }
                    }
                }
                if (roundEnded) {
                    if (chartChallenge[roundCount][1] == hitCount) {
                        if (!hitAtEnd) {
                            if (coolPoints == (hitCount * 2)) {
                                score += 100;
                                perfectFlag = 1;
                            } else {
                                score += 50;
                            }
                            hitAtEnd = true;
                            comboCount++;
                            if (comboCount >= 2) {
                                bonusCount++;
                                score += (bonusCount * 100);
                            }
                        }
                        drawAnimation(g, chartChallenge[roundCount][0]);
                    } else {
                        // A missed round costs one life, once per round
                        if (missStep == 0) {
                            // missStep is set after the first deduction, so the remaining frames
                            // of the failure animation take nothing more.
                            livesLeft--;
                            missStep = 1;
                        }
                        comboCount = 0;
                        bonusCount = 0;
                        if (animStep < 8) {
                            drawAnimation(g, chartChallenge[roundCount][0]);
                        } else {
                            drawAnimation(g, 1);
                            animStep = 8;
                        }
                    }
                }
                if (!animating) {
                    roundCount++;
                    // Clearing missStep at each round start lets the next missed round cost a life
                    // again.
                    missStep = 0;
                    // The challenge simply loops its chart, so the row index wraps without
                    // counting passes.
                    if (roundCount > maxRounds) {
                        roundCount = 0;
                    }
                    animating = true;
                    roundEnded = false;
                    animStep = 0;
                    animSubStep = 0;
                    spriteFrame = 0;
                    hitAtEnd = false;
                }
                if (animating) {
                    if (!roundEnded) {
                        // Rows with 0 notes still play their animation, but they can neither gain
                        // nor lose anything.
                        if (chartChallenge[roundCount][1] == 0) {
                            notesFalling = false;
                            drawAnimation(g, chartChallenge[roundCount][0]);
                        } else {
                            drawScrollingImage(g, d2Image, d2Pos[0][0], d2Pos[0][1], 27);
                            if (!notesFalling) {
                                needsRefresh = true;
                            }
                        }
                    }
                }
                if (needsRefresh) {
                    for (int i = 0; i < 15; i++) {
                        noteKeys[i] = -1;
                        hitNotes[i] = false;
                        missedNotes[i] = false;
                    }
                    resetNoteValues();
                    shuffleNotes(chartChallenge[roundCount][1]);
                    notesFalling = true;
                    scrollOffset = 0;
                    fallY = -27;
                    needsRefresh = false;
                    hitCount = 0;
                    keyPressedValue = -1;
                    noteActive = false;
                    coolPoints = 0;
                }
                if (notesFalling) {
                    drawNotes(g, chartChallenge[roundCount][1]);
                }
                if (hitFlag == 1 && hitQuality == 1) {
                    goodStep = 0;
                    hitFlag = 0;
                    goodCount++;
                    score += 5;
                    goodState = 4;
                }
                if (goodState == 4) {
                    missState = 0;
                    coolState = 0;
                    effectY = 50;
                    drawGoodEffect(g);
                }
                if (hitFlag == 1 && hitQuality == 2) {
                    coolStep = 0;
                    hitFlag = 0;
                    coolCount++;
                    score += 20;
                    coolState = 4;
                }
                if (coolState == 4) {
                    missState = 0;
                    goodState = 0;
                    effectY = 100;
                    drawCoolEffect(g);
                }
                if (perfectFlag == 1) {
                    perfectCount++;
                    perfectState = 4;
                    perfectFlag = 0;
                }
                if (perfectState == 4) {
                    drawPerfectEffect(g);
                }
                scoreX = 86;
                scoreY = 9;
                if (score == 0) {
                    drawDigit(g, scoreX, scoreY, 0);
                } else {
                    drawScoreDigits(g, score);
                }
                // With no lives left the score screen follows, and from there key -6 leads to game
                // over.
                if (livesLeft == 0) {
                    gameState = stateScore;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows perfectImage for three frames, then clears perfectStep and perfectState on the fourth
     * call without drawing.
     */
    public void drawPerfectEffect(Graphics g) {
        switch (perfectStep) {
            case 0:
                g.drawImage(perfectImage, 26, 100, Graphics.TOP | Graphics.LEFT);
                ++perfectStep;
                break;
            case 1:
                g.drawImage(perfectImage, 26, 100, Graphics.TOP | Graphics.LEFT);
                ++perfectStep;
                break;
            case 2:
                g.drawImage(perfectImage, 26, 100, Graphics.TOP | Graphics.LEFT);
                ++perfectStep;
                break;
            case 3:
                // Clearing perfectState stops paint from calling this until another perfect round
                // sets it again.
                perfectStep = 0;
                perfectState = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Starts playback only when sound is enabled. Any exception from start(), including one caused
     * by a player that was never created, is dropped.
     */
    public void startMusic(int flag) {
        if (soundEnabled) {
            try {
                // paint only calls this when the player is not already started, so it is not
                // restarted while playing.
                midiPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    // Draws the screen chosen from the main menu
    private void drawMenuScreen() {
        // Draws the sub-screen for menuIndex with the Graphics stored by paint. Row 0 draws
        // nothing and switches to level select, which is drawn on the next frame.
        switch (menuIndex) {
            case 0:
                // Row 0 has no screen of its own and goes straight to level select.
                gameState = stateLevelSelect;
                break;
            case 1:
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, getWidth(), getHeight());
                currentGraphics.setColor(0, 255, 0);
                currentGraphics.setFont(menuFont);
                for (int i = 0; i < helpText.length; i++) {
                    currentGraphics.drawString(helpText[i], getWidth() / 2, 10 + 14 * i, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 2:
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, getWidth(), getHeight());
                // The records are read from the store again on every frame while this screen is
                // open, so it always shows what was last saved.
                loadRecords();
                currentGraphics.setColor(255, 255, 0);
                currentGraphics.drawString("Crazy Boy", 55, 20, Graphics.TOP | Graphics.LEFT);
                currentGraphics.setColor(0, 255, 0);
                currentGraphics.drawString("The First Level Record:", 88, 35, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("" + bestLevel1,
                        88, 55, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("The Second Level Record:", 88, 75, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("" + bestLevel2,
                        88, 95, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("The Third Level Record:", 88, 115, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("" + bestLevel3,
                        88, 135, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("The Challenge Mode Record:", 88, 155, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("" + bestChallenge,
                        88, 175, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, getWidth(), getHeight());
                // The selected row's label is green and the other row's label is red.
                if (optionCursor == 0) currentGraphics.setColor(0, 255, 0);
                else currentGraphics.setColor(255, 0, 0);
                currentGraphics.drawString("Sound Effects", getWidth() / 2 - 35, getHeight() / 2 - 30 - 8, Graphics.TOP | Graphics.LEFT);
                currentGraphics.drawString("/", getWidth() / 2, getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                // The current value of each option is drawn in green and the other value in red.
                if (soundOn) {
                    currentGraphics.setColor(255, 0, 0);
                    currentGraphics.drawString("Off", getWidth() / 2 + 20, getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                    currentGraphics.setColor(0, 255, 0);
                    currentGraphics.drawString("On", getWidth() / 2 - 20, getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                } else {
                    currentGraphics.setColor(255, 0, 0);
                    currentGraphics.drawString("On", getWidth() / 2 - 20, getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                    currentGraphics.setColor(0, 255, 0);
                    currentGraphics.drawString("Off", getWidth() / 2 + 20, getHeight() / 2 - 8, Graphics.TOP | Graphics.LEFT);
                }
                if (optionCursor == 0) currentGraphics.setColor(255, 0, 0);
                else currentGraphics.setColor(0, 255, 0);
                currentGraphics.drawString("Vibration", getWidth() / 2 - 35, getHeight() / 2 + 10, Graphics.TOP | Graphics.LEFT);
                currentGraphics.drawString("/", getWidth() / 2, getHeight() / 2 + 28, Graphics.TOP | Graphics.LEFT);
                if (vibrateOn) {
                    currentGraphics.setColor(255, 0, 0);
                    currentGraphics.drawString("Off", getWidth() / 2 + 20, getHeight() / 2 + 28, Graphics.TOP | Graphics.LEFT);
                    currentGraphics.setColor(0, 255, 0);
                    currentGraphics.drawString("On", getWidth() / 2 - 20, getHeight() / 2 + 28, Graphics.TOP | Graphics.LEFT);
                } else {
                    currentGraphics.setColor(255, 0, 0);
                    currentGraphics.drawString("On", getWidth() / 2 - 20, getHeight() / 2 + 28, Graphics.TOP | Graphics.LEFT);
                    currentGraphics.setColor(0, 255, 0);
                    currentGraphics.drawString("Off", getWidth() / 2 + 20, getHeight() / 2 + 28, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, getWidth(), getHeight());
                currentGraphics.setColor(0, 255, 0);
                currentGraphics.setFont(menuFont);
                for (int i = 0; i < controlsText.length; i++) {
                    currentGraphics.drawString(controlsText[i], getWidth() / 2, 20 + 20 * i, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 5:
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, getWidth(), getHeight());
                currentGraphics.setColor(255, 0, 0);
                currentGraphics.drawString("Quit?", getWidth() / 2, getHeight() / 2 - 30, Graphics.TOP | Graphics.HCENTER);
                currentGraphics.drawString("/", getWidth() / 2, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
                // The current answer is drawn to the left of the slash and the other answer to its
                // right.
                if (quitYes) {
                    currentGraphics.drawString("No", getWidth() / 2 + 9 + 5, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
                    currentGraphics.setColor(0, 255, 0);
                    currentGraphics.drawString("Yes", getWidth() / 2 - 20, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
                } else {
                    currentGraphics.drawString("No", getWidth() / 2 - 18, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
                    currentGraphics.setColor(0, 255, 0);
                    currentGraphics.drawString("Yes", getWidth() / 2 + 16, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            default:
                break;
        }
    }

    // Starts the level chosen on the level select screen
    private void handleMenuSelect() {
        // Maps the level-select row to a mode: row 0 to level 1 and so on up to row 3, the
        // challenge. paint calls this in stateStartLevel, and setLevel moves gameState on, so it
        // runs once per start.
        switch (menuCursor) {
            case 0:
                setLevel(1);
                break;
            case 1:
                setLevel(2);
                break;
            case 2:
                setLevel(3);
                break;
            case 3:
                setLevel(4);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the loading bar: an 80-wide yellow outline at x 10 and a red fill that is progress
     * pixels wide, starting just inside the outline.
     */
    public void drawLoadBar(Graphics g, int progress) {
        g.setColor(255, 255, 0);
        g.drawRect(10, 185, 80, 7);
        g.setColor(255, 0, 0);
        // A progress of 79 makes the fill end at x 89, right inside the outline's right edge at x
        // 90.
        g.fillRect(11, 186, progress, 6);
    }

    // Picks a random key 0-9 for each note of the round
    public void shuffleNotes(int count) {
        // Gives slots 0 to count - 1 a key; the slots above keep the -1 set by the refresh loop,
        // so drawNotes skips them. Chart rows never ask for more than 15 notes, the size of the
        // arrays.
        for (int i = 0; i < count; i++) {
            // The remainder of the absolute value by 10 gives a digit from 0 to 9 for the note's
            // key.
            int key = Math.abs(random.nextInt()) % 10;
            noteKeys[i] = key;
        }
    }

    // Draws the digit sprite of a falling note
    public void drawNoteKey(Graphics g, int key, int x, int y) {
        // Draws the sprite for one note digit from shuImageTwo. The 1 is 7 pixels wide at the
        // strip's start, 2 to 9 are 18 pixels wide each, starting at 7 + 18 * (key - 2), and 0 is
        // 19 pixels wide at 151. For example, 4 sits at 43. Any other key draws nothing.
        switch (key) {
            case 0:
                g.setClip(x, y, 19, 16);
                // 0 is the last cell, at 7 + 18 * 8 = 151.
                g.drawImage(shuImageTwo, x - 151, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 1:
                g.setClip(x, y, 7, 16);
                // The 1 cell is only 7 pixels wide, which is why drawNotes shifts it 5 pixels
                // right to centre it in its lane.
                g.drawImage(shuImageTwo, x, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 2:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 7, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 3:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 25, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 4:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 43, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 5:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 61, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 6:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 79, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 7:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 97, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 8:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 115, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            case 9:
                g.setClip(x, y, 18, 16);
                g.drawImage(shuImageTwo, x - 133, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                break;
            default:
                break;
        }
    }

    // Picks random vertical gaps between the falling notes
    public void resetNoteValues() {
        // Gives each of the 15 slots a new gap for this round. abs of nextInt() % 5 is 0 to 4, and
        // 0 and 1 become 3, so the gaps are 20, 30 or 40 pixels, with 30 the most likely.
        for (int i = 0; i < 15; i++) {
            // The remainder is taken before abs, so the result is always between 0 and 4.
            noteGap = Math.abs(random.nextInt() % 5);
            if (noteGap == 0 || noteGap == 1) {
                noteGap = 3;
            }
            // Gaps are stored in pixels, ten times the drawn value.
            noteGaps[i] = noteGap * 10;
        }
    }

    // Draws the falling notes and checks which one is inside the activation zone
    public void drawNotes(Graphics g, int count) {
        // Note i's top is fallY + scrollOffset - stackOffset, where stackOffset sums the gaps of
        // the earlier notes, so later notes trail further above. On the first frame note 0 is at
        // -27 and note 1 at -27 minus note 0's gap.
        stackOffset = 0;
        for (int i = 0; i < count; i++) {
            // Empty slots (-1) are skipped and do not add to stackOffset.
            if (noteKeys[i] != -1) {
                if (!hitNotes[i]) {
                    // Lanes follow the keypad columns: keys 0, 1, 4 and 7 fall at x 117, keys 2, 5
                    // and 8 at 137, and keys 3, 6 and 9 at 157.
                    if (noteKeys[i] == 0 || noteKeys[i] == 1 || noteKeys[i] == 4 || noteKeys[i] == 7) {
                        laneX = 117;
                    }
                    if (noteKeys[i] == 2 || noteKeys[i] == 5 || noteKeys[i] == 8) {
                        laneX = 137;
                    }
                    if (noteKeys[i] == 3 || noteKeys[i] == 6 || noteKeys[i] == 9) {
                        laneX = 157;
                    }
                    // Only notes whose top is above y 208 are drawn. The 7-pixel-wide 1 sprite is
                    // moved 5 pixels right to sit in the middle of its lane.
                    if (noteKeys[i] == 1) {
                        if (fallY + scrollOffset - stackOffset < 208) {
                            drawNoteKey(g, noteKeys[i], laneX + 5, fallY + scrollOffset - stackOffset);
                        }
                    } else if (fallY + scrollOffset - stackOffset < 208) {
                        drawNoteKey(g, noteKeys[i], laneX, fallY + scrollOffset - stackOffset);
                    }
                    // A note is hittable while it lies fully within y 161 to 201. If it also lies
                    // within y 167 to 194 it counts as cool (quality 2), otherwise as good (1).
                    // For example, a top of 170 with its bottom at 186 is cool, and a top of 163
                    // is good.
                    if (fallY + scrollOffset + 16 - stackOffset <= 201 && fallY + scrollOffset - stackOffset >= 161) {
                        // The inner band sits 6 pixels inside the zone at the top and 7 at the
                        // bottom.
                        if (fallY + scrollOffset + 16 - stackOffset <= 194 && fallY + scrollOffset - stackOffset >= 167) {
                            hitQuality = 2;
                        } else {
                            hitQuality = 1;
                        }
                        // The note in the zone becomes the active one, and effectX places the hit
                        // effect beside its lane.
                        activeNote = i;
                        noteActive = true;
                        if (noteKeys[i] == 0 || noteKeys[i] == 1 || noteKeys[i] == 4 || noteKeys[i] == 7) {
                            effectX = -20;
                        }
                        if (noteKeys[i] == 2 || noteKeys[i] == 5 || noteKeys[i] == 8) {
                            effectX = 0;
                        }
                        if (noteKeys[i] == 3 || noteKeys[i] == 6 || noteKeys[i] == 9) {
                            effectX = 20;
                        }
                    } else if (activeNote == i) {
                        noteActive = false;
                    }
                }
                // A note that has not been hit when its bottom passes 201 is missed. Marking it
                // both missed and hit stops it from being drawn, from scoring, and from triggering
                // the miss effect twice.
                if (fallY + scrollOffset - stackOffset + 16 > 201 && !missedNotes[i] && !hitNotes[i]) {
                    missAnimStep = 0;
                    missedNotes[i] = true;
                    // Setting hitNotes on a miss takes the note out of the drawing and hit checks,
                    // while hitCount stays short, which makes the round fail.
                    hitNotes[i] = true;
                    missState = 4;
                }
                // stackOffset only grows for filled slots, so the gaps apply in note order.
                stackOffset += noteGaps[i];
            }
        }
        if (missState == 4) {
            drawMissAnimation(g);
        }
        // Each gap is at most 40, so once fallY + scrollOffset - count * 40 passes 208, every
        // note's top is below 208 as well. With 5 notes at speed 5 this happens on the 89th call,
        // when scrollOffset is 440.
        if (fallY - count * 40 + scrollOffset > 208) {
            notesFalling = false;
            scrollOffset = 0;
            fallY = -27;
            roundEnded = true;
            noteActive = false;
            lastHitIndex = -1;
        }
        // The offset grows after the checks, so the first call draws the notes at scrollOffset 0.
        scrollOffset += scrollSpeed;
    }

    /**
     * Draws a non-negative value right to left, starting at scoreX and moving 11 pixels left per
     * digit. For example, 1250 draws 0 at 86, 5 at 75, 2 at 64 and 1 at 53. It leaves scoreX at
     * the leftmost digit, which is why callers set scoreX before every call.
     */
    public void drawScoreDigits(Graphics g, int value) {
        while (value / 10 > 0) {
            drawDigit(g, scoreX, scoreY, value % 10);
            value /= 10;
            // Every digit after the first moves one 11-pixel cell to the left.
            scoreX -= 11;
        }
        // After the loop the value is a single digit, the leading one. A value of 0 skips the loop
        // and draws a single 0.
        if (value < 10) {
            drawDigit(g, scoreX, scoreY, value);
        }
    }

    // Stores the score as the level's record if it is higher
    public void updateBest(int level) {
        // Only a strictly higher score replaces the best, so an equal score is not saved.
        // saveRecords writes all four bests, not only the one that changed.
        switch (level) {
            case 1:
                if (score > bestLevel1) {
                    bestLevel1 = score;
                    // Saving here, right when a new best is set, means the record is kept even if
                    // the app exits from the menus later.
                    saveRecords();
                }
                break;
            case 2:
                if (score > bestLevel2) {
                    bestLevel2 = score;
                    saveRecords();
                }
                break;
            case 3:
                if (score > bestLevel3) {
                    bestLevel3 = score;
                    saveRecords();
                }
                break;
            case 4:
                if (score > bestChallenge) {
                    bestChallenge = score;
                    saveRecords();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the round-progress bar: a dark red outline barWidth wide and a green fill that starts
     * at 5 + progress and is barWidth - 1 - progress wide. For example, level 1 with progress 20
     * fills from x 25 with width 58. When the width drops to 0 or below, fillRect draws nothing.
     */
    public void drawProgressBar(Graphics g) {
        g.setColor(147, 0, 2);
        g.drawRect(4, 200, barWidth, 6);
        g.setColor(0, 255, 0);
        // The fill shrinks from the left as rounds go by, leaving its right edge fixed at x 4 +
        // barWidth.
        g.fillRect(5 + progress, 201, barWidth - 1 - progress, 5);
    }

    // Draws an unselected main menu label
    public void drawMenuLabel(Graphics g, int x, int y, int offset) {
        // Shows one 49-by-14 row of w02Image at x, y; the caller passes row index * 14 as the
        // offset to select the label.
        g.setClip(x, y, 49, 14);
        g.drawImage(w02Image, x, y - offset, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Maps a count from 3 to 7 to 100, 300, 700, 1300 or 2100 points, and any other count to 0.
     * The steps between the values grow by 200 each time: 200, 400, 600 and 800. For example, 5
     * gives 700.
     */
    public int getBonusPoints(int i) {
        int j = 0;
        switch (i) {
            case 3:
                j = 100;
                break;
            case 4:
                j = 300;
                break;
            case 5:
                j = 700;
                break;
            case 6:
                j = 1300;
                break;
            case 7:
                j = 2100;
                break;
            default:
                break;
        }
        return j;
    }

    /**
     * Returns the sum of four counters; with all four at their starting value of 0 it returns 0.
     */
    int reserveField() {
        return reserveCount + effectState + roundStep + subState;
    }
}
