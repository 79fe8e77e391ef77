/*
 * Drives the game through Driver from a fresh start and checks launch: the prompt, loading and
 * title screens, the main menu, and the reading of the settings, slot and ranking records at
 * start. Each test begins with Driver.newGame or Driver.toMainMenu, then steps frames and feeds
 * keys or taps, asserting game, menu and cursor states between steps.
 */
import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class LaunchTest
{

    @Test
    public void launchGoesFromThePromptThroughLoadingAndTitleToTheMainMenu() throws Exception
    {
        // Ten frames reach game state 10 with the prompt in state 2; key -6 answers it, and the
        // next assert shows music turned on.
        Driver.newGame();
        Driver.frames(10);
        assertEquals(10, Driver.gameState());
        assertEquals(2, Transition.getPromptState());
        Driver.key(-6);
        assertTrue(MainGame.musicOn);
        Driver.frames(10);
        assertEquals(5, Driver.gameState());
        // The state moves from 5 to 6 on frames alone, in the loading-then-title order the test
        // name gives.
        Driver.frames(80);
        assertEquals(6, Driver.gameState());
        assertEquals("\u65b0\u6e38\u620f", MainGame.texts[3]);
        // A tap on the title, after 40 frames, reaches game state 2 with menu state 1.
        Driver.tap(320, 100);
        Driver.frames(40);
        assertEquals(2, Driver.gameState());
        assertEquals(1, Driver.menuState());
        // Key -2 moves the cursor down one row and key -1 back up; six frames are stepped after
        // each key before the cursor is read.
        Driver.key(-2);
        Driver.frames(6);
        assertEquals(1, Driver.cursor());
        Driver.key(-1);
        Driver.frames(6);
        assertEquals(0, Driver.cursor());
    }

    @Test
    public void loadingIsSkippedByFireAndNoTurnsTheSoundOff() throws Exception
    {
        Driver.newGame();
        Driver.frames(10);
        // Both flags are set first so the asserts show key -7 clearing them rather than finding
        // them already false.
        MainGame.musicOn = true;
        MainGame.sfxOn = true;
        Driver.key(-7);
        assertFalse(MainGame.musicOn);
        assertFalse(MainGame.sfxOn);
        Driver.frames(10);
        // Key -5 reaches state 6 at once, without the 80 frames the first test steps.
        Driver.key(-5);
        assertEquals(6, Driver.gameState());
    }

    @Test
    public void recordStoresAreReadBackAtTheNextStart() throws Exception
    {
        Driver.toMainMenu();
        MainGame.settings[4] = 1;
        MainGame.saveSettings();
        // Only slot 1 is saved, with 777 at index 8, so after the read slot 0 must still be null.
        MainGame.currentSlot = 1;
        MainGame.slotScores = new int[] {
            2, 0, 0, 0, 0, 1, 0, 2, 777
        };
        MainGame.saveSlot();
        MainGame.rankScores[1][0] = 9999;
        MainGame.saveRanks();
        // Only a read of the record stores brings these back.
        MainGame.clearSlots();
        MainGame.settings[4] = 0;
        MainGame.rankScores[1][0] = 0;
        Driver.restart();
        Driver.fromPrompt();
        assertEquals(1, MainGame.settings[4]);
        assertNull(MainGame.saveSlots[0]);
        assertEquals(777, MainGame.saveSlots[1][8]);
        assertEquals(9999, MainGame.rankScores[1][0]);
    }

    @Test
    public void missingRecordsGiveTheDefaults() throws Exception
    {
        Driver.toMainMenu();
        assertArrayEquals(new int[] {
            0, 1, 0, 0, 0
        }, MainGame.settings);
        assertNull(MainGame.saveSlots[0]);
        assertArrayEquals(new int[] {
            40000, 30000, 20000, 10000
        }, MainGame.rankScores[0]);
        assertEquals('D', MainGame.rankNames[3][0]);
    }

    @Test
    public void aDamagedSettingsRecordGivesTheDefaults() throws Exception
    {
        Driver.newGame();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The third field, x, is not a number, which makes this settings record damaged.
        new DataOutputStream(bytes).writeUTF("5|0|x|");
        ResourceLoader.writeRecord("x21c", bytes.toByteArray());
        // As at a first start, before anything is read.
        MainGame.settings = null;
        Driver.restart();
        Driver.fromPrompt();
        assertArrayEquals(new int[] {
            0, 1, 0, 0, 0
        }, MainGame.settings);
        // A damaged record still lets the start reach the main menu.
        assertEquals(2, Driver.gameState());
    }

    @Test
    public void aDamagedSlotRecordKeepsTheSlotsReadBeforeIt() throws Exception
    {
        Driver.newGame();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first entry reads back as slot 0 holding {4, 5}; the second holds x, so slot 1 stays
        // empty while slot 0 is kept.
        out.writeUTF("2|4|5|");
        out.writeUTF("3|1|x|");
        ResourceLoader.writeRecord("x20a", bytes.toByteArray());
        MainGame.clearSlots();
        Driver.fromPrompt();
        assertArrayEquals(new int[] {
            4, 5
        }, MainGame.saveSlots[0]);
        assertNull(MainGame.saveSlots[1]);
        assertEquals(2, Driver.gameState());
    }
}
