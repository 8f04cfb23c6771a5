/*
 * Checks the main menu's quit prompt: No returns to the menu with the MIDlet still current, and
 * Yes makes the host drop the MIDlet. It calls the main test's host start, setup and key helpers
 * by hand.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// In a JVM of its own, since Yes ends the MIDlet that the other tests run in
public class QuitTest {

    @Test
    public void quitNoReturnsToTheMenuAndYesEndsTheMidlet() throws Exception {
        CrazyBoyCanvasTest.host();
        CrazyBoyCanvasTest game = new CrazyBoyCanvasTest();
        game.newCanvasAtMainMenu();
        CrazyBoyCanvas canvas = game.canvas;
        game.open(5);
        // RIGHT moves the prompt to No, and LEFT_SOFT confirms it.
        game.keys(CrazyBoyCanvasTest.RIGHT, CrazyBoyCanvasTest.LEFT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.gameState);
        assertSame(CrazyBoyCanvasTest.midlet, MIDletBridge.getCurrentMIDlet());
        game.open(5);
        game.keys(CrazyBoyCanvasTest.LEFT_SOFT);
        // Waits up to 50 times 100 ms for the host to replace the MIDlet.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == CrazyBoyCanvasTest.midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame(CrazyBoyCanvasTest.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
