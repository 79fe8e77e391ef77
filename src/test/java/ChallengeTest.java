/*
 * Drives the real game through Driver to test challenge battles. startChallenge goes from a new
 * game to a scene's battle and returns it. until feeds the player's answers frame by frame up to a
 * battle state. The tests then read private fields with Driver.field to check the score, health,
 * hit counts, ranking and pause menu. Each test starts from toMainMenu, so the record stores are
 * emptied first.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class ChallengeTest
{

    /**
     * From the main menu, with challenges open, into the battle of a scene.
     */
    static BattleScreen startChallenge(int scene) throws Exception
    {
        Driver.toMainMenu();
        // This is set before the menu row is opened, as the challenge entry needs it.
        MainGame.settings[4] = 1;
        Driver.openRow(0);
        Driver.key(-2);
        Driver.key(-5);
        Driver.frames(10);
        assertEquals(15, Driver.menuState());
        // A scene number becomes that many down presses, so scene 0 picks the first entry.
        for(int i = 0; i < scene; i++)
            Driver.key(-2);

        Driver.key(-5);
        assertEquals(8, Driver.gameState());
        Driver.frames(40);
        return (BattleScreen)ResourceLoader.current;
    }

    /**
     * Plays frames until the battle reaches a state.
     */
    static void until(BattleScreen battle, int state) throws Exception
    {
        // Each pass plays either a key (two frames) or one frame, and the loop gives up after 2000
        // passes, leaving the assertion to fail.
        for(int i = 0; i < 2000 && Driver.battleState(battle) != state; i++)
        {
            int keyCode = Driver.answer(battle, false);
            if(keyCode != 0)
                Driver.key(keyCode);
            else
                Driver.frames(1);
        }

        assertEquals(state, Driver.battleState(battle));
    }

    @Test
    public void aChallengePlayedToItsEndEntersTheChallengeRanking() throws Exception
    {
        startChallenge(2);
        assertEquals(2, MainGame.mode);
        MainGame.rankScores[1] = new int[] {
            40000, 20000, 10000, 5000
        };
        MainGame.rankScenes = new int[] {
            1, 0, 1, 1
        };
        Driver.playBattle(true);
        int total = LevelLoader.results[4];
        // Every note of the scene was struck on its beat.
        assertEquals(108 * 200 + 108 * 80, total);
        assertSame(MainGame.instance, ResourceLoader.current);
        assertEquals(15, Driver.menuState());
        // The total enters below the higher score; only a read of the store brings it back.
        MainGame.rankScores[1] = new int[4];
        MainGame.rankScenes = new int[4];
        Driver.restart();
        Driver.fromPrompt();
        // 30240 falls between 40000 and 20000, so it goes in at index 1 with scene 2, and the last
        // entry (5000, scene 1) is dropped.
        assertArrayEquals(new int[] {
            40000, total, 20000, 10000
        }, MainGame.rankScores[1]);
        assertArrayEquals(new int[] {
            1, 2, 0, 1
        }, MainGame.rankScenes);
    }

    @Test
    public void missesCostHealthUntilTheBattleEndsWithoutARanking() throws Exception
    {
        BattleScreen battle = startChallenge(1);
        until(battle, 5);
        // The first note passes unstruck: one miss.
        Driver.frames(35);
        assertEquals(20, ((Integer)Driver.field(battle, "health")).intValue());
        // Index 3 of hitCounts counts misses; the next test shows index 1 as excellent and index 2
        // as ordinary.
        assertEquals(1, ((int[])Driver.field(BattleScreen.class, "hitCounts"))[3]);
        Driver.playBattle(false);
        assertEquals(0, LevelLoader.results[4]);
        // A lost battle leaves the result at 0 and the ranking at the values of a new game.
        assertArrayEquals(new int[] {
            4000, 3000, 2000, 1000
        }, MainGame.rankScores[1]);
        assertEquals(15, Driver.menuState());
    }

    @Test
    public void strikesAreJudgedByHowFarTheyFallFromTheBeat() throws Exception
    {
        BattleScreen battle = startChallenge(1);
        until(battle, 5);
        Track track = ((Track[])Driver.field(battle, "tracks"))[0];
        int times[] = (int[])Driver.field(track, "times");
        byte kinds[] = (byte[])Driver.field(track, "kinds");
        int step = 64000 / track.getTempo();
        int hitCounts[] = (int[])Driver.field(BattleScreen.class, "hitCounts");
        // A frame late, then three frames early: excellent, then ordinary.
        int lags[] = {
            step, -3 * step
        };
        for(int n = 0; n < lags.length; n++)
        {
            // key plays its frame before the press is judged, and that frame first advances now by
            // step. So the loop waits until now + step reaches the note time plus the lag; key
            // code 52 + kind gives 52, 53 or 54 for kinds 0, 1 and 2.
            while(((Integer)Driver.field(track, "now")).intValue() + step < times[n] + lags[n])
                Driver.frames(1);
            Driver.key(52 + kinds[n]);
        }

        assertArrayEquals(new int[] {
            0, 1, 1, 0
        }, hitCounts);
        assertEquals(31, ((Integer)Driver.field(battle, "health")).intValue());
        assertEquals(2, ((Integer)Driver.field(battle, "currentCombo")).intValue());
    }

    @Test
    public void thePauseMenuRetriesWithLessHealthOrQuits() throws Exception
    {
        BattleScreen battle = startChallenge(1);
        until(battle, 5);
        // -6 opens the pause menu (state 11), and a second -6 retries with health 10.
        Driver.key(-6);
        assertEquals(11, Driver.battleState(battle));
        Driver.key(-6);
        assertEquals(10, ((Integer)Driver.field(battle, "health")).intValue());
        until(battle, 5);
        Driver.key(-6);
        // From the pause menu, -7 quits to the menu screen in state 15.
        Driver.key(-7);
        assertSame(MainGame.instance, ResourceLoader.current);
        assertEquals(15, Driver.menuState());
    }

    @Test
    public void theBattleKeysRespondToTouch() throws Exception
    {
        BattleScreen battle = startChallenge(1);
        until(battle, 5);
        int rect[] = Constants.overlayRects[1];
        // The tap lands 10 pixels inside the corner of the left key's overlay rectangle; a key
        // timer below 2 shows the strike began.
        Driver.tap(rect[0] + 10, rect[1] + 10);
        // The left key's strike animation started.
        assertTrue(((int[])Driver.field(battle, "keyPressTimers"))[0] < 2);
    }
}
