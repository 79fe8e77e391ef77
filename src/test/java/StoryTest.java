/*
 * Plays story mode through Driver: newStory starts a game on the first slot at a chosen
 * difficulty, and playLevel confirms a level's panel and then either plays its battle out or quits
 * it through the pause menu. The tests check what slotScores, saveSlots, settings and the rankings
 * hold after a level is cleared or quit, after a slot is overwritten and after all three levels
 * end, restarting where a value must come back from the records.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class StoryTest
{

    /**
     * Main menu, story setup, new game, the first slot, a difficulty: the first level's panel.
     */
    static void newStory(int difficulty) throws Exception
    {
        Driver.toMainMenu();
        Driver.openRow(0);
        Driver.key(-5);
        Driver.frames(10);
        // Key -5 in the story setup reaches state 3, and again reaches state 39, where the
        // difficulty is chosen.
        assertEquals(3, Driver.menuState());
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(39, Driver.menuState());
        // The cursor moves down difficulty times from row 0, so 0 picks the first row.
        for(int i = 0; i < difficulty; i++)
            Driver.key(-2);

        Driver.key(-5);
    }

    /**
     * Confirms the level's panel and plays its battle: to its end, striking each note or (strike
     * unset) letting each pass, or quit through the pause menu.
     */
    static void playLevel(boolean toTheEnd, boolean strike) throws Exception
    {
        // Key -6 on the panel starts the battle, game state 8, and 40 frames run before play.
        Driver.key(-6);
        assertEquals(8, Driver.gameState());
        Driver.frames(40);
        if(toTheEnd)
        {
            Driver.playBattle(strike);
        } else
        {
            BattleScreen battle = (BattleScreen)ResourceLoader.current;
            // Quitting waits for battle state 5, then key -6 and key -7 leave through the pause
            // menu.
            ChallengeTest.until(battle, 5);
            Driver.key(-6);
            Driver.key(-7);
        }
        Driver.frames(2);
    }

    @Test
    public void aNewGameOpensTheFirstLevelWithThePracticeLanes() throws Exception
    {
        newStory(1);
        assertEquals(3, Driver.gameState());
        assertEquals(0, MainGame.slotScores[0]);
        assertEquals(2, MainGame.slotScores[7]);
        assertEquals(1, MainGame.slotScores[5]);
        Driver.key(-6);
        Driver.frames(40);
        BattleScreen battle = (BattleScreen)ResourceLoader.current;
        assertEquals(0, MainGame.mode);
        ChallengeTest.until(battle, 4);
        // The first practice lane waits for the left key alone.
        for(int i = 0; i < 200 && !((Boolean)Driver.field(battle, "pending")).booleanValue(); i++)
            Driver.frames(1);
        // Key 54, Canvas.KEY_NUM6, leaves practiceLane at 0; key 52, KEY_NUM4, moves it to 1.
        Driver.key(54);
        Driver.frames(5);
        assertEquals(0, ((Integer)Driver.field(battle, "practiceLane")).intValue());
        Driver.key(52);
        assertEquals(1, ((Integer)Driver.field(battle, "practiceLane")).intValue());
    }

    @Test
    public void aClearedLevelIsSavedAndContinueResumesItAfterARestart() throws Exception
    {
        newStory(0);
        playLevel(true, true);
        assertEquals(3, Driver.gameState());
        assertEquals(1, MainGame.saveSlots[0][0]);
        assertEquals(1, MainGame.settings[3]);
        int score = MainGame.saveSlots[0][8];
        // A positive score shows the strikes were counted before the slot was saved.
        assertTrue(score > 0);
        Driver.restart();
        Driver.fromPrompt();
        Driver.openRow(0);
        Driver.key(-5);
        Driver.frames(10);
        // After the restart, a filled slot makes key -5 lead to state 36; key -5 there loads slot
        // 0, so the level and score come back from the record.
        assertEquals(36, Driver.menuState());
        Driver.key(-5);
        assertEquals(3, Driver.gameState());
        assertEquals(1, MainGame.slotScores[0]);
        assertEquals(score, MainGame.slotScores[8]);
        Driver.key(-6);
        // The second level runs in mode 1, against mode 0 for the first.
        assertEquals(1, MainGame.mode);
    }

    @Test
    public void aBattleQuitThroughItsPauseMenuDoesNotClearTheLevel() throws Exception
    {
        newStory(0);
        playLevel(false, false);
        assertEquals(3, Driver.gameState());
        assertEquals(0, MainGame.slotScores[0]);
        assertNull(MainGame.saveSlots[0]);
        Driver.key(-6);
        // Key -6 opens the same level again, since quitting did not advance it.
        assertEquals(8, Driver.gameState());
    }

    @Test
    public void overwritingAFilledSlotStartsANewGame() throws Exception
    {
        newStory(0);
        playLevel(true, true);
        Driver.key(-7);
        assertEquals(2, Driver.gameState());
        Driver.frames(40);
        Driver.openRow(0);
        Driver.key(-2);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(3, Driver.menuState());
        Driver.key(-5);
        Driver.frames(10);
        // With a filled slot, the new-game row leads to state 38 before the difficulty screen; its
        // second row goes on to state 39.
        assertEquals(38, Driver.menuState());
        Driver.key(-2);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(39, Driver.menuState());
        // Every slot is already empty before the difficulty is picked.
        assertFalse(MainGame.hasAnySlot());
        Driver.key(-5);
        assertEquals(0, MainGame.slotScores[0]);
    }

    @Test
    public void theEndOfTheStoryLeadsThroughResultsAndNameEntryIntoTheRanking() throws Exception
    {
        newStory(0);
        for(int level = 0; level < 3; level++)
            playLevel(true, true);

        // After the third level, game state 11 is reached; settings[2] and settings[4] become 1
        // and the slot is emptied, while the score stays in slotScores[8].
        assertEquals(11, Driver.gameState());
        assertArrayEquals(new int[] {
            0, 1, 1, 0, 1
        }, MainGame.settings);
        assertFalse(MainGame.hasAnySlot());
        int score = MainGame.slotScores[8];
        Driver.frames(10);
        Driver.key(-5);
        assertEquals(12, Driver.gameState());
        // B, then the second letter below A stays A, then Z above Z stays Z.
        Driver.key(-2);
        Driver.key(-4);
        Driver.key(-1);
        Driver.key(-4);
        // Twenty-seven presses are more than the 25 steps from A to Z, so the last letter ends at
        // Z.
        for(int i = 0; i < 27; i++)
            Driver.key(-2);

        Driver.key(-5);
        assertEquals(2, Driver.gameState());
        Driver.restart();
        Driver.fromPrompt();
        // The new score takes first place at difficulty 0, and the old first, 40000, moves to
        // second place with its AAA name.
        assertEquals(score, MainGame.rankScores[0][0]);
        assertArrayEquals(new int[] {
            'B', 'A', 'Z'
        }, MainGame.rankNames[0]);
        assertEquals(0, MainGame.rankDifficulties[0]);
        assertEquals(40000, MainGame.rankScores[0][1]);
        assertArrayEquals(new int[] {
            'A', 'A', 'A'
        }, MainGame.rankNames[1]);
        assertEquals(1, MainGame.settings[2]);
        // Once the story is complete the third difficulty is offered.
        Driver.openRow(0);
        assertEquals(7, Driver.menuState());
        // With the story complete, three presses of -5 reach state 39, and the cursor can now go
        // down to a third row.
        for(int i = 0; i < 3; i++)
        {
            Driver.key(-5);
            Driver.frames(10);
        }

        assertEquals(39, Driver.menuState());
        Driver.key(-2);
        Driver.key(-2);
        assertEquals(2, Driver.cursor());
    }

    @Test
    public void aScoreBelowTheStoryRankingSkipsNameEntry() throws Exception
    {
        newStory(0);
        for(int level = 0; level < 3; level++)
            playLevel(true, false);

        assertEquals(11, Driver.gameState());
        // Letting every note pass keeps the score below 10000, the lowest default rank, so no name
        // is entered and key -5 leads straight to game state 2 with that rank unchanged.
        assertTrue(MainGame.slotScores[8] < 10000);
        Driver.frames(10);
        Driver.key(-5);
        assertEquals(2, Driver.gameState());
        assertEquals(10000, MainGame.rankScores[0][3]);
    }
}
