/**
 * A timed key-press battle: assets are loaded one per call, then an intro plays, then a set of
 * tracks runs and each press is judged by how far it lands from its beat. The single `state` field
 * drives both update and paint. The states are 1 fade-in, 2 hero entrance, 3 dialogue, 12 music
 * prompt, 4 practice lanes, 5 play, 6 health out, 7 walk-off, 10 results and 8 fade-out, with 11
 * and 13 as the two pause screens. Calls must go in this order: the constructor, then
 * loadNextAsset until it returns true, then init (resetStage reads heroSprite and tracks[0]), then
 * update and paint each frame, then release. Each Track is built with a reference to this screen,
 * whose public methods registerHit, registerMiss, drawLane, getBeatSpan and advanceTrack take hit
 * results, lane drawing and track changes. Score, combo, health and judgement timers are fields
 * shared by update and paint, and paint also advances the dialogue typing and the results panel.
 */
public final class BattleScreen implements Screen {
    // 每帧时长（毫秒）
    public final int getFrameDelay() {
        // The other timers assume this value: entranceWait and lineWait add 64 per frame, and
        // beatLength is computed as 64 * 1000 / tempo. Changing the delay here alone would leave
        // them out of step with real time.
        return 64;
    }

    // 三个按键的键值
    private static final int[] keyCodes = {1040, 2112, 4128};
    // 当前音轨索引
    private static int trackIndex;
    // 游戏状态
    private int state;
    // 判定范围（四倍节拍步长）
    private int beatSpan;
    // 每帧推进的节拍步长
    private int beatLength;
    // 流逝
    private int elapsed;
    // 屏幕触摸区域
    private Rect screenRect;
    // 界面底图
    private Image guiPanel;
    // 暂停前的状态
    private int previousState;
    // 选项
    private int selectedOption = 0;
    // 文字串
    private String[] promptLines = {"该模式需要您配合", "音乐的节奏", "是否打开背景音乐?"};
    // 评分项名称
    public static final String[] resultNames = {"最大连击", "完美击杀", "优秀击杀", "一般击杀"};
    // 各评分项的得分
    public static int[] resultScores = new int[5];
    // 重试数
    private int retryCount = 0;
    // 每个模式的音轨数
    private static int[] tracksPerMode = {3, 3, 3};
    // 音轨的资源索引
    private static int[] musicIds = {25, 26, 27};
    // 加载精灵用的空缓存
    private int[] emptyImageList = new int[0];
    // 音轨
    private Track[] tracks;
    // 主角精灵
    private Sprite heroSprite;
    // 敌人精灵
    private Sprite enemySprite;
    // 敌人用图
    private Image[] enemyImages;
    // 判定与连击数字精灵
    private Sprite digitSprite;
    // 判定指示精灵
    private Sprite indicatorSprite;
    // 按键精灵
    private Sprite keySprite;
    // 体力条精灵
    private Sprite healthSprite;
    // 初始步骤
    private int loadStep;
    // 模式
    private int mode;
    // 背景块
    private Image backgroundTile;
    // 底部横条图
    private Image bottomBanner;
    // 附加背景图
    private Image bonusImage;
    // 场景精灵
    private Sprite stageSprite;
    // BOSS精灵
    private Sprite bossSprite;
    // 边缘块
    private Image edgeTile;
    // 帧计数
    private int tickCount;
    // 背景X偏移
    private int bgOffsetX;
    // 背景Y偏移
    private int bgOffsetY;
    // 场景层滚动位置
    private int sceneScroll;
    // 前景帧
    private int foregroundFrame;
    // 前景滚动位置
    private int foregroundScroll;
    // 出场特效帧
    private int entranceFrame;
    // 主角入场与退场的偏移
    private int heroOffset;
    // 主角攻击动画帧
    private int attackFrame;
    // 动画帧
    private int animFrame;
    // 入场后的等待计时
    private int entranceWait;
    // 攻击残影帧数组
    private int[] afterimageFrames;
    // 攻击方向
    private int attackDirection;
    // 主角闪烁
    private boolean flashing;
    // 背景块的平铺数量
    private static int[][] bgTileCounts = {{2, 1}, {3, 4}, {1, 1}};
    // 背景滚动的间隔帧与步长
    private static int[][][] bgScrollSteps = {{{1, 0}, {1, 0}}, {{1, -2}, {1, 1}}, {{1, 0}, {1, 0}}};
    // 待机动作
    private static int[] heroIdleActions = {5, 5, 0};
    // 攻击时叠加的动作
    private static int[] attackOverlayActions = {11, 11, 10};
    // 攻击动作
    private static int[][] heroAttackActions = {{7, 8, 9}, {7, 8, 9}, {2, 3, 4}};
    // 攻击动作长度
    private static int[][] heroAttackLengths = {{4, 4, 4}, {4, 4, 4}, {4, 4, 4}};
    // 主角坐标数组
    private static int[][] heroPositions = {{184, 82}, {244, 299}, {220, 242}};
    // 层Alpha值
    private static int[] afterimageAlphas = {32, 64, 128};
    // 残影偏移量
    private static int[][][] afterimageOffsets = {{{-14, -24}, {-12, -21}, {-8, -14}}, {{-24, 14}, {-21, 12}, {-14, 8}}, {{-28, 0}, {-24, 0}, {-16, 0}}};
    // 出场特效偏移
    private static int[][] entranceEffectOffsets = {{70, 15}, {30, -65}, {30, -60}};
    // 缩放系数
    private int scaleFactor;
    // 敌人前进动作
    private static int[] enemyAdvanceActions = {2, 2, 0};
    // 敌人攻击动作
    private static int[] enemyAttackActions = {3, 3, 1};
    // 敌人被击败动作
    private static int[] enemyDefeatActions = {5, 5, 4};
    // 前进动作帧数
    private static int[] advanceFrameCounts = {6, 6, 6};
    // 攻击动作帧数
    private static int[] attackFrameCounts = {6, 6, 6};
    // 被击败动作帧数
    private static int[] defeatFrameCounts = {5, 5, 5};
    // 比例数组
    private static int[][] offsetScales = {{200, 346}, {346, -200}, {400, 0}};
    // 敌人位置调整
    private static int[][] offsetAdjust = {{-33, 50}, {50, 35}, {14, 50}};
    // 最后判定
    private int lastJudgement;
    // 判定帧
    private int judgeFrames;
    // 判定结果数组
    private int[] judgeTimers;
    // 判定动画计时器
    private int[] judgeAnimTimers;
    // 当前判定索引
    private int judgeIndex;
    // 判定的帧索引映射
    private static int[] judgeFrameIndices = {0, 1, 2, 3, 4, 4, 4, 4, 4};
    // 判定上移偏移
    private static int[] judgeOffsets = {0, 0, 2, 4, 6, 8, 10, 12};
    // 判定Alpha值
    private static int[] judgeAlphas = {255, 255, 225, 200, 175, 150, 125, 100, 75};
    // 按键动画计时器
    private int[] keyPressTimers;
    // 按键精灵的动作索引
    private static int[][] keyActions = {{0, 1}, {2, 3}, {4, 5}};
    // 按键精灵的位置
    private static int[][][] keyPositions = {{{80, 188}, {136, 172}, {192, 188}}, {{81, 37}, {137, 21}, {193, 37}}, {{81, 29}, {137, 13}, {193, 29}}};
    // 目前连击
    private int currentCombo;
    // 最大连击
    private int maxCombo;
    // 连击数进位动画
    private int comboAnimState;
    // 击杀数
    private int killCount;
    // 数字动画状态
    private int digitColorState;
    // 体力
    private int health;
    // 显示的体力
    private int displayedHealth;
    // 标题图
    private Image titleImage;
    // 对话头像图
    private Image faceImage;
    // 对话框精灵
    private Sprite dialogSprite;
    // 空闲计数器
    private int idleCounter = 0;
    // 对话框动画计时
    private int dialogBoxTimer;
    // 对话阶段
    private int dialogPhase;
    // 对话完成
    private boolean lineComplete;
    // 行索引
    private int lineIndex;
    // 当前段的首行
    private int lineStart;
    // 已显示字数
    private int charIndex;
    // 行滚动
    private int lineScroll;
    // 行结束后的等待计时
    private int lineWait;
    // 判定位置
    private static int[][] hudPositions = {{269, 160}, {316, 229}, {295, 187}};
    // 练习的剩余距离
    private int practiceDistance;
    // 当前练习轨道索引
    private int practiceLane;
    // 等待按键
    private boolean pending;
    // 已完成的轨道
    private boolean[] lanesDone;
    // 轨道位置数组
    private static int[] lanePositions = {600, 400, 200};
    // 轨道对应的按键
    private static byte[] laneKinds = {0, 2, 1};
    // 延时数组
    private static int[] laneDelays = {4, 2, 0};
    // BOSS提示动作
    private static int[] bossHintActions = {8, 9, 2};
    // 轨道对应的按键动画
    private static int[] laneOrder = {0, 2, 1};
    // 各判定的次数
    private static int[] hitCounts = null;
    // 练习
    private boolean practice;
    // 百人斩图
    private Image hundredKillImage;
    // 按键叠加层
    private static Overlay[] overlays;
    // 叠加层对应的键值
    private static int[] overlayIds = {2112, 1040, 4128};
    // 对话的数组
    private String[][] dialogueLines = {{"！！有埋伏？", "<n>", "别小看人了！", "来吧！！"},
            {"！！是援兵吗？", "怎么来得那么快？"},
            {"来吧！让你们尝", "尝鬼影刀的厉害！"}};
    // 轨道对应的叠加层
    private int[] laneMap = {1, 2, 0};
    // 叠加层的提示状态
    private static boolean[] laneLocked = null;
    // 百人斩图的步骤
    private int bannerStep = 0;
    // 百人斩图的亮度
    private int bannerAlpha = 0;
    // 闪光褪色步骤
    private static int[] flashFadeSteps = {0, 30, 15, 10, 5, 4, 3, 2, 1, 0};
    // 左标签
    private String leftLabel;
    // 右标签
    private String rightLabel;


