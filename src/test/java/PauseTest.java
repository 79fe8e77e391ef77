/*
 * Checks how the game pauses and resumes: hiding the canvas pauses the menu or a battle until a
 * key; pauseApp then startApp builds a new MainGame that starts again at the prompt; the leave and
 * exit rows pause or end the MIDlet. hide calls hideNotify while holding the canvas lock, as the
 * tests' other direct canvas calls do.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class PauseTest
{

    static void hide()
    {
        synchronized(Driver.canvas)
        {
            Driver.canvas.hideNotify();
        }
    }

    @Test
    public void hidingTheCanvasPausesTheMenuUntilAKey() throws Exception
    {
        Driver.toMainMenu();
        Driver.key(-2);
        Driver.frames(6);
        hide();
        // Game state 13 holds over further frames, so only a key leaves it; key -5 restores the
        // main menu with the cursor still on row 1.
        Driver.frames(2);
        assertEquals(13, Driver.gameState());
        Driver.frames(5);
        assertEquals(13, Driver.gameState());
        Driver.key(-5);
        assertEquals(2, Driver.gameState());
        assertEquals(1, Driver.menuState());
        assertEquals(1, Driver.cursor());
    }

    @Test
    public void hidingTheCanvasPausesABattleAndAStoryLevel() throws Exception
    {
        BattleScreen battle = ChallengeTest.startChallenge(0);
        // The battle state before hiding is kept so the assert after the key shows the battle
        // resuming where it was.
        int state = Driver.battleState(battle);
        hide();
        assertEquals(13, Driver.battleState(battle));
        Driver.key(-5);
        assertEquals(state, Driver.battleState(battle));
        // Once the battle has reached state 5, hiding gives battle state 11 instead of 13.
        ChallengeTest.until(battle, 5);
        hide();
        assertEquals(11, Driver.battleState(battle));
        StoryTest.newStory(0);
        hide();
        // On a story level's panel, the first -6 after hiding returns to game state 3 and the
        // second starts the battle, state 8.
        Driver.key(-6);
        assertEquals(3, Driver.gameState());
        Driver.key(-6);
        assertEquals(8, Driver.gameState());
    }

    @Test
    public void pauseAppThenStartAppStartsAgainFromThePrompt() throws Exception
    {
        Driver.toMainMenu();
        MainGame first = MainGame.instance;
        Driver.midlet.pauseApp();
        assertEquals(Boolean.TRUE, Driver.field(first, "paused"));
        Driver.midlet.startApp();
        // startApp creates a new MainGame, which also becomes ResourceLoader.current, and play
        // starts over at game state 10.
        assertNotSame(first, MainGame.instance);
        assertSame(MainGame.instance, ResourceLoader.current);
        Driver.frames(10);
        assertEquals(10, Driver.gameState());
        assertEquals(2, Transition.getPromptState());
        Driver.fromPrompt();
        assertEquals(1, Driver.menuState());
    }

    @Test
    public void answeringTheLeaveScreenHidesTheMidlet() throws Exception
    {
        Driver.toMainMenu();
        Driver.openRow(6);
        Driver.key(-2);
        Driver.key(-5);
        Driver.frames(5);
        assertEquals(43, Driver.menuState());
        // Row 6, its second row and key -5 reach state 43 unpaused; key -7 there sets paused.
        assertEquals(Boolean.FALSE, Driver.field(MainGame.instance, "paused"));
        Driver.key(-7);
        assertEquals(Boolean.TRUE, Driver.field(MainGame.instance, "paused"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Driver.toMainMenu();
        Driver.openRow(1);
        Driver.key(-2);
        Driver.key(-5);
        // Exit clears the midlet's loop field, and MicroEmulator then holds no context for the
        // midlet.
        assertNull(Driver.field(Driver.midlet, "loop"));
        assertNull(org.microemu.MIDletBridge.getMIDletContext(Driver.midlet));
    }
}
