/*
 * Drives the game's MIDlet inside a headless MicroEmulator host through key presses and paint
 * calls, and checks menus, level play, scoring, results, saved records and options. host starts
 * the MIDlet once for the class. Before each test the record store is cleared and a fresh canvas
 * is painted until it reaches the main menu. Helpers build on each other: keys and frames feed
 * input and time, open and startLevel move through menus, and hit and result read or set canvas
 * fields to wait for or force game states. Each paint call advances the game one frame, so the
 * frame counts in the tests are counts of paint calls.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

// Runs cMidlet in MicroEmulator's Headless host; each test drives its own canvas,
// made by the game's constructor with the running MIDlet, through paint and keyPressed.
public class CrazyBoyCanvasTest {

    /**
     * Key codes passed to keyPressed for the soft keys and the direction keys; digit keys are sent
     * as 48 plus the digit, the MIDP code of the numeric keys.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Shared by every test and by QuitTest, which calls host itself.
     */
    static cMidlet midlet;
    /**
     * Replaced before each test, so game state does not carry from one test to the next.
     */
    CrazyBoyCanvas canvas;
    /**
     * Graphics of an offscreen image; paint draws into it only so that the game advances a frame.
     */
    Graphics g;

    @BeforeClass
    public static void host() throws Exception {
        // Starts cMidlet with the system class loader, so the MIDlet's classes are the ones this
        // test sees and the cast below can succeed.
        Headless.main(new String[]{"--usesystemclassloader", "cMidlet"});
        midlet = (cMidlet) MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void newCanvasAtMainMenu() throws Exception {
        // Removes records saved by earlier tests; deleting a store that does not exist throws, and
        // that is ignored.
        try {
            RecordStore.deleteRecordStore("cb");
        } catch (Exception e) {
        }
        g = Image.createImage(176, 208).getGraphics();
        canvas = newCanvasAtMenu();
    }

    CrazyBoyCanvas newCanvasAtMenu() {
        CrazyBoyCanvas c = new CrazyBoyCanvas(midlet);
        // Paints at most 20 frames, stopping as soon as the main menu shows, then asserts that it
        // did.
        for (int i = 0; i < 20 && c.gameState != c.stateMainMenu; i++) {
            c.paint(g);
        }
        assertEquals(c.stateMainMenu, c.gameState);
        return c;
    }

    void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
        }
    }

    /**
     * Checks done before each frame, so nothing is painted if it already holds; fails once
     * maxFrames frames pass without it.
     */
    void paintUntil(BooleanSupplier done, int maxFrames) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not reached in " + maxFrames + " frames", i < maxFrames);
            canvas.paint(g);
        }
    }

    // Opens a main menu entry (0 Start .. 5 Quit)
    void open(int entry) {
        // Relies on DOWN wrapping from the last entry back to the first, as the main menu test
        // checks.
        while (canvas.menuIndex != entry) {
            keys(DOWN);
        }
        // LEFT_SOFT selects, and one frame lets the chosen screen draw.
        keys(LEFT_SOFT);
        frames(1);
    }

    // From the main menu, starts the level at the given line of the level select
    void startLevel(int line, int unlocked) {
        canvas.maxUnlocked = unlocked;
        open(0);
        assertEquals(canvas.stateLevelSelect, canvas.gameState);
        while (canvas.menuCursor != line) {
            keys(DOWN);
        }
        keys(LEFT_SOFT);
        frames(2);
    }

    // Waits for a note not yet hit to be in the zone with the given quality, presses its digit
    // and returns what that frame added to the score
    int hit(final int quality) {
        // Waits up to 1000 frames for an unhit note in the zone with the wanted quality; the tests
        // pass 1 for Good and 2 for Cool.
        paintUntil(() -> canvas.noteActive && !canvas.hitNotes[canvas.activeNote] && canvas.hitQuality == quality, 1000);
        int before = canvas.score;
        // The note's digit is sent as 48 plus the digit, and one frame lets the hit be scored.
        keys(48 + canvas.noteKeys[canvas.activeNote]);
        frames(1);
        return canvas.score - before;
    }

    // Shows the result screen of a level that ended with the given score
    void result(int level, int score) {
        // Skips play: the level and score are set and the result state is entered, and one frame
        // grades the score and sets returnState, the unlocks and the bests.
        canvas.setLevel(level);
        canvas.score = score;
        canvas.gameState = canvas.stateScore;
        frames(1);
    }

    @Test
    public void hostStartsTheMidletThroughSplashAndLoadingToTheMainMenu() throws Exception {
        // Checks the canvas the host made itself, which must be the current displayable.
        CrazyBoyCanvas shown = midlet.canvas;
        assertSame(shown, Display.getDisplay(midlet).getCurrent());
        // Gives the MIDlet's own frames up to 100 waits of 100 ms to reach the menu.
        for (int i = 0; i < 100 && shown.gameState != shown.stateMainMenu; i++) {
            Thread.sleep(100);
        }
        assertEquals(shown.stateMainMenu, shown.gameState);
        assertNull("splash left behind", shown.splashLogo);
        assertNotNull("last loading state ran", shown.gameOverImage);
        // After a pause and a restart, the same canvas must still be current.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame("resumed", shown, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void mainMenuMovesOverSixEntriesWrapsAndOpensTheChosenOne() {
        // UP from entry 0 wraps to the last entry, 5, and DOWN wraps back to 0.
        keys(UP);
        assertEquals(5, canvas.menuIndex);
        keys(DOWN);
        assertEquals(0, canvas.menuIndex);
        // 0 to 1 to 2, then back to 1; LEFT_SOFT then opens entry 1.
        keys(DOWN, DOWN, UP);
        assertEquals(1, canvas.menuIndex);
        keys(LEFT_SOFT);
        assertEquals(canvas.stateMenuScreen, canvas.gameState);
    }

    @Test
    public void levelSelectMovesOverUnlockedLevelsStartsOneAndGoesBack() {
        canvas.maxUnlocked = 2; // as after an A on the second level
        open(0);
        assertEquals(canvas.stateLevelSelect, canvas.gameState);
        keys(DOWN, DOWN);
        assertEquals(2, canvas.menuCursor);
        keys(DOWN);
        assertEquals(0, canvas.menuCursor);
        keys(UP);
        assertEquals(2, canvas.menuCursor);
        keys(RIGHT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
        open(0);
        keys(LEFT_SOFT);
        frames(1);
        assertEquals(canvas.stateLevel3, canvas.gameState);
        assertEquals(3, canvas.currentLevel);
    }

    @Test
    public void levelSelectCursorStaysOnTheFirstLevelWhenNothingIsUnlocked() {
        open(0);
        keys(DOWN);
        assertEquals(0, canvas.menuCursor);
        keys(UP);
        assertEquals(0, canvas.menuCursor);
    }

    @Test
    public void playingScoresHitsRoundAndComboBonusesMissesAndEndsOnTheResult() {
        startLevel(0, 0);
        assertEquals(canvas.stateLevel1, canvas.gameState);
        // first round of five notes: one Good at the zone's edge, four Cool inside it
        assertEquals(5, hit(1));
        for (int i = 0; i < 4; i++) {
            assertEquals(20, hit(2));
        }
        // The round ends after its fifth note, and the next frame adds the round bonus.
        paintUntil(() -> canvas.roundEnded, 300);
        int before = canvas.score;
        frames(1);
        assertEquals("round bonus", 50, canvas.score - before);
        // second round all Cool: perfect round bonus and the first combo bonus
        for (int i = 0; i < 5; i++) {
            assertEquals(20, hit(2));
        }
        paintUntil(() -> canvas.roundEnded, 300);
        before = canvas.score;
        frames(1);
        // This round scores 5 * 20 = 100 from hits, then 200 when it ends.
        assertEquals("perfect round and combo bonus", 200, canvas.score - before);
        assertEquals(1, canvas.perfectCount);
        // the next notes are let go: each one that leaves the zone is a miss
        before = canvas.score;
        // A note that is let go is marked both missed and hit, so it cannot be hit later.
        paintUntil(() -> canvas.missedNotes[0], 1000);
        assertTrue(canvas.hitNotes[0]);
        assertEquals(4, canvas.missState);
        // Lets the level run out with no keys pressed, for up to 20000 frames; nothing is added
        // after the second round, and the totals are 1 Good and 9 Cool over 3 rounds.
        paintUntil(() -> canvas.gameState == canvas.stateScore, 20000);
        assertEquals(before, canvas.score);
        assertEquals(3, canvas.roundsCompleted);
        assertEquals(1, canvas.goodCount);
        assertEquals(9, canvas.coolCount);
    }

    @Test
    public void aWrongDigitScoresNothingAndANoteIsHitOnce() {
        startLevel(0, 0);
        paintUntil(() -> canvas.noteActive, 1000);
        int key = canvas.noteKeys[canvas.activeNote];
        // (key + 1) % 10 is always another digit, for example 9 gives 0; it must score nothing and
        // count no hit.
        keys(48 + (key + 1) % 10);
        frames(1);
        assertEquals(0, canvas.score);
        assertEquals(0, canvas.hitCount);
        keys(48 + key);
        frames(1);
        assertEquals(1, canvas.hitCount);
        int score = canvas.score;
        assertTrue(score > 0);
        // The same digit pressed again on a note already hit changes neither the hit count nor the
        // score.
        keys(48 + key);
        frames(1);
        assertEquals(1, canvas.hitCount);
        assertEquals(score, canvas.score);
    }

    @Test
    public void pauseContinuesTheSameLevelOrLeavesForTheMainMenu() {
        startLevel(0, 0);
        frames(40);
        keys(LEFT_SOFT);
        assertEquals(canvas.statePause, canvas.gameState);
        // Round and scroll position are kept, so the test can check that play resumes where it
        // stopped after 5 paused frames.
        int round = canvas.roundCount, offset = canvas.scrollOffset;
        frames(5);
        keys(LEFT_SOFT);
        assertEquals(canvas.stateLevel1, canvas.gameState);
        assertEquals(round, canvas.roundCount);
        assertEquals(offset, canvas.scrollOffset);
        // RIGHT_SOFT also resumes from the pause menu; DOWN then LEFT_SOFT picks the second pause
        // entry, which goes to the main menu.
        keys(LEFT_SOFT, RIGHT_SOFT);
        assertEquals(canvas.stateLevel1, canvas.gameState);
        keys(LEFT_SOFT, DOWN, LEFT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
    }

    @Test
    public void resultGradesEachLevelUnlocksOnAOrBetterAndEndsTheGameOnD() {
        // Lowest score graded A for levels 1, 2 and 3.
        int[] gradeA = {15000, 15000, 17000};
        for (int level = 1; level <= 3; level++) {
            // One point below A gives no unlock and leads back to the level select; 8000 does the
            // same, and 7999 is a D and leads to game over.
            result(level, gradeA[level - 1] - 1);
            assertEquals("B is no unlock", level - 1, canvas.maxUnlocked);
            assertEquals(canvas.stateLevelSelect, canvas.returnState);
            result(level, 8000);
            assertEquals(canvas.stateLevelSelect, canvas.returnState);
            result(level, 7999);
            assertEquals("D", canvas.stateGameOver, canvas.returnState);
            result(level, gradeA[level - 1]);
            // An A sets maxUnlocked to this level's number, so it is 3 after level 3.
            assertEquals("A unlocks the next level", level, canvas.maxUnlocked);
            // LEFT_SOFT leaves the result for returnState.
            keys(LEFT_SOFT);
            assertEquals(canvas.stateLevelSelect, canvas.gameState);
        }
        assertEquals(15000, canvas.bestLevel1);
        assertEquals(15000, canvas.bestLevel2);
        assertEquals(17000, canvas.bestLevel3);
        // A later A on level 1 leaves maxUnlocked at 3 instead of lowering it.
        result(1, 15000);
        assertEquals("an A on a replay locks nothing", 3, canvas.maxUnlocked);
        result(1, 7999);
        keys(LEFT_SOFT);
        assertEquals(canvas.stateGameOver, canvas.gameState);
        // Game over lasts 30 frames: it still shows after 29, and the main menu shows after the
        // 30th.
        frames(29);
        assertEquals(canvas.stateGameOver, canvas.gameState);
        frames(1);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
    }

    @Test
    public void aNewBestIsKeptOnlyWhenTheScoreIsHigher() {
        // A later, lower score does not replace the best, and a new canvas reads 9000 back from
        // the store.
        result(1, 9000);
        result(1, 8500);
        assertEquals(9000, canvas.bestLevel1);
        assertEquals(9000, newCanvasAtMenu().bestLevel1);
    }

    @Test
    public void challengeCostsALifeForEachMissedRoundThenShowsTheResultAndGameOver() {
        startLevel(3, 3);
        assertEquals(canvas.stateChallenge, canvas.gameState);
        List<Integer> roundsLost = new ArrayList<Integer>();
        int lives = 3;
        // Checks every frame, for up to 20000 frames, that lives drop by one at a time and that no
        // round costs more than one life.
        for (int i = 0; canvas.gameState == canvas.stateChallenge; i++) {
            assertTrue(i < 20000);
            frames(1);
            if (canvas.livesLeft != lives) {
                assertEquals(lives - 1, canvas.livesLeft);
                assertFalse("one life a round", roundsLost.contains(canvas.roundCount));
                roundsLost.add(canvas.roundCount);
                lives = canvas.livesLeft;
            }
        }
        // Losing three rounds uses up all 3 lives and shows the result; LEFT_SOFT then leads to
        // game over.
        assertEquals(canvas.stateScore, canvas.gameState);
        assertEquals(0, canvas.livesLeft);
        assertEquals(3, roundsLost.size());
        keys(LEFT_SOFT);
        assertEquals(canvas.stateGameOver, canvas.gameState);
    }

    @Test
    public void recordsAreWrittenToTheStoreAndReadBack() {
        // Entry 2 shows the records, and the best challenge score is 0 while the store is empty.
        open(2);
        assertEquals(0, canvas.bestChallenge);
        // A second canvas stores a challenge result (level 4) and a level 2 result; the first
        // canvas is expected to show both after one more frame.
        CrazyBoyCanvas player = canvas;
        canvas = newCanvasAtMenu();
        result(4, 900);
        result(2, 16000);
        canvas = player;
        frames(1);
        assertEquals(900, canvas.bestChallenge);
        assertEquals(16000, canvas.bestLevel2);
        assertEquals(16000, newCanvasAtMenu().bestLevel2);
        // RIGHT_SOFT leaves the records screen.
        keys(RIGHT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
    }

    @Test
    public void helpAndControlsReturnToTheMenuOnEitherSoftKey() {
        // Entries 1 and 4 each open a text screen, and each soft key must close both of them.
        int[][] entryAndKey = {{1, LEFT_SOFT}, {1, RIGHT_SOFT}, {4, LEFT_SOFT}, {4, RIGHT_SOFT}};
        for (int[] c : entryAndKey) {
            open(c[0]);
            assertEquals(canvas.stateMenuScreen, canvas.gameState);
            keys(c[1]);
            assertEquals(canvas.stateMainMenu, canvas.gameState);
        }
    }

    @Test
    public void optionsChangeSettingsThatLeftSoftAppliesAndRightSoftDrops() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // Records the name of every method called on it; getState reports PREFETCHED and every
        // other call returns null.
        Player music = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("getState") ? Player.PREFETCHED : null;
                });
        // Written into the private midiPlayer field, so the canvas plays through the recording
        // player.
        Field player = CrazyBoyCanvas.class.getDeclaredField("midiPlayer");
        player.setAccessible(true);
        player.set(canvas, music);

        startLevel(0, 0);
        assertTrue("music starts with the level", calls.contains("start"));
        // Leaves the level through the pause menu; in options, RIGHT on the first line and LEFT on
        // the second turn both settings off.
        keys(LEFT_SOFT, DOWN, LEFT_SOFT);
        open(3);
        keys(RIGHT, DOWN, LEFT);
        assertFalse(canvas.soundOn);
        assertFalse(canvas.vibrateOn);
        // RIGHT_SOFT drops the changes: the applied flags stay on and the music is not stopped.
        keys(RIGHT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
        assertTrue(canvas.soundEnabled);
        assertTrue(canvas.vibrationEnabled);
        assertFalse(calls.contains("stop"));

        open(3);
        // The reopened options still hold both settings off, so LEFT_SOFT alone applies them and
        // stops the music.
        keys(LEFT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
        assertFalse(canvas.soundEnabled);
        assertFalse(canvas.vibrationEnabled);
        assertTrue("sound off stops the music", calls.contains("stop"));
        calls.clear();
        // With sound off, a new level does not start the music.
        startLevel(0, 0);
        frames(5);
        assertFalse(calls.contains("start"));

        player.set(canvas, null); // as when the player could not be made
        // The level must keep running with no player at all.
        frames(5);
        assertEquals(canvas.stateLevel1, canvas.gameState);
    }
}
