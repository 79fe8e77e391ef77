/**
 * The main menu's particles: 0 to 4 step through 34 px cells, 5 to 9 through 16 px cells, while
 * they rise from the bottom of the screen.
 */
public final class CursorAnim
{

    public int frame;
    public int mode;
    public boolean active[];
    public int positionsX[];
    public int positionsY[];
    public int stepCounts[];
    private int cells[] = {
        3, 3, 3, 3, 3, 4, 4, 4, 4, 4
    };

    public CursorAnim()
    {
        active = new boolean[10];
        positionsX = new int[10];
        positionsY = new int[10];
        stepCounts = new int[10];
    }

    public void update()
    {
        for(int i = 0; i < 10; i++)
        {
            if(!active[i])
            {
                // A free particle starts again now and then.
                if(MathUtil.random(0, 20) == 0)
                {
                    active[i] = true;
                    positionsX[i] = MathUtil.random(40, 600);
                    positionsY[i] = 330;
                    stepCounts[i] = 0;
                }
                continue;
            }
            positionsY[i] -= i < 5 ? 2 : 3;
            if(positionsY[i] % 12 == 0)
                stepCounts[i] = (stepCounts[i] + 1) % cells[i];
            if(positionsY[i] < 200)
                active[i] = false;
        }

    }
}
