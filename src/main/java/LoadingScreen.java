/**
 * The loading screen: the logo plays, then the movie over its frames.
 */
public final class LoadingScreen
{

    public Sprite logo;
    public Sprite movie;
    public Image frames[];

    public LoadingScreen()
    {
        SpriteLoader loader = new SpriteLoader();
        // Both sprites are built from this one loader: action 0 is the logo and action 1 the
        // movie, and frames are the loader's images.
        loader.load("/load/movie.dat", null, null);
        frames = loader.images;
        logo = new Sprite(loader);
        logo.setAction(0);
        movie = new Sprite(loader);
        movie.setAction(1);
    }

    public void update()
    {
        // update and paint pick the sprite by the same test, so the movie advances only once the
        // logo reports it is finished.
        if(!logo.isFinished())
            logo.update();
        else
            movie.update();
    }

    public void paint(Graphics g)
    {
        if(!logo.isFinished())
            logo.draw(g);
        else
            movie.draw(g);
    }
}
