/**
 * The end of the story: the final score and difficulty, until confirmed.
 */
public final class ResultScreen
{

    private int frames;

    /**
     * True once confirmed, after the first half second.
     */
    public boolean update()
    {
        frames++;
        return frames > 8 && (Input.isPressed(2113) || MainGame.isLeftTouched() || MainGame.screenRect.isTapped());
    }

    public void paint(Graphics g)
    {
        ScreenFx.clear(g, 0);
        g.setColor(0xffffff);
        g.setFont(2);
        g.drawString(MainGame.texts[6], GameCanvas.centerX, 100, 17);
        g.setFont(0);
        g.drawString(MainGame.texts[56 + MainGame.slotScores[5]], GameCanvas.centerX, 160, 17);
        g.drawString((new StringBuffer()).append("\u5f97\u5206 ").append(MainGame.slotScores[8]).toString(), GameCanvas.centerX, 200, 17);
        g.drawString(MainGame.texts[9], 0, GameCanvas.screenHeight, 36);
    }

    public void release()
    {
        frames = 0;
    }
}
