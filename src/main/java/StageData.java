/**
 * The battle's resources: paths by id and, per scene, the ids in load order.
 */
public final class StageData
{

    /**
     * Ids are indexes into this table. Ids 28 to 31 are null and have no resource, and no row of
     * loadOrders lists ids 25 to 31.
     */
    public static final String paths[] = {
        "/bat/c0.txt", "/bat/c1.txt", "/bat/c2.txt", "/bat/c3.txt", "/bat/c4.txt", "/bat/c5.txt", "/bat/c6.txt", "/bat/c7.txt", "/bat/c8.txt", "/bat/scene0.dat",
        "/bat/scene1.dat", "/bat/scene2.dat", "/bat/hero.dat", "/bat/enemy.dat", "/bat/e0.png", "/bat/e1.png", "/bat/e2.png", "/bat/digits.dat", "/bat/keys.dat", "/bat/health.dat",
        "/bat/tile0.png", "/bat/banner.png", "/bat/edge.png", "/bat/tile1.png", "/bat/tile2.png", "/snd/stage0.wav", "/snd/stage1.wav", "/snd/stage2.wav", null, null,
        null, null, "/bat/title.png", "/bat/face.png", "/bat/box.dat", "/bat/boss.dat"
    };
    /**
     * There is one row per scene, each listing ids into paths in load order. For example, scene 1
     * loads charts 3 to 5, then scene1.dat (id 10), the shared ids 12 to 19, then tile1.png (id
     * 23).
     */
    public static final int loadOrders[][] = {
        {
            0, 1, 2, 9, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 32, 33, 34, 35
        }, {
            3, 4, 5, 10, 12, 13, 14, 15, 16, 17, 18, 19, 23, 32, 33, 34, 35
        }, {
            6, 7, 8, 11, 12, 13, 14, 15, 16, 17, 18, 19, 24, 32, 33, 34, 35
        }
    };
}
