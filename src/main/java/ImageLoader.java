public final class ImageLoader
{

    public static Image load(String path)
    {
        return Image.create(ResourceLoader.load(path));
    }
}