    /**
     * Call this only after loadNextAsset has returned true, because resetStage reads heroSprite
     * and tracks[0]. hitCounts and keyPressTimers are allocated first because resetStage writes
     * into both.
     */
    public final void init() {
        judgeFrames = 0;
        hitCounts = new int[4]; 				//分配内存
        keyPressTimers = new int[3]; 			//按键计时器
        resetStage(); 							//重置状态
        ScreenFx.update(); 						//推进屏幕效果
        // release sets guiPanel to null, so a later init reloads the panel image instead of
        // reusing it.
        if (guiPanel == null) {
            guiPanel = Image.create(ResourceLoader.load("/gui/p.png")); //加载图像
        }
        // The full-screen rect is what state 13 checks so that a touch anywhere resumes from
        // pause.
        if (screenRect == null) 				//初始化触摸区域
        {
            screenRect = new Rect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // The rect is registered on every init and unregistered in release, so the two calls must
        // stay paired.
        ResourceLoader.addRect(screenRect); //注册触摸区域
    }

    public final void release() {
        // State 12 may have enabled music with volume 0 when the player chose not to play it; this
        // puts the enabled flag back to the global musicOn setting.
        Music.setEnabled(MainGame.musicOn);
        ScreenFx.setTheme(MainGame.themeIndex);
        bonusImage = null; 						//丢弃对象引用
        ResourceLoader.removeRect(screenRect); //注销触摸区域
        guiPanel = null; 						//丢弃对象引用
        // Hides the three key overlays built in the first load step.
        MainGame.hideOverlays(overlays);
        hundredKillImage = null; 						//百人斩图
        tracks = null; 							//丢弃音轨
        if (heroSprite != null) {
            heroSprite.release(); 	//删除对象
            heroSprite = null;
        }
        if (enemySprite != null) 				//删除敌人精灵
        {
            enemySprite.release();
            enemySprite = null;
        }
        if (enemyImages != null) 				//删除敌人用图
        {
            // Each slot is cleared before the array itself is dropped.
            for (int i = enemyImages.length - 1; i >= 0; --i) {
                enemyImages[i] = null;
            }
            enemyImages = null;
        }
        if (digitSprite != null) 					//删除分数数字精灵
        {
            digitSprite.release();
            digitSprite = null;
        }
        if (keySprite != null) 				//按键精灵
        {
            keySprite.release();
            keySprite = null;
        }
        if (healthSprite != null) 				//体力条精灵
        {
            healthSprite.release();
            healthSprite = null;
        }
        backgroundTile = null; 					//背景块
        bottomBanner = null; 						//底部横条图像
        if (stageSprite != null) 				//场景精灵
        {
            stageSprite.release();
            stageSprite = null;
        }
        if (bossSprite != null) 				//Boss精灵
        {
            bossSprite.release();
            bossSprite = null;
        }
        edgeTile = null; 						//边缘块
        titleImage = null; 						//标题图
        faceImage = null; 						//对话头像图
        if (dialogSprite != null) 				//对话框
        {
            dialogSprite.release();
            dialogSprite = null;
        }
        // Requested after all image and sprite references above have been dropped, so they can be
        // collected before the next screen loads.
        System.gc();
        // In challenge mode the screen effect is restarted and the main game reloads its own
        // images before it takes over.
        if (MainGame.challengeMode) {
            ScreenFx.start(0);
            MainGame.instance.loadImages();
        }

    }

    public final void pause() {
        // An outside pause uses the same rules as the in-game pause key.
        enterPause();
    }

    private void enterPause() {
        // Music stops on every pause. Leaving state 11 through retry restarts from the fade-in,
        // and state 13 returns to a state that has no music running.
        Music.stop();
        //播放模式时跳转到暂停菜单
        if (state == 5) {
            // During play the pause goes to the retry or exit menu and is not resumable;
            // previousState is not saved here.
            state = 11;
            return;
        }
        //已在暂停界面
        if (state == 11 || state == 13) {
            //什么也不发生
        }
        //其他状态
        else {
            // State 13 restores this on any key or touch.
            previousState = state; //保留
            state = 13; //按任意键继续的暂停
            // The labels are cleared because state 13 draws its own prompt.
            rightLabel = "";
            leftLabel = "";
        }

    }


    public final void paint(Graphics g) {
        // An exception ends this frame's drawing without reaching the caller, so later layers and
        // labels are skipped for that frame.
        try {
            g.setColor(0xFFFFFF);  //设置画面颜色为白色
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);  //填充矩形
            // Each case draws its layers back to front: background, then track or lanes, then
            // hero, HUD and foreground, then any overlay.
            switch (state) {
                case 1: //淡入状态
                    drawBackground(g);
                    drawForeground(g);
                    ScreenFx.draw(g);             //渐变覆盖
                    break;
                case 2:
                    // 主角入场
                    drawBackground(g);
                    drawHero(g);
                    drawForeground(g);
                    break;
                case 3:
                    drawBackground(g);
                    drawHero(g);
                    drawForeground(g);
                    //开场对话框
                    dialogSprite.setAction(0);
                    // dialogBoxTimer runs from 5 down to 0 to slide the box in, and from 0 back up
                    // to 5 to slide it out. At 5 the box is 90 px lower and 180 px further left.
                    dialogSprite.draw(g, 0, GameCanvas.screenHeight + 90 * dialogBoxTimer / 5);
                    // Action 0 is the lower part of the box, moved down by the timer, and action 1
                    // is the side part, moved left by it; the title image slides by its own
                    // height.
                    dialogSprite.setAction(1);
                    dialogSprite.draw(g, 0 - 180 * dialogBoxTimer / 5, GameCanvas.screenHeight);
                    g.drawImage(titleImage, 0 - titleImage.getHeight() * dialogBoxTimer / 5, GameCanvas.screenHeight, 36);
                    // The text is shown only in phase 2; phases 1 and 3 only slide the box.
                    if (dialogPhase == 2) {
                        // The face image is clipped to an 80 by 24 window, then the clip moves to
                        // the 240 by 50 text area so that scrolled lines are cut off at its edges.
                        g.setClip(156, 234, 80, 24);
                        g.drawImage(faceImage, 196, 210, 17);
                        g.setClip(187, 273, 240, 50);
                        String[] lines = dialogueLines[mode];
                        g.setFont(0);
                        g.setColor(0);
                        // While the first line of a paragraph is typing, only that line is shown
                        // at y 298. After that, the previous line sits above and the current line
                        // below, 25 px apart, and both are lifted by lineScroll while a scroll is
                        // running.
                        if (lineIndex == lineStart) {
                            g.drawString(lines[lineIndex].substring(0, charIndex), 187, 298, 36);
                        } else {
                            g.drawString(lines[lineIndex - 1], 187, 298 - (lineScroll == -1 ? 0 : lineScroll), 36);
                            g.drawString(lines[lineIndex].substring(0, charIndex), 187, 323 - (lineScroll == -1 ? 0 : lineScroll), 36);
                        }

                        // The typing state advances here, once per painted frame, and not in
                        // update. Update only reads lineComplete to let the player close the box.
                        if (!lineComplete) {
                            // "<n>" 表示另起一段
                            if (lines[lineIndex].equals("<n>")) {
                                // The marker line is skipped and a new paragraph starts at the
                                // next line, so the old text is not shown above it.
                                lineScroll = -1;
                                ++lineIndex;
                                lineStart = lineIndex;
                                charIndex = 0;
                            }

                            // One character is revealed per frame. For example, "来吧！！" takes 4
                            // frames to show fully.
                            if (lines[lineIndex] != null && lines[lineIndex].length() > 0 && charIndex < lines[lineIndex].length()) {
                                ++charIndex;
                            } else if (lineIndex == lineStart && lineScroll == -1) {
                                if (lineIndex < lines.length - 1) {
                                    lineScroll = 0;
                                } else {
                                    lineComplete = true;
                                }
                            } else {
                                // Once a shown line is fully typed, including during a scroll,
                                // lineWait gains one frame's 64 ms.
                                lineWait += 64;
                            }

                            // At 1000 ms, about 16 frames, the next line scrolls in, or the
                            // dialogue is marked complete after the last line.
                            if (lineWait >= 1000) {
                                lineWait = 0;
                                if (lineIndex < lines.length - 1) {
                                    lineScroll = 0;
                                } else {
                                    lineComplete = true;
                                }
                            }

                            if (lineScroll != -1) {
                                // Each scroll moves 5 px per frame. It stops at 25 px, the gap
                                // between the two text rows, which takes 5 frames, and then typing
                                // of the next line begins.
                                lineScroll += 5;
                                if (lineScroll >= 25) {
                                    lineScroll = -1;
                                    ++lineIndex;
                                    charIndex = 0;
                                }
                            }
                        }

                        // The full-screen clip is restored so that later drawing is not cut to the
                        // text box.
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }

                    break;
                case 4: //练习模式
                    drawBackground(g);
                    drawHero(g);
                    drawKeys(g);
                    for (int i = 0; i < 3; ++i) //三条轨道
                    {
                        // Distance is converted back to time with the inverse of drawLane's offset
                        // * 800 / scaleFactor. For example, with practiceDistance 1000 and
                        // scaleFactor 6000, lane 0 at 600 gets offset 400 * 6000 / 800 = 3000.
                        drawLane(g, (practiceDistance - lanePositions[i]) * scaleFactor / 800, laneKinds[i], lanesDone[i], (practiceDistance - lanePositions[i]) * scaleFactor / 800, false);
                    }
                    drawJudgeIcons(g);
                    // The keys are drawn a second time so that they appear above the lane enemies.
                    drawKeys(g);
                    drawScore(g);
                    drawHealthBar(g);
                    drawForeground(g);
                    drawOverlays(g);
                    break;
                case 5: //播放模式
                    drawBackground(g);
                    tracks[trackIndex].draw(g);
                    drawHero(g);
                    drawJudgeIcons(g);
                    drawKeys(g);
                    drawScore(g);
                    drawHealthBar(g);
                    drawForeground(g);
                    // 击杀数达到100时显示百人斩图
                    if (killCount == 100 && bannerStep == 0) {
                        bannerStep = 1;
                        bannerAlpha = 255;
                    }

                    // The banner stays up for steps 1 to 41, which is 41 frames. Only steps 1 to 9
                    // are tinted; the tint starts at 255 and falls by flashFadeSteps percent of
                    // 255 per step: 255, 217, 192, 180, 170, 163, 158, 156, 156.
                    if (hundredKillImage != null && bannerStep >= 1 && bannerStep <= 41) {
                        g.save();
                        if (bannerStep <= 9) {
                            g.setTint(bannerAlpha, bannerAlpha, bannerAlpha);
                        }

                        g.drawImage(hundredKillImage, GameCanvas.centerX, 180, 3);
                        g.restore();
                        ++bannerStep;
                        if (bannerStep <= 9) {
                            // The step is incremented before the lookup, so the first reduction
                            // uses flashFadeSteps[2] (15, giving 38) and index 1 is never read.
                            bannerAlpha -= flashFadeSteps[bannerStep] * 255 / 100;
                        }
                    }

                    drawOverlays(g);
                    if (guiPanel != null) {
                        g.drawImage(guiPanel, 0, 359, 36);
                    }

                    break;
                case 6: //体力耗尽
                    drawBackground(g);
                    tracks[trackIndex].draw(g);
                    drawHero(g);
                    drawScore(g);
                    drawHealthBar(g);
                    drawForeground(g);
                    break;
                case 7: // 转场
                    drawBackground(g);
                    drawHero(g);
                    drawForeground(g);
                    break;
                case 8: //退出时淡出
                    drawBackground(g);
                    drawForeground(g);
                    ScreenFx.draw(g);
                    break;
                case 10: //结算画面
                    drawBackground(g);
                    // The content of the results panel, including resultScores, is drawn by
                    // LevelTable.
                    LevelTable.drawContent(g);
                    g.setColor(0xFFFFFF);
                    break;
                case 11:
                case 13:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setFont(0);
                    g.setColor(0);
                    g.drawString("暂停", GameCanvas.centerX, 180, 17);
                    if (state == 13) {
                        g.drawString("请按任意键", GameCanvas.centerX, 222, 17);
                    }

                    g.setColor(0);
                    break;
                case 12:
                    drawBackground(g);
                    drawHero(g);
                    LevelTable.drawFrame(g);
                    //绘制音乐配合提示
                    if (1 == LevelTable.phase) {
                        g.setFont(0);
                        g.setColor(0xFFFFFF);
                        for (int i = 0; i < promptLines.length; i++) {
                            g.drawString(promptLines[i], GameCanvas.centerX, 110 + i * 22, 17);
                        }

                        int optionY = 110 + 22 * promptLines.length + 25;
                        g.drawString("是", 280, optionY, 17);
                        g.drawString("否", 360, optionY, 17);
                        // The box is centred on whichever option is selected. If centerX is 320,
                        // the box x is 268 or 348, which is 12 left of the text at 280 for 是 or
                        // 360 for 否.
                        g.drawRect(GameCanvas.centerX + 40 * (selectedOption == 0 ? -1 : 1) - 12, optionY - 2, 24, 24);
                    }
                    // The panel animation advances from paint, so it moves once per painted frame.
                    LevelTable.tick();
                    g.setColor(0xFFFFFF);
                    break;
                default:
                    break;
            }

            g.setFont(0);
            // The labels are drawn in every state. Only the states that set them to non-null make
            // them appear.
            if (leftLabel != null) {
                g.drawString(leftLabel, 0, GameCanvas.screenHeight, 36);
            }

            if (rightLabel != null) {
                g.drawString(rightLabel, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            }
        } catch (Exception ex) {
        }


    }

    /**
     * Resets everything for one attempt and restarts from track 0 with a fade-in. It is called by
     * init and by retry from the pause menu, and needs heroSprite, tracks[0], hitCounts and
     * keyPressTimers to exist already.
     */
    private void resetStage() {
        afterimageFrames = new int[3];

        for (int i = 0; i < 3; ++i) {
            // A value of -1 marks an afterimage slot as idle; updateHeroAnim starts slots by
            // setting them to 0.
            afterimageFrames[i] = -1;
        }

        heroSprite.setAction(heroIdleActions[mode]);
        heroSprite.setLoop(true);
        attackFrame = -1;
        // These are the resting values at which updateCombo stops counting; registerHit lowers
        // them to start the digit animations.
        digitColorState = 3;
        comboAnimState = 2;
        trackIndex = 0;
        // Example: a tempo of 500 gives scaleFactor 6000, beatLength 128 and beatSpan 512. One
        // frame's beatLength then covers 128 * 800 / 6000 = 17 distance units.
        scaleFactor = 3000000 / tracks[trackIndex].getTempo();
        beatLength = 64 * 1000 / tracks[trackIndex].getTempo();
        // registerHit divides four times the hit distance by beatSpan, so each judgement band is
        // one beatLength wide.
        beatSpan = beatLength << 2;

        for (int i = 0; i < hitCounts.length; ++i) {
            hitCounts[i] = 0;
        }

        maxCombo = 0;
        currentCombo = 0;
        killCount = 0;
        // Health starts at 30 out of a cap of 100.
        health = 30;
        displayedHealth = 30;

        for (int i = 0; i < 3; ++i) {
            // A value of 3 is past the two-frame press animation, so every key starts drawn
            // unpressed.
            keyPressTimers[i] = 3;
        }

        // A value of 3 means no judgement icon, in both lastJudgement and judgeTimers.
        lastJudgement = 3;
        judgeTimers = new int[3];
        judgeAnimTimers = new int[3];
        judgeIndex = 0;

        for (int i = 0; i < 3; ++i) {
            judgeTimers[i] = 3;
        }

        flashing = false;
        // State 1 waits until ScreenFx.progress reaches 0 before the hero enters.
        ScreenFx.start(1);
        state = 1;
        leftLabel = null;
        rightLabel = null;
        bannerStep = 0;
        // A new array clears any lane hint left locked by an earlier attempt; drawOverlays reads
        // it, so it must exist before the first paint.
        laneLocked = new boolean[3];
    }


    public final void update() {
        // 改变操作状态
        try {
            switch (state) {
                case 1:
                    // 等待淡入结束
                    updateBackground();
                    updateForeground();
                    ScreenFx.update();
                    // When the fade ends, the entrance begins with the hero 200 time units behind
                    // his place.
                    if (ScreenFx.progress == 0) {
                        animFrame = 0;
                        heroOffset = -200;
                        entranceFrame = -1;
                        entranceWait = -1;
                        state = 2;
                    }

                    return;
                case 2:
                    // 主角入场
                    updateBackground();
                    updateHeroAnim();
                    updateForeground();
                    if (heroOffset < 0) {
                        // Each frame brings the hero one beatLength closer; with beatLength 128
                        // this takes 2 frames.
                        heroOffset += beatLength;
                    }

                    // The offset is clamped to 0 once, and a 2000 ms wait starts. Counting 64 per
                    // frame, it passes 2000 after 32 frames.
                    if (heroOffset >= 0 && entranceWait == -1) {
                        heroOffset = 0;
                        entranceWait = 0;
                    }

                    if (entranceWait != -1) {
                        entranceWait += 64;
                        if (entranceWait > 2000) {
                            entranceFrame = 0;
                            entranceWait = -1;
                        }
                    }

                    // The entrance effect shows frames 1 to 5. At 6 the dialogue box starts
                    // sliding in from timer 5.
                    if (entranceFrame != -1) {
                        ++entranceFrame;
                        if (entranceFrame == 6) {
                            entranceFrame = -1;
                            dialogBoxTimer = 5;
                            dialogPhase = 1;
                            state = 3;
                        }
                    }

                    return;
                case 3:
                    updateBackground();
                    updateHeroAnim();
                    // Phase 1 slides the box in over 5 frames, phase 2 waits for the typed text
                    // and a confirm, phase 3 slides it out over 5 frames, and phase 0 means
                    // finished.
                    switch (dialogPhase) {
                        case 1:
                            --dialogBoxTimer;
                            if (dialogBoxTimer == 0) {
                                lineIndex = 0;
                                lineStart = 0;
                                charIndex = 0;
                                lineComplete = false;
                                dialogPhase = 2;
                                lineScroll = -1;
                            }
                            break;
                        case 2:
                            // The confirm is accepted only after paint has marked the last line
                            // complete.
                            if (lineComplete && (Input.isPressed(2112) || MainGame.isTouched(MainGame.lowerPanel))) {
                                dialogBoxTimer = 0;
                                dialogPhase = 3;
                            }
                            break;
                        case 3:
                            ++dialogBoxTimer;
                            if (dialogBoxTimer == 5) {
                                dialogPhase = 0;
                            }
                            break;
                        default:
                            break;
                    }

                    updateForeground();
                    // The code below runs once, on the frame the box finishes sliding out.
                    if (dialogPhase != 0) {
                        return;
                    }

                    // The practice lanes are set up whether or not practice is on; beginPlayback
                    // decides whether state 4 runs.
                    practiceDistance = 1000;
                    pending = false;
                    practiceLane = 0;
                    lanesDone = new boolean[3];

                    for (int i = 0; i < 3; ++i) {
                        lanesDone[i] = false;
                    }

                    // With music already on, the prompt is skipped. Otherwise state 12 asks first
                    // and starts playback at LevelTable phase 3.
                    if (MainGame.musicOn) {
                        beginPlayback();
                        return;
                    }

                    state = 12;
                    LevelTable.show();
                    return;
                case 4:
                    // While a lane waits for its key, background, hero, judgement, combo, health
                    // and distance all stop; only the key timers and the boss hint keep moving.
                    if (!pending) {
                        updateBackground();
                        updateHeroAnim();
                        updateJudgeTimers();
                        updateCombo();
                        updateHealth();
                        updateForeground();
                    }

                    updateKeyTimers();
                    if (!pending) {
                        // Practice runs 1000 units of distance at about 17 per frame, so about 59
                        // frames if no key is awaited. Lane i stops the run once practiceDistance
                        // falls to its position plus its delay converted to distance. For lane 0:
                        // 600 + 4 * 128 * 800 / 6000 = 668.
                        practiceDistance -= beatLength * 800 / scaleFactor;
                        // A lane stops the run only if it is the next lane in order and is not yet
                        // done. Its threshold is its position plus its delay converted from beats
                        // to distance.
                        if (practiceLane < 3 && practiceDistance - lanePositions[practiceLane] - laneDelays[practiceLane] * beatLength * 800 / scaleFactor <= 0 && !lanesDone[practiceLane]) {
                            pending = true;
                            // While the lane is locked, drawOverlays returns that overlay to its
                            // odd state after each animation.
                            laneLocked[laneMap[practiceLane]] = true;
                            bossSprite.setAction(bossHintActions[practiceLane]);
                            bossSprite.setLoop(true);
                        }
                    } else {
                        bossSprite.update();
                        // Only the lane's own key clears it; no key (-1) or any other key leaves
                        // it waiting. laneKinds makes lane 0 need key 0, lane 1 key 2 and lane 2
                        // key 1.
                        if (pressedKeyIndex() == laneKinds[practiceLane]) {
                            lanesDone[practiceLane] = true;
                            laneLocked[laneMap[practiceLane]] = false;
                            // In state 4 the band is the delay itself, since 4 * delay *
                            // beatLength / (4 * beatLength) = delay. Lane 0 (band 4) and lane 1
                            // (band 2) count in hitCounts[2], and lane 2 (band 0) counts in
                            // hitCounts[0].
                            registerHit(laneDelays[practiceLane] * beatLength, laneKinds[practiceLane]);
                            // In practice this is the only place that starts key animations,
                            // because updateKeyTimers ignores presses in state 4.
                            keyPressTimers[laneOrder[practiceLane]] = 0;
                            ++practiceLane;
                            pending = false;
                        }
                    }

                    // After all three lanes, the distance keeps running down; at 0 the first track
                    // starts and play begins.
                    if (practiceDistance <= 0) {
                        tracks[trackIndex].start();
                        state = 5;
                        return;
                    }

                    return;
                case 5:
                    updateBackground();
                    updateHeroAnim();
                    updateJudgeTimers();
                    updateKeyTimers();
                    updateCombo();
                    updateHealth();
                    updateForeground();
                    tracks[trackIndex].update();
                    if (Input.isPressed(1) || MainGame.isLeftTouched()) {
                        enterPause();
                    }

                    // No soft-key labels are shown during play.
                    leftLabel = null;
                    rightLabel = null;
                    return;
                case 6:
                    updateBackground();
                    // Health-out lasts until elapsed, as distance, passes 1000. With scaleFactor
                    // 6000 and beatLength 128 that needs elapsed of at least 7680, which is 60
                    // frames. drawLane subtracts elapsed so that enemies keep advancing meanwhile.
                    if (state == 6 && elapsed * 800 / scaleFactor > 1000) {
                        elapsed = 0;
                        state = 7;
                    }

                    elapsed += beatLength;
                    updateHeroAnim();
                    updateCombo();
                    updateHealth();
                    updateForeground();
                    return;
                case 7:
                    updateBackground();
                    updateHeroAnim();
                    updateForeground();
                    // The hero walks off at 1.5 beatLength per frame. With beatLength 128 that is
                    // 192 per frame, and the offset passes 800 on the fifth frame.
                    heroOffset += beatLength * 3 / 2;
                    if (heroOffset > 800) {
                        state = 10;
                        LevelTable.show();
                        Music.stop();

                        // Scores follow the order of resultNames. For example, a max combo of
                        // 50, 30 perfect, 10 excellent and 5 ordinary give 10000 + 2400 + 500 +
                        // 150 = 13050.
                        resultScores[1] = hitCounts[0] * 80;
                        resultScores[2] = hitCounts[1] * 50;
                        resultScores[3] = hitCounts[2] * 30;
                        resultScores[0] = maxCombo * 200;
                        int total = resultScores[0] + resultScores[1] + resultScores[2] + resultScores[3];
                        // Outside challenge mode the total is added to slot 8 and saved. In
                        // challenge mode it goes into the ranking instead.
                        if (!MainGame.challengeMode) {
                            MainGame.slotScores[8] += total;
                            MainGame.saveSlot();
                            LevelLoader.results[4] = total;
                            return;
                        }

                        LevelLoader.results[4] = total;
                        int rank = 0;
                        //插入排行榜
                        while (rank < MainGame.rankScores[1].length) {
                            if (total >= MainGame.rankScores[1][rank]) {
                                if (rank <= MainGame.rankScores[1].length - 1) {
                                    for (int i = MainGame.rankScores[1].length - 1; i > rank; --i) {
                                        MainGame.rankScores[1][i] = MainGame.rankScores[1][i - 1];
                                        MainGame.rankScenes[i] = MainGame.rankScenes[i - 1];
                                    }
                                }

                                MainGame.rankScores[1][rank] = total;
                                // The ranking stores this screen's mode with each score.
                                MainGame.rankScenes[rank] = this.mode;
                                MainGame.saveRanks();
                                return;
                            }

                            ++rank;
                        }

                        return;
                    }

                    return;
                case 8:
                    // 退出时停止音乐
                    if (Music.isPlaying()) {
                        // Music is stopped only if it is playing, before control returns to the
                        // main screen.
                        Music.stop();
                    }

                    //返回主界面
                    ResourceLoader.switchTo(MainGame.instance);

                    return;
                case 10:
                    leftLabel = "确定";
                    rightLabel = null;
                    // In phase 1 the results panel waits for a confirm and then moves to phase 2.
                    // In phase 3, set by LevelTable, the exit fade starts.
                    if (LevelTable.phase == 1) {
                        if (!Input.isPressed(2113) && !MainGame.isLeftTouched()) {
                            return;
                        }

                        LevelTable.phase = 2;
                        return;
                    }

                    if (LevelTable.phase == 3) {
                        heroOffset = 0;
                        state = 8;
                        ScreenFx.start(2);
                        return;
                    }

                    return;
                case 11: //暂停
                    // The left soft key retries and the right one exits.
                    rightLabel = "退出挑战";
                    leftLabel = "重新挑战";
                    //只能按退出重进两个按钮
                    if (!Input.isPressed(2) && !MainGame.isRightTouched()) {
                        if (!Input.isPressed(2113) && !MainGame.isLeftTouched()) {
                            return;
                        }

                        // A retry restarts the whole stage, with less health for each earlier
                        // retry in this screen's life.
                        ++retryCount;
                        resetStage();
                        // resetStage has just started the fade; this advances it once, as init
                        // does.
                        ScreenFx.update();
                        health = 30;

                        // Health is 30 divided by 3 once per retry and never drops below 1. For
                        // example: first retry 10, second 3, third 1, fourth 0, raised to 1.
                        for (int i = 0; i < retryCount; ++i) {
                            health /= 3;
                        }

                        health = health <= 0 ? 1 : health;
                        displayedHealth = health;
                        return;
                    }

                    ResourceLoader.switchTo(MainGame.instance);
                    return;
                case 12: //背景音乐选择
                    leftLabel = "确定";
                    rightLabel = null;
                    if (1 == LevelTable.phase) {
                        // This key toggles between the two options and stays in the prompt.
                        if (Input.isPressed(5168)) {
                            selectedOption = selectedOption == 0 ? 1 : 0;
                            return;
                        }

                        if (!Input.isPressed(2113) && !MainGame.isLeftTouched()) {
                            return;
                        }

                        // Yes turns music on globally. No enables the player at volume 0 and
                        // leaves musicOn unchanged, and release later puts the enabled flag back
                        // to musicOn.
                        if (selectedOption == 0) {
                            MainGame.musicOn = true;
                            Music.setEnabled(true);
                        } else {
                            Music.setEnabled(true);
                            Music.setVolume(0);
                        }

                        leftLabel = null;
                        rightLabel = null;
                        LevelTable.phase = 2;
                        return;
                    }

                    if (3 == LevelTable.phase) {
                        beginPlayback();
                        return;
                    }

                    return;
                case 13: //暂停，按任意键继续
                    leftLabel = null;
                    rightLabel = null;

                    // Returns to the state saved by enterPause.
                    if (Input.isPressed(-1) || screenRect != null && screenRect.isPressed()) {
                        state = previousState;
                        return;
                    }

                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Practice runs its lanes first, and state 4 starts the track itself once practiceDistance runs
     * out.
     */
    private void beginPlayback() {
        // In practice mode the lane run comes first, and state 4 starts the track itself once
        // practiceDistance runs out.
        if (practice) {
            state = 4;
        } else {
            tracks[trackIndex].start();
            state = 5;
        }

    }

    public final void advanceTrack() {
        // The next track recomputes beatLength and beatSpan from its own tempo. scaleFactor keeps
        // the value set from track 0 by resetStage.
        if (trackIndex < tracks.length - 1) {
            ++trackIndex;
            beatLength = 64 * 1000 / tracks[trackIndex].getTempo();
            beatSpan = beatLength << 2;
            tracks[trackIndex].start();
        } else {
            // Once the last track ends, the running combo is folded into maxCombo before scoring,
            // then the walk-off starts.
            if (maxCombo < currentCombo) {
                maxCombo = currentCombo;
            }

            elapsed = 0;
            state = 7;
        }
    }

    public final int pressedKeyIndex() {
        // Returns the index into keyCodes of the first pressed key, so a lower index wins when
        // several keys are pressed, and -1 when none is pressed.
        for (int i = 0; i < keyCodes.length; ++i) {
            if (Input.isPressed(keyCodes[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * kind selects the enemy image: 0 uses enemyImages[1], 1 uses enemyImages[0], 2 uses
     * enemyImages[2]. cleared switches to the defeat animation, which plays for defeatFrameCounts
     * beats of clearedOffset and then draws nothing.
     */
    public final void drawLane(Graphics g, int offset, byte kind, boolean cleared, int clearedOffset, boolean attacking) {
        switch (kind) {
            case 0:
                enemySprite.setImage(0, enemyImages[1]);
                break;
            case 1:
                enemySprite.setImage(0, enemyImages[0]);
                break;
            case 2:
                enemySprite.setImage(0, enemyImages[2]);
                break;
            default:
                break;
        }

        // Mode 0 also sets transform 7 on the hero, so heroes and enemies match in that mode.
        switch (mode) {
            case 0:
                enemySprite.setTransform(7);
                break;
            default:
                break;
        }

        // The enemy is drawn only while its distance lies strictly between -200 and 800. With
        // scaleFactor 6000, that is an offset between -1500 and 6000.
        if (offset * 800 / scaleFactor > -200 && offset * 800 / scaleFactor < 800) {
            if (state == 6) {
                offset -= elapsed;
            }

            if (!cleared) {
                if (attacking) {
                    // Frames are counted from the moment the offset reaches -beatSpan. With
                    // beatLength 128, offsets from -512 to -1279 give counts 0 to 5.
                    if (-(offset + beatSpan) / beatLength < attackFrameCounts[mode]) {
                        enemySprite.setAction(enemyAttackActions[mode]);
                        // The double modulo keeps the frame within 0 to count - 1 for negative
                        // values. For example, with a count of 6, -3 gives (-3 + 6) % 6 = 3.
                        enemySprite.setFrame((-(offset + beatSpan) / beatLength % attackFrameCounts[mode] + attackFrameCounts[mode]) % attackFrameCounts[mode]);
                        // Each offsetScales pair has a length of about 400, so an enemy covers
                        // about 400 px per scaleFactor of offset, along a direction set by the
                        // mode. Example: mode 2 with an offset equal to scaleFactor gives x 295 +
                        // 400 + 14 = 709 and y 187 + 0 + 50 = 237.
                        enemySprite.draw(g, hudPositions[mode][0] + offset * offsetScales[mode][0] / scaleFactor + offsetAdjust[mode][0], hudPositions[mode][1] + offset * offsetScales[mode][1] / scaleFactor + offsetAdjust[mode][1]);
                        return;
                    }
                }

                enemySprite.setAction(enemyAdvanceActions[mode]);
                // The advance animation steps one frame per beatLength of offset and loops through
                // its 6 frames.
                enemySprite.setFrame((offset / beatLength % advanceFrameCounts[mode] + advanceFrameCounts[mode]) % advanceFrameCounts[mode]);
                enemySprite.draw(g, hudPositions[mode][0] + offset * offsetScales[mode][0] / scaleFactor + offsetAdjust[mode][0], hudPositions[mode][1] + offset * offsetScales[mode][1] / scaleFactor + offsetAdjust[mode][1]);
            } else if (-clearedOffset / beatLength < defeatFrameCounts[mode]) {
                enemySprite.setAction(enemyDefeatActions[mode]);
                enemySprite.setFrame((-clearedOffset / beatLength % defeatFrameCounts[mode] + defeatFrameCounts[mode]) % defeatFrameCounts[mode]);
                enemySprite.draw(g, hudPositions[mode][0] + offset * offsetScales[mode][0] / scaleFactor + offsetAdjust[mode][0], hudPositions[mode][1] + offset * offsetScales[mode][1] / scaleFactor + offsetAdjust[mode][1]);
            }
        }

    }

    public final int getBeatSpan() {
        return beatSpan;
    }

    public final void registerMiss() {
        // A miss resets the combo, counts in hitCounts[3], costs 10 health with a floor of 0, and
        // tints the hero on the next drawn frame. If health reaches 0 in state 5, updateHeroAnim
        // moves to state 6.
        currentCombo = 0;
        ++hitCounts[3];
        health -= 10;
        if (health < 0) {
            health = 0;
        }

        flashing = true;
    }

    public final void registerHit(int time, int direction) {
        // The band is 4 * |time| / beatSpan, which is |time| divided by beatLength. Band 0 is
        // perfect, band 1 excellent, and bands 2 and 3 ordinary.
        int distance = MathUtil.abs(time);
        // Outside practice every hit raises combo and kills, and perfect and excellent hits also
        // restore health. In practice only the judgement is recorded, and band 4 also counts as
        // ordinary.
        if (state != 4) {
            ++currentCombo;
            if (maxCombo < currentCombo) {
                maxCombo = currentCombo;
            }

            ++killCount;
            digitColorState = 0;
            // The tens-digit animation restarts when the tens digit goes up, for example from 19
            // to 20. Going from 99 to 100 gives 0, which is not above 9, so it does not restart
            // there.
            if (killCount > 1 && killCount / 10 % 10 > (killCount - 1) / 10 % 10) {
                comboAnimState = 0;
            }

            judgeFrames = 0;
            // The three floating labels use a ring of slots. The newest hit takes the next slot,
            // which replaces the oldest label.
            ++judgeIndex;
            judgeIndex %= 3;
            judgeAnimTimers[judgeIndex] = 0;
            // Example with beatSpan 512: time 100 gives 400 / 512 = 0 (perfect), 200 gives 1, 300
            // gives 2, 500 gives 3, and 600 gives 4. In play, band 4 raises the kill count but
            // shows no label; the slot keeps its old judgement while its timer restarts.
            if ((distance << 2) / beatSpan == 0) {
                health += 2;
                ++hitCounts[0];
                lastJudgement = 2;
                judgeTimers[judgeIndex] = 2;
            } else if ((distance << 2) / beatSpan == 1) {
                ++health;
                lastJudgement = 1;
                judgeTimers[judgeIndex] = 1;
                ++hitCounts[1];
            } else if ((distance << 2) / beatSpan == 2 || (distance << 2) / beatSpan == 3) {
                ++hitCounts[2];
                lastJudgement = 0;
                judgeTimers[judgeIndex] = 0;
            }
        } else {
            judgeFrames = 0;
            ++judgeIndex;
            judgeIndex %= 3;
            judgeAnimTimers[judgeIndex] = 0;
            if ((distance << 2) / beatSpan == 0) {
                ++hitCounts[0];
                lastJudgement = 2;
                judgeTimers[judgeIndex] = 2;
            } else if ((distance << 2) / beatSpan == 1) {
                lastJudgement = 1;
                judgeTimers[judgeIndex] = 1;
                ++hitCounts[1];
            } else if ((distance << 2) / beatSpan == 2 || (distance << 2) / beatSpan == 4 || (distance << 2) / beatSpan == 3) {
                ++hitCounts[2];
                lastJudgement = 0;
                judgeTimers[judgeIndex] = 0;
            }
        }

        // Health is capped at 100 after any gain.
        if (health > 100) {
            health = 100;
        }

        // Key 0 maps to attack direction 1, and key 1 to direction 0. attackDirection indexes the
        // effect tables, so it must stay in 0..2.
        switch (direction) {
            case 0:
                attackDirection = 1;
                break;
            case 1:
                attackDirection = 0;
                break;
            case 2:
                attackDirection = 2;
                break;
            default:
                break;
        }

        // The attack runs once; updateHeroAnim ends it after heroAttackLengths frames.
        attackFrame = 0;
        heroSprite.setLoop(false);
    }

    public BattleScreen(int mode, boolean practice) {
        // The constructor only records the mode and whether practice runs; every asset arrives
        // through loadNextAsset.
        this.mode = mode;
        loadStep = 0;
        this.practice = practice;
    }

    public final boolean loadNextAsset() {
        // Each call loads one resource and returns false, and returns true once every step is
        // done. The first call also allocates arrays and builds the overlays.
        if (loadStep == 0) {
            tracks = new Track[tracksPerMode[mode]]; //加载音轨
            enemyImages = new Image[3];
            // Only mode 2 uses Scene, which drawBackground draws on top of its tiles.
            if (mode == 2) {
                Scene.init(new BackgroundLayer(), GameCanvas.screenWidth, GameCanvas.screenHeight);

                try {
                    Scene.load("/stage6");
                } catch (Exception ex) {
                }
            }

            //加载百人斩图
            if (hundredKillImage == null) {
                hundredKillImage = Image.create(ResourceLoader.load("/100kill/ui/100.png"));
            }

            //创建按键叠加层
            LevelLoader.prepare();
            // The loop bound comes from Constants.overlayRects, so that array must have no more
            // than three rows, matching overlays and overlayIds.
            overlays = new Overlay[3];

            for (int i = 0; i < Constants.overlayRects.length; ++i) {
                overlays[i] = new Overlay(Constants.overlayRects[i][0], Constants.overlayRects[i][1], Constants.overlayRects[i][2], Constants.overlayRects[i][3], overlayIds[i]);
                ResourceLoader.addRect(overlays[i]);
            }
        }

        // The resource id picks the target field. Ids 0, 3 and 6 fill track slot 0, ids 1, 4 and 7
        // slot 1, and ids 2, 5 and 8 slot 2, so each mode's load order chooses its tracks.
        if (loadStep < StageData.loadOrders[mode].length) {
            try {
                int resource = StageData.loadOrders[mode][loadStep];
                String path = StageData.paths[resource];
                switch (resource) {
                    case 0:
                    case 3:
                    case 6:
                        // All three tracks of a mode are given the same music path,
                        // musicIds[mode].
                        tracks[0] = Track.create(path, StageData.paths[musicIds[mode]], this);
                        break;
                    case 1:
                    case 4:
                    case 7:
                        tracks[1] = Track.create(path, StageData.paths[musicIds[mode]], this);
                        break;
                    case 2:
                    case 5:
                    case 8:
                        tracks[2] = Track.create(path, StageData.paths[musicIds[mode]], this);
                        break;
                    case 9:
                    case 10:
                        SpriteLoader loader;
                        //加载场景精灵
                        (loader = new SpriteLoader()).load(path, null, null);
                        stageSprite = new Sprite(loader);
                        break;
                    case 11: //加载场景精灵
                        (loader = new SpriteLoader()).load(path, null, null);
                        stageSprite = new Sprite(loader);
                        break;
                    case 12: //加载主角图
                        (loader = new SpriteLoader()).load(path, null, null);
                        heroSprite = new Sprite(loader);
                        break;
                    case 13: //加载敌人图
                        (loader = new SpriteLoader()).load(path, null, emptyImageList);
                        enemySprite = new Sprite(loader);
                        break;
                    case 14: //加载敌人用图1
                        enemyImages[0] = Image.create(ResourceLoader.load(path));
                        break;
                    case 15: //加载敌人用图2
                        enemyImages[1] = Image.create(ResourceLoader.load(path));
                        break;
                    case 16: //加载敌人用图3
                        enemyImages[2] = Image.create(ResourceLoader.load(path));
                        break;
                    case 17: //初始化分数字体
                        (loader = new SpriteLoader()).load(path, null, null);
                        digitSprite = new Sprite(loader);
                        // The indicator shares the digit sprite's loader but has its own looping
                        // action, which drawJudgeIcons advances every frame.
                        indicatorSprite = new Sprite(loader);
                        indicatorSprite.setGroup(0);
                        indicatorSprite.setAction(0);
                        indicatorSprite.setLoop(true);
                        break;
                    case 18: //加载按键精灵
                        (loader = new SpriteLoader()).load(path, null, null);
                        keySprite = new Sprite(loader);
                        break;
                    case 19: //加载体力条精灵
                        (loader = new SpriteLoader()).load(path, null, null);
                        healthSprite = new Sprite(loader);
                        break;
                    case 20:
                    case 23:
                    case 24: //加载背景块
                        backgroundTile = Image.create(ResourceLoader.load(path));
                        // In mode 2 the background step also loads the image whose strips
                        // drawBackground repeats below the top tile.
                        if (mode == 2) {
                            bonusImage = Image.create(ResourceLoader.load("/stage8.png"));
                        }
                        break;
                    case 21:
                        bottomBanner = Image.create(ResourceLoader.load(path));
                        bonusImage = Image.create(ResourceLoader.load("/op/pictures/3.png"));
                        break;
                    case 22: //加载边缘块
                        edgeTile = Image.create(ResourceLoader.load(path));
                        break;
                    case 32: //加载标题图
                        titleImage = Image.create(ResourceLoader.load(path));
                        break;
                    case 33:
                        faceImage = Image.create(ResourceLoader.load(path));
                        break;
                    case 34: //加载对话框动画
                        (loader = new SpriteLoader()).load(path, null, emptyImageList);
                        dialogSprite = new Sprite(loader);
                        break;
                    case 35: //加载BOSS精灵
                        (loader = new SpriteLoader()).load(path, null, null);
                        bossSprite = new Sprite(loader);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
            }

            // loadStep advances whether or not the load succeeded, so the sequence always reaches
            // its end.
            ++loadStep;
            return false;
        } else {
            return true;
        }
    }

    private static void drawOverlays(Graphics g) {
        //绘制按键叠加层
        if (LevelLoader.overlays != null) {
            for (int i = 0; i < LevelLoader.overlays.length; ++i) {
                if (Input.isPressed(overlayIds[i])) {
                    // A press shows the overlay's odd state, i * 2 + 1.
                    LevelLoader.overlays[i].setState(i * 2 + 1);
                }

                LevelLoader.overlays[i].draw(g, GameCanvas.screenWidth, GameCanvas.screenHeight);
                LevelLoader.overlays[i].update();
                if (LevelLoader.overlays[i].isFinished()) {
                    // When the animation ends, the overlay goes back to its even rest state unless
                    // its lane is locked in practice, in which case it stays odd.
                    LevelLoader.overlays[i].setState(i * 2 + (laneLocked[i] ? 1 : 0));
                }
            }
        }

    }

    public final int getLoadProgress() {
        // Example: with 20 load steps, step 5 reports 5 * 100 / 20 = 25.
        return loadStep < StageData.loadOrders[mode].length ? loadStep * 100 / StageData.loadOrders[mode].length : 100;
    }

    private void updateBackground() {
        // Java % keeps sceneScroll in (-662, 0]. drawBackground draws the layer at sceneScroll and
        // at sceneScroll + 662, so the two copies always cover the screen.
        sceneScroll -= 9;
        sceneScroll %= 662;
        ++tickCount;
        // Each bgScrollSteps entry holds a frame interval and a step for one axis. Mode 1 moves x
        // by -2 and y by +1 every frame; the other modes do not move.
        if (tickCount % bgScrollSteps[mode][0][0] == 0) {
            bgOffsetX += bgScrollSteps[mode][0][1];
        }

        if (tickCount % bgScrollSteps[mode][1][0] == 0) {
            bgOffsetY += bgScrollSteps[mode][1][1];
        }

        // Adding the width before % keeps the offset within 0 to width - 1 when the step is
        // negative, as long as one step is no larger than a tile.
        bgOffsetX = (bgOffsetX + backgroundTile.getWidth()) % backgroundTile.getWidth();
        bgOffsetY = (bgOffsetY + backgroundTile.getHeight()) % backgroundTile.getHeight();
        stageSprite.update();
    }

    private void drawBackground(Graphics g) {
        g.setColor(0);                       // 设置颜色为黑色
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);          // 填充整个 640x360 区域

        // The loops start one tile before the offset, so a tile always covers the gap left by
        // scrolling. Mode 0 draws 3 by 2 tiles.
        for (int i = -1; i < bgTileCounts[mode][0]; i++) {
            for (int j = -1; j < bgTileCounts[mode][1]; j++) {
                g.drawImage(backgroundTile,
                        bgOffsetX + i * backgroundTile.getWidth(),
                        bgOffsetY + j * backgroundTile.getHeight(),
                        20);
            }
        }
        //绘制背景图
        switch (mode) {
            case 0:
                g.drawImage(bonusImage, 0, backgroundTile.getHeight(), 0);
                g.drawImage(bottomBanner, 0, GameCanvas.screenHeight, 36);

                // Copies of the banner are added to the right until they reach the screen width.
                for (int x = bottomBanner.getWidth(); x < GameCanvas.screenWidth; x += bottomBanner.getWidth()) {
                    g.drawImage(bottomBanner, x, GameCanvas.screenHeight, 36); 		//平铺底部横条
                }

                for (int i = 0; i < 6; ++i) {
                    g.drawRegion(edgeTile, 0, i * 33, i * 33, 53, 0, 0, i * 53, 20);
                }

                stageSprite.draw(g, 0, 0); // 绘制场景精灵
                return;
            case 1:
                stageSprite.draw(g, 0, GameCanvas.screenHeight);
                return;
            case 2:
                g.drawRegion(backgroundTile, 0, 0, backgroundTile.getWidth(), backgroundTile.getHeight(), 2, backgroundTile.getWidth(), 0, 0);
                int top = backgroundTile.getHeight();

                // Five rows are drawn, spaced by the image height. Each row has three 239 px
                // copies of one 24 px strip, at x 0, 239 and 478.
                for (int i = 0; i < 5; ++i) {
                    int rowY = top + i * bonusImage.getHeight();
                    g.drawRegion(bonusImage, 0, 50, 239, 24, 0, 0, rowY, 0);
                    g.drawRegion(bonusImage, 0, 50, 239, 24, 0, 239, rowY, 0);
                    g.drawRegion(bonusImage, 0, 50, 239, 24, 0, 478, rowY, 0);
                }
                // Scene layer 0 is drawn while a practice lane waits for its key, and layer 2 at
                // other times.
                Scene.draw(g, state == 4 && pending ? 0 : 2);
                stageSprite.setGroup(2);
                stageSprite.setAction(1);
                stageSprite.setFrame(0);
                // Two copies, 662 px apart, keep the looping scroll layer covering the screen.
                stageSprite.draw(g, sceneScroll, GameCanvas.screenHeight);
                stageSprite.draw(g, sceneScroll + 662, GameCanvas.screenHeight);
                break;
            default:
                break;
        }

    }

    private void updateForeground() {
        if (mode == 2) {
            ++foregroundFrame;
            // foregroundFrame alternates 0 and 1. foregroundScroll wraps within 3840 and is drawn
            // at foregroundScroll + 640.
            foregroundFrame = (foregroundFrame + 2) % 2;
            foregroundScroll -= 20;
            foregroundScroll %= 3840;
        }

    }

    private void drawForeground(Graphics g) {
        if (mode == 2) {
            // The group, action and frame are set again here because drawBackground changes them
            // in mode 2, and both calls share stageSprite.
            stageSprite.setGroup(1);
            stageSprite.setAction(0);
            stageSprite.setFrame(foregroundFrame);
            stageSprite.draw(g, foregroundScroll + 640, GameCanvas.screenHeight);
        }

    }

    private void updateHeroAnim() {
        // The idle animation loops over 6 frames.
        ++animFrame;
        animFrame %= 6;

        for (int i = 0; i < 3; ++i) {
            if (afterimageFrames[i] != -1) {
                ++afterimageFrames[i];
                // Each afterimage slot stops after the attack length for the current direction.
                if (afterimageFrames[i] >= heroAttackLengths[mode][attackDirection]) {
                    afterimageFrames[i] = -1;
                }
            }
        }

        //这一块代表按下命中键之后命中后的效果显示
        for (int i = 0; i < 3; ++i) {
            if (i == 2) //显示最后一个命中效果图片
            {
                //主角打击动画
                if (attackFrame == 1) {
                    afterimageFrames[2] = 0;
                }
            } else if (afterimageFrames[i + 1] == 1) {
                afterimageFrames[i] = 0;
            }
        }

        if (attackFrame != -1) {
            ++attackFrame;
            if (attackFrame >= heroAttackLengths[mode][attackDirection]) {
                attackFrame = -1;
            }
        }

        // Running out of health during play ends the attack and starts the health-out state, which
        // does not read the tracks' hit input.
        if (state == 5 && health <= 0) {
            attackFrame = -1;
            state = 6;
            elapsed = 0;
        }

        heroSprite.update();
    }

    private void drawHero(Graphics g) {
        // 如果当前有出场特效
        if (entranceFrame != -1) {
            // 播放出场特效（第 13 个动画）
            heroSprite.setAction(12);
            // 设置当前帧为 entranceFrame 的值
            heroSprite.setFrame(entranceFrame);
            heroSprite.draw(g,
                    heroPositions[mode][0] + entranceEffectOffsets[mode][0],
                    heroPositions[mode][1] + entranceEffectOffsets[mode][1]);
        }

        switch (mode) {
            case 0:
                heroSprite.setTransform(7);
                break;
            default:
                break;
        }

        // 如果当前没有攻击动画
        if (attackFrame == -1) {
            // 播放默认的动画（通过 heroIdleActions 获取）
            heroSprite.setAction(heroIdleActions[mode]);
            // 设置当前帧为 animFrame 的值（动画播放的进度）
            heroSprite.setFrame(animFrame);

            // 入场过程中
            if (heroOffset != 0) {
                // 绘制残影
                g.save();
                for (int i = 0; i < 3; ++i) {
                    // 设置残影透明度
                    g.setAlpha(afterimageAlphas[i]);
                    heroSprite.draw(g,
                            heroPositions[mode][0] + afterimageOffsets[mode][i][0] + heroOffset * offsetScales[mode][0] / scaleFactor,
                            heroPositions[mode][1] + afterimageOffsets[mode][i][1] + heroOffset * offsetScales[mode][1] / scaleFactor);
                }
                g.restore();
                // 绘制本体（角色）
                heroSprite.draw(g,
                        heroPositions[mode][0] + heroOffset * offsetScales[mode][0] / scaleFactor,
                        heroPositions[mode][1] + heroOffset * offsetScales[mode][1] / scaleFactor);
                return;
            }
            // 如果角色处于闪烁状态，绘制时加上颜色变化
            if (flashing) {
                g.save();
                g.setTint(200, 200, 200);
            }
            // 绘制角色
            heroSprite.draw(g,
                    heroPositions[mode][0],  // 角色位置 X
                    heroPositions[mode][1]); // 角色位置 Y
            // flashing lasts for exactly one drawn frame, because it is cleared right after the
            // tinted draw.
            if (flashing) {
                g.restore();
                flashing = false; // 关闭闪烁效果
                return;
            }

        } else {
            // 绘制攻击残影
            g.save();
            // Afterimages are drawn only while an attack runs, each with its own alpha and its own
            // frame of the attack action.
            for (int i = 0; i < 3; ++i) {
                if (afterimageFrames[i] != -1) {
                    // 设置残影透明度
                    g.setAlpha(afterimageAlphas[i]);
                    heroSprite.setAction(heroAttackActions[mode][attackDirection]);
                    heroSprite.setFrame(afterimageFrames[i]);
                    heroSprite.draw(g,
                            heroPositions[mode][0],
                            heroPositions[mode][1]);
                }
            }
            g.restore();

            // 如果角色处于闪烁状态，调整颜色
            if (flashing) {
                g.save();
                g.setTint(200, 200, 200);
            }

            // 绘制当前攻击帧
            heroSprite.setAction(heroAttackActions[mode][attackDirection]);
            heroSprite.setFrame(attackFrame);
            heroSprite.draw(g,
                    heroPositions[mode][0],
                    heroPositions[mode][1]);

            // 绘制攻击时叠加的动画（attackOverlayActions）
            heroSprite.setAction(attackOverlayActions[mode]);
            heroSprite.setFrame(animFrame);
            heroSprite.draw(g,
                    heroPositions[mode][0],
                    heroPositions[mode][1]);

            // 如果角色仍然处于闪烁状态，关闭闪烁效果
            if (flashing) {
                g.restore();
                flashing = false;
            }
        }

    }

    private void updateJudgeTimers() {
        // The main icon shows each judgement for 3 frames, then goes back to 3, which means none.
        if (judgeFrames < 3) {
            ++judgeFrames;
        } else {
            lastJudgement = 3;
        }

        for (int i = 0; i < 3; ++i) {
            // Each floating label runs its timer from 0 to 7, which indexes the frame, alpha and
            // lift tables, and is then hidden. At 7 it uses frame 4, alpha 100 and a lift of 12
            // px.
            if (judgeAnimTimers[i] < 7) {
                ++judgeAnimTimers[i];
            } else {
                judgeTimers[i] = 3;
            }
        }

    }

    private void drawJudgeIcons(Graphics g) {
        digitSprite.setGroup(0);
        if (lastJudgement == 3) {
            digitSprite.setAction(0);
            digitSprite.setFrame(0);
        } else {
            digitSprite.setAction(1 + lastJudgement);
            digitSprite.setFrame(judgeFrames);
        }

        indicatorSprite.draw(g, hudPositions[mode][0], hudPositions[mode][1]);
        indicatorSprite.update();
        digitSprite.draw(g, hudPositions[mode][0], hudPositions[mode][1]);
        for (int i = 0; i < 3; i++) {
            // The loop starts with the slot after the newest hit and ends with the newest, so the
            // newest label is drawn on top.
            int idx = (judgeIndex + 1 + i) % 3;
            if (judgeTimers[idx] != 3) {
                digitSprite.setGroup(1);
                // The action is 14 minus the judgement: perfect (2) uses 12, excellent (1) uses
                // 13, and ordinary (0) uses 14.
                digitSprite.setAction(14 - judgeTimers[idx]);
                digitSprite.setFrame(judgeFrameIndices[judgeAnimTimers[idx]]);
                g.save();
                g.setAlpha(judgeAlphas[judgeAnimTimers[idx]]);
                digitSprite.draw(g, hudPositions[mode][0] + 58, hudPositions[mode][1] - judgeOffsets[judgeAnimTimers[idx]]);
                g.restore();
            }
        }

    }

    private void updateKeyTimers() {
        for (int i = 0; i < 3; ++i) {
            // Press timers count up to 2 and stay there; drawKeys treats values below 2 as
            // pressed.
            if (keyPressTimers[i] < 2) {
                ++keyPressTimers[i];
            }
        }

        // In practice, key animations start only from a correct lane press, so other presses do
        // not light keys.
        if (state != 4) {
            if (Input.isPressed(1040)) {
                keyPressTimers[0] = 0;
            }

            if (Input.isPressed(2112)) {
                keyPressTimers[1] = 0;
            }

            if (Input.isPressed(4128)) {
                keyPressTimers[2] = 0;
            }
        }

    }

    private void drawKeys(Graphics g) {
        for (int i = 0; i < 3; i++) {
            // A pressed key shows the press action with frame 0 or 1; otherwise it shows frame 0
            // of the idle action.
            if (keyPressTimers[i] < 2) {
                keySprite.setAction(keyActions[i][1]);
                keySprite.setFrame(keyPressTimers[i]);
            } else {
                keySprite.setAction(keyActions[i][0]);
                keySprite.setFrame(0);
            }
            keySprite.draw(g, keyPositions[mode][i][0], keyPositions[mode][i][1]);
        }
    }

    private void updateCombo() {
        // Both counters climb back to their resting values, 3 and 2, after registerHit resets
        // them.
        if (digitColorState < 3) {
            ++digitColorState;
        }

        if (comboAnimState < 2) {
            ++comboAnimState;
        }

    }

    private void drawScore(Graphics g) {
        digitSprite.setGroup(1);
        digitSprite.setAction(0);
        digitSprite.setFrame(0);
        digitSprite.draw(g, 550, 46);
        // The counter shown is killCount, drawn right-aligned so that its last digit ends at x
        // 550, 36 px per digit.
        int value = killCount;
        int previous = killCount - 1;
        int x = 550;
        if (comboAnimState < 2) {
            digitSprite.setAction(11);
            digitSprite.setFrame(comboAnimState);
            digitSprite.draw(g, 550, 46);
        }

        // 从个位开始向左逐位绘制
        do {
            x -= 36;
            digitSprite.setAction(1 + value % 10);
            // A digit that matches the same place in killCount - 1 uses frame 3, and a changed
            // digit uses digitColorState. For example, going from 19 to 20 animates both digits,
            // and from 20 to 21 only the last one.
            digitSprite.setFrame(value % 10 == previous % 10 ? 3 : digitColorState);
            digitSprite.draw(g, x, 46);
            value /= 10;
            previous /= 10;
        } while (value > 0);

    }

    private void updateHealth() {
        // The displayed value drops by 1 per frame but rises at once. For example, a miss from 30
        // to 20 drains the trailing bar over 10 frames.
        if (displayedHealth > health) {
            --displayedHealth;
        } else if (displayedHealth < health) {
            displayedHealth = health;
        }

        if (state == 6) {
            // Once both values are 0, the depletion animation starts, and health is set to -1 to
            // mark that it has started so it is not restarted.
            if (health == 0 && displayedHealth == 0) {
                healthSprite.setAction(3);
                healthSprite.setLoop(false);
                healthSprite.setFrame(0);
                health = -1;
                return;
            }

            if (health == -1) {
                healthSprite.update();
            }
        }

    }

    private void drawHealthBar(Graphics g) {
        // With health at -1 the depletion animation is drawn until it finishes, and after that
        // nothing is drawn.
        if (state == 6 && health == -1) {
            if (!healthSprite.isFinished()) {
                healthSprite.draw(g, 0, 0);
                return;
            }
        } else {
            healthSprite.setAction(0);
            healthSprite.draw(g, 0, 0);
            // A full bar is 179 px at 100 health. For example, 30 health gives 179 * 30 / 100 = 53
            // px. The lagging displayed value is drawn first, and the real health is drawn over
            // it.
            g.setClip(85, 13, 179 * displayedHealth / 100, 20);
            healthSprite.setAction(2);
            healthSprite.draw(g, 0, 0);
            g.setClip(85, 13, 179 * health / 100, 20);
            healthSprite.setAction(1);
            healthSprite.draw(g, 0, 0);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

    }

}
