import org.junit.Test;

public class Explore
{

    @Test
    public void explore() throws Exception
    {
        Driver.toMainMenu();
        Driver.openRow(0);
        Driver.key(-5);
        Driver.frames(10);
        System.out.println("menu " + Driver.menuState());
        Driver.key(-5);
        Driver.frames(10);
        System.out.println("menu " + Driver.menuState());
        Driver.key(-5);
        System.out.println("game " + Driver.gameState() + " slot " + MainGame.dataScores[7]);
        for(int level = 0; level < 3; level++)
        {
            Driver.frames(5);
            Driver.key(-5);
            System.out.println("game " + Driver.gameState() + " mode " + MainGame.mode);
            Driver.frames(40);
            int f = Driver.playBattle(true);
            System.out.println("frames " + f + " game " + Driver.gameState());
            Driver.frames(2);
            System.out.println("game " + Driver.gameState() + " level " + MainGame.dataScores[0] + " score " + MainGame.dataScores[8] + " data " + MainGame.data[2] + MainGame.data[3] + MainGame.data[4] + " slot " + MainGame.saveData[0]);
        }
        Driver.frames(10);
        Driver.key(-5);
        Driver.frames(2);
        System.out.println("game " + Driver.gameState());
        Driver.key(-1);
        Driver.key(-4);
        Driver.key(-5);
        Driver.frames(2);
        System.out.println("game " + Driver.gameState() + " " + (char)MainGame.rankNames[0][0] + (char)MainGame.rankNames[0][1] + " " + MainGame.rankScores[0][0]);
    }
}
