/*
 * Drives the main menu and its submenus through Driver with keys, taps and swipes, checking menu
 * state and cursor after each step. Each main-menu row opens a fixed submenu state, and back
 * returns to menu state 1 with the cursor left where it was. Settings rows switch the sound flags
 * or clear records; the tests that touch records restart through Driver.restart and
 * Driver.fromPrompt and check what was read back.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class MenuTest
{

    @Test
    public void everyMainMenuRowOpensItsScreenAndBackReturnsToIt() throws Exception
    {
        // Menu state opened by each main-menu row, indexed by row; the seven entries match the
        // last row, 6, found in the final test.
        int opened[] = {
            14, 10, 16, 9, 11, 12, 13
        };
        Driver.toMainMenu();
        for(int row = 0; row < opened.length; row++)
        {
            Driver.openRow(row);
            assertEquals(opened[row], Driver.menuState());
            // Key -7 goes back, and the cursor must still be on the row just opened.
            Driver.key(-7);
            Driver.frames(10);
            assertEquals(1, Driver.menuState());
            assertEquals(row, Driver.cursor());
            // Pressing key -1 row times brings the cursor back to row 0 before the next row is
            // opened.
            for(int i = 0; i < row; i++)
            {
                Driver.key(-1);
                Driver.frames(6);
            }
        }

    }

    @Test
    public void touchSelectsTheHighlightedRowAndTheSoftAreaGoesBack() throws Exception
    {
        Driver.toMainMenu();
        // A tap on a row that is not highlighted only moves the cursor to it.
        Driver.tap(320, 312);
        Driver.frames(6);
        assertEquals(1, Driver.cursor());
        // The drawn down key moves the main menu's cursor, and nothing on a submenu.
        Driver.tap(515, 270);
        Driver.frames(6);
        assertEquals(2, Driver.cursor());
        // Key -1 returns the cursor to row 1, so the tap at y 285 hits the highlighted row and
        // opens it: state 10, as opened[1] gives.
        Driver.key(-1);
        Driver.frames(6);
        Driver.tap(320, 285);
        Driver.frames(10);
        assertEquals(10, Driver.menuState());
        Driver.tap(515, 270);
        Driver.frames(6);
        assertEquals(10, Driver.menuState());
        assertEquals(0, Driver.cursor());
        // A swipe down the list moves the cursor down, a swipe up moves it back.
        Driver.swipe(320, 150, 320, 250);
        assertEquals(1, Driver.cursor());
        Driver.swipe(320, 250, 320, 150);
        assertEquals(0, Driver.cursor());
        // The tap at 600, 340 is in the soft area and goes back to menu state 1.
        Driver.tap(600, 340);
        Driver.frames(10);
        assertEquals(1, Driver.menuState());
    }

    @Test
    public void musicAndEffectsRowsSwitchTheSound() throws Exception
    {
        Driver.toMainMenu();
        // Row 3 opens state 9; key -5 on its first row enters state 19, where the first row
        // switches music and the second effects.
        Driver.openRow(3);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(19, Driver.menuState());
        Driver.key(-5);
        assertTrue(MainGame.musicOn);
        // Music's own enabled field is read through Driver.field, so the switch is checked in the
        // sound code as well as on MainGame.
        assertEquals(Boolean.TRUE, Driver.field(Music.class, "enabled"));
        Driver.key(-5);
        assertFalse(MainGame.musicOn);
        assertEquals(Boolean.FALSE, Driver.field(Music.class, "enabled"));
        Driver.key(-2);
        Driver.key(-5);
        assertTrue(MainGame.sfxOn);
        assertEquals(Boolean.TRUE, Driver.field(Music.class, "sfxEnabled"));
        // The cursor stops on the last settings row.
        Driver.key(-2);
        assertEquals(1, Driver.cursor());
    }

    @Test
    public void clearRecordsEmptiesRanksSlotsAndFlagsForGood() throws Exception
    {
        Driver.toMainMenu();
        // Rank, slot and settings records are first saved with non-default values, so each default
        // read back after the restart shows the clear reached that record.
        MainGame.rankScores[0][0] = 99999;
        MainGame.saveRanks();
        MainGame.slotScores = new int[31];
        MainGame.saveSlot();
        MainGame.settings[2] = 1;
        MainGame.settings[3] = 1;
        MainGame.settings[4] = 1;
        MainGame.saveSettings();
        // The second row of state 9 opens state 20; there the second row with key -5 clears the
        // records and returns to menu state 1.
        Driver.openRow(3);
        Driver.key(-2);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(20, Driver.menuState());
        Driver.key(-2);
        Driver.key(-5);
        assertEquals(1, Driver.menuState());
        Driver.restart();
        Driver.fromPrompt();
        assertEquals(40000, MainGame.rankScores[0][0]);
        assertFalse(MainGame.hasAnySlot());
        assertArrayEquals(new int[] {
            0, 1, 0, 0, 0
        }, MainGame.settings);
    }

    @Test
    public void theRankingsMenuOpensTheStoryAndTheChallengeTable() throws Exception
    {
        Driver.toMainMenu();
        // Row 2 opens state 16; its first row leads to state 33 and its second to state 34.
        Driver.openRow(2);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(33, Driver.menuState());
        Driver.key(-7);
        Driver.frames(10);
        Driver.key(-2);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(34, Driver.menuState());
    }

    @Test
    public void aHelpPageScrollsWithinItsLines() throws Exception
    {
        Driver.toMainMenu();
        // Row 4 opens state 11, and its first row opens state 28, a help page that starts at its
        // top with more lines below.
        Driver.openRow(4);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(28, Driver.menuState());
        assertFalse(MainGame.canScrollUp);
        assertTrue(MainGame.canScrollDown);
        Driver.key(-2);
        assertTrue(MainGame.canScrollUp);
        Driver.frames(1);
        // Holding key -2 across 20 frames scrolls until the offset stops at lines.length - 5 and
        // canScrollDown turns false.
        synchronized(Driver.canvas)
        {
            Driver.canvas.keyPressed(-2);
            Driver.frames(20);
            Driver.canvas.keyReleased(-2);
        }
        assertEquals(MainGame.lines.length - 5, ((Integer)Driver.field(MainGame.class, "scrollOffset")).intValue());
        assertFalse(MainGame.canScrollDown);
        // Back from the help page returns to state 11, not to the main menu.
        Driver.key(-7);
        Driver.frames(10);
        assertEquals(11, Driver.menuState());
    }

    @Test
    public void storySetupGoesBackToTheStartMenuOnceChallengesAreOpen() throws Exception
    {
        Driver.toMainMenu();
        Driver.openRow(0);
        Driver.key(-7);
        Driver.frames(10);
        assertEquals(1, Driver.menuState());
        // With settings[4] at 1, row 0 opens state 7 first, and back from the story setup, state
        // 14, returns to 7 instead of the main menu.
        MainGame.settings[4] = 1;
        Driver.openRow(0);
        assertEquals(7, Driver.menuState());
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(14, Driver.menuState());
        Driver.key(-7);
        Driver.frames(10);
        assertEquals(7, Driver.menuState());
    }

    @Test
    public void theMainMenuCursorStopsAtItsFirstAndLastRow() throws Exception
    {
        Driver.toMainMenu();
        // Key -1 on row 0 leaves the cursor there; nine presses of -2 stop at row 6.
        Driver.key(-1);
        assertEquals(0, Driver.cursor());
        for(int i = 0; i < 9; i++)
        {
            Driver.key(-2);
            Driver.frames(6);
        }

        assertEquals(6, Driver.cursor());
    }
}
