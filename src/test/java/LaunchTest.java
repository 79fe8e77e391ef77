import static org.junit.Assert.*;
import org.junit.Test;

public class LaunchTest
{

    static String where() throws Exception
    {
        Object menu = Driver.field(MainGame.instance, "menuScreen");
        return "game " + Driver.field(MainGame.instance, "state") + (menu == null ? "" : " menu " + Driver.field(menu, "state") + " cursor " + Driver.field(menu, "cursorIndex")) + " anims " + MainGame.animsEnabled + " sub " + MainGame.instance.subMode;
    }

    @Test
    public void launchReachesTheMainMenu() throws Exception
    {
        Driver.newGame();
        Driver.frames(10);
        assertEquals(2, Transition.getPromptState());
        Driver.key(-6);
        Driver.frames(80);
        System.out.println(where());
        Driver.key(-6);
        for(int i = 0; i < 40; i++)
        {
            Driver.frames(1);
            System.out.println(i + " " + where());
        }
        Driver.key(-2);
        Driver.frames(5);
        System.out.println(where());
        Driver.key(-2);
        Driver.frames(5);
        System.out.println(where());
    }
}
