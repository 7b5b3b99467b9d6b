package app.engine.core;

/**
 * Static tables: image regions and frame layouts for the art, maps, texts and the numbers of the
 * rules. Frame and layout parts are {frame, flip code, x, y, image set}.
 */
public class GameData {

    // Frames of each single-image set, as runs of (count, width, height) laid out left to right.
    // Set 1 (the city map) and the tile packs 13 to 17 are not sliced.
    static final short[][] frameRuns = {
            {3, 8, 8, 2, 120, 80}, null, {1, 16, 27, 1, 176, 24, 1, 24, 208}, {1, 176, 208},
            {1, 150, 60, 3, 176, 20, 1, 16, 16}, {12, 24, 48}, {6, 12, 8}, {9, 20, 20},
            {1, 104, 40, 1, 176, 60, 1, 176, 36},
            {1, 12, 12, 3, 14, 14, 1, 5, 7, 10, 5, 7, 1, 10, 10, 1, 8, 8, 16, 16, 16, 1, 68, 15, 1, 16, 16,
                    10, 32, 32, 1, 16, 16, 5, 32, 32, 8, 32, 32},
            {1, 8, 8, 1, 24, 90, 2, 8, 8, 1, 16, 24, 4, 8, 8, 2, 24, 14, 1, 6, 100, 1, 8, 8, 1, 170, 106},
            {7, 40, 192}, {1, 15, 22, 1, 15, 22, 4, 6, 6, 13, 6, 7, 16, 66, 88, 3, 100, 66},
            null, null, null, null, null, {1, 120, 80}, {1, 100, 150},
            {3, 8, 8, 8, 16, 16, 24, 8, 8, 4, 8, 8, 2, 8, 8, 1, 24, 24, 2, 8, 8}, {1, 16, 16},
            {2, 10, 10, 3, 20, 30}, {6, 24, 48}, {1, 8, 8}, {1, 8, 8}, {1, 8, 8}, {1, 8, 8}, {1, 8, 8},
            {3, 8, 8, 1, 10, 12, 7, 8, 8, 2, 12, 12, 3, 8, 8, 1, 176, 24, 2, 12, 12, 1, 10, 10}, {2, 14, 8}};

    /** Rows {x, y, width, height} inside each set's image; set 1 holds the city map's areas. */
    public static short[][][] imageRegions = new short[31][][];

    /** Screen layouts by id: 0 background, 2 strip, 7 HUD, 9-12 cards by suit, 13 bar and so on. */
    public static short[][][] layouts = {
            {{0, 0, 0, 0, 3}}, null, null, {{0, 0, 13, 40, 4}}, {{1, 0, 0, 0, 4}}, {{2, 0, 0, 0, 4}},
            {{3, 0, 0, 0, 4}}, {{0, 0, 0, 0, 8}}, {{1, 0, 0, 74, 8}},
            {{1, 0, 0, 0, 12}, {2, 0, 1, 2, 12}, {6, 0, 8, 2, 12}}, {{1, 0, 0, 0, 12}, {3, 0, 1, 2, 12}, {6, 0, 8, 2, 12}},
            {{1, 0, 0, 0, 12}, {4, 0, 1, 2, 12}, {6, 0, 8, 2, 12}}, {{1, 0, 0, 0, 12}, {5, 0, 1, 2, 12}, {6, 0, 8, 2, 12}},
            {{1, 0, 0, 0, 2}}, {{0, 0, 28, 70, 18}}, {{0, 0, 28, 70, 18}}, {{0, 0, 0, 30, 19}},
            {{0, 0, 0, 30, 19}}, {{2, 0, 0, 0, 2}}, {{2, 0, 0, 148, 8}}};

    /** Fighter looks by weapon: [look][frame] parts, and [look][action][step][0] frame ids. */
    public static short[][][][] fighterFrames = new short[6][10][][];
    public static byte[][][][] fighterAnimations = new byte[6][][][];
    // First frame and length of each fighter action: stand, walk, attack, hurt, down, dodge,
    // finisher.
    static final byte[] actionFrames = {0, 1, 1, 2, 3, 2, 5, 1, 6, 1, 7, 1, 8, 2};

    /** Effects: 0 hit, 1 dodge dust, 2 dropped money; three frames each. */
    public static short[][][][] effectFrames = new short[3][3][][];
    public static byte[][][][] effectAnimations = new byte[3][1][3][1];

    /** Sprites: 0 the player's marker on the city map (action = facing), 1 training dummy. */
    public static short[][][] spriteFrames = {{{0, 0, -5, -5, 22}}, {{1, 0, -5, -5, 22}}, {{2, 0, -10, -30, 22}},
            {{3, 0, -10, -30, 22}}, {{4, 0, -10, -30, 22}}};
    public static byte[][][] spriteAnimations = {{{0}, {1}}, {{2}, {3}, {4}}};

    /** Scene figures in state.actors: 0 escort, 1 bystander; action 0 stands, 1 walks. */
    public static short[][][] actorFrames = {{{0, 0, -12, -48, 23}}, {{1, 0, -12, -48, 23}}, {{2, 0, -12, -48, 23}},
            {{3, 0, -12, -48, 23}}};
    public static byte[][][] actorAnimations = {{{0}, {1}}, {{2}, {3}}};

    static {
        for (int s = 0; s < frameRuns.length; ++s) {
            if (frameRuns[s] == null) {
                continue;
            }
            int count = 0;
            for (int r = 0; r < frameRuns[s].length; r += 3) {
                count += frameRuns[s][r];
            }
            imageRegions[s] = new short[count][];
            int f = 0;
            int x = 0;
            for (int r = 0; r < frameRuns[s].length; r += 3) {
                for (int k = 0; k < frameRuns[s][r]; ++k) {
                    imageRegions[s][f++] = new short[]{(short) x, 0, frameRuns[s][r + 1], frameRuns[s][r + 2]};
                    x += frameRuns[s][r + 1];
                }
            }
        }
        imageRegions[1] = new short[][]{{150, 200, 60, 50}, {90, 200, 60, 50}, {20, 40, 90, 70}, {130, 40, 90, 70},
                {240, 40, 90, 70}, {20, 130, 90, 60}, {240, 130, 90, 60}, {20, 210, 60, 70}, {240, 210, 90, 70}};
        layouts[1] = new short[15][];
        layouts[2] = new short[13][];
        for (int i = 0; i < 15; ++i) {
            layouts[1][i] = new short[]{4, 0, 0, (short) (i * 16 - 16), 4};
            if (i < 13) {
                layouts[2][i] = new short[]{0, 0, (short) (i * 16 - 16), 0, 2};
            }
        }
        for (int w = 0; w < 6; ++w) {
            for (int k = 0; k < 10; ++k) {
                fighterFrames[w][k] = new short[][]{{(short) k, 0, -12, -48, 5},
                        {(short) w, 0, (short) (k == 4 || k == 9 ? 14 : 6), -30, 6}};
            }
            fighterAnimations[w] = new byte[7][][];
            for (int a = 0; a < 7; ++a) {
                fighterAnimations[w][a] = new byte[actionFrames[a * 2 + 1]][1];
                for (int k = 0; k < actionFrames[a * 2 + 1]; ++k) {
                    fighterAnimations[w][a][k][0] = (byte) (actionFrames[a * 2] + k);
                }
            }
        }
        for (int t = 0; t < 3; ++t) {
            for (int k = 0; k < 3; ++k) {
                effectFrames[t][k] = new short[][]{{(short) (t * 3 + k), 0, -10, -10, 7}};
                effectAnimations[t][0][k][0] = (byte) k;
            }
        }
    }

    public static String[] menuLabels = {"新的游戏", "继续游戏", "游戏设置", "游戏帮助", "关于游戏", "退出游戏"};
    public static String[] menuHints = {"重新开始，清空存档", "从存档处继续", "调节音量", "操作与玩法说明", "内容提供信息", "离开游戏"};

    /** Help pages: [0] is the header line (its first four characters show), then the lines. */
    public static String[] chapterText = {
            "操作说明", "方向键或2468键：移动", "5键：攻击、对话、进门", "1键：切换主副武器", "3键：终结技",
            "7、9键：闪避", "0键：购买菜单", "左软键：状态  右软键：地图",
            "商店说明", "基地：任务、技能、专家、生命", "饭店：吃饭恢复生命", "武器店：武器与子弹", "夜总会：增益效果",
            "赌场：二十一点",
            "任务说明", "在基地接受任务，交保证金", "到目标地点开始任务", "完成任务获得金钱声望", "失败会损失保证金",
            "主线任务完成后开启新区域",
            "购买说明", "0键打开购买菜单", "以短信购买道具", "死亡时可以复活或补给", "部分能力需开启"};
    public static byte[][] chapterPages = {{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13}, {14, 15, 16, 17, 18, 19},
            {20, 21, 22, 23, 24}};

    /** Story board and narrated pages. */
    public static String[] storyText = {
            "自由城，罪恶之都。", "黑帮与佣兵争夺街区，", "警察早已无能为力。", "你刚刚来到这座城市。",
            "身无分文，只有拳头。", "有人说，强者才能活下去；", "也有人说，活下去才是强者。", "你的路由你自己选。",
            "先去训练场学会生存，", "再接任务，赚钱，扬名，", "直到整座城市", "都记住你的名字。"};

    /** Scenes: {kind, index, battle after, speaker, portrait flag, dialogue ids...}. */
    public static short[][] storyScripts = new short[88][];
    /** The (story, line) pairs that ask for a choice. */
    public static short[] choicePrompts = {21, 124, 34, 165, 82, 214, 83, 215, 84, 216, 85, 218, 86, 220, 87, 222};
    public static String[] dialogTexts = new String[223];
    /** Set 9 portrait of each speaker. */
    public static byte[] speakerPortraits = {40, 0, 0, 35, 37, 42, 43, 43, 38};

    static {
        storyScripts[86] = new short[]{4, 0, -1, 4, 0, -219, 220};
        storyScripts[87] = new short[]{4, 1, -1, 4, 0, -221, 222};
        dialogTexts[219] = "新来的，这城里只有两条路。你跟谁？";
        dialogTexts[220] = "我要加入：|佣兵　　黑帮";
        dialogTexts[221] = "先在训练场练好本事。见面礼选一样。";
        dialogTexts[222] = "我要：|金钱　　回血饮料";
    }

    /**
     * Maps: {width, walk top, walk bottom, area title, mission area, street enemy level, -, -,
     * city-map region}.
     */
    public static short[][] mapInfo = {{352, 124, 196, 0, -1, 0, 0, 0, 0}, {528, 124, 196, 1, -1, 0, 0, 0, 1}};
    public static String[] mapNames = {"训练场", "基地"};
    public static String[] areaTitles = {"新手训练场", "基地"};
    /** Map layers 0 ground, 1 back, 2 fighters' layer, 3 front; 0 skips a layer. */
    public static byte[][] mapLayers = {{1, 1, 1, 1}, {1, 1, 1, 1}};
    /** Tiles {0, x, y, set 13-17, frame, mirror} per layer. */
    public static short[][][][] mapTiles = {
            buildMap(352, 13, new short[]{1, 2, 20, 40, 0, 1, 2, 200, 40, 1, 2, 3, 120, 100, 0, 3, 4, 300, 150, 0}),
            buildMap(528, 14, new short[]{1, 2, 40, 40, 0, 1, 2, 200, 40, 0, 1, 2, 360, 40, 1, 3, 4, 100, 150, 0})};
    /**
     * Markers {kind, target, target x, target y, left, top, right, bottom, icon, x, y}: kind 0 leads
     * to another map when walked into, kind 1 opens a screen with key 5.
     */
    public static short[][][] markers = {{{0, 1, 30, 160, 340, 124, 352, 196, 0, 330, 110}},
            {{0, 0, 320, 160, 0, 124, 12, 196, 0, 4, 110}}};

    /** Ground of sky and floor every 64 pixels, then decor rows {layer, frame, x, y, mirror}. */
    static short[][][] buildMap(int width, int set, short[] decor) {
        int ground = (width + 63) / 64;
        int[] counts = new int[4];
        for (int i = 0; i < decor.length; i += 5) {
            ++counts[decor[i]];
        }
        short[][][] layers = new short[4][][];
        layers[0] = new short[ground * 2 + counts[0]][];
        for (int l = 1; l < 4; ++l) {
            layers[l] = new short[counts[l]][];
        }
        for (int i = 0; i < ground; ++i) {
            layers[0][i * 2] = new short[]{0, (short) (i * 64), 0, (short) set, 0, 0};
            layers[0][i * 2 + 1] = new short[]{0, (short) (i * 64), 80, (short) set, 1, 0};
        }
        counts = new int[]{ground * 2, 0, 0, 0};
        for (int i = 0; i < decor.length; i += 5) {
            layers[decor[i]][counts[decor[i]]++] = new short[]{0, decor[i + 2], decor[i + 3], (short) set, decor[i + 1],
                    decor[i + 4]};
        }
        return layers;
    }

    // Tables of the later screens.
    public static byte[][] missionIndex;
    public static String[] missionTexts;
    public static short[] missionRewards;
    public static byte[] missionMedals;
    public static byte[] unlockRules;
    public static short[] rewardRates;
    public static short[] depositRates;
    public static String[] areaNames;
    public static short[][] mapIcons;
    public static short[] skillRequirements;
    public static int[] skillCosts;
    public static short[][] expertData;
    public static short[][] clubData;
    public static short[] smsRewards;
    public static String[][] shopItems;
    public static String[] giverLabels;
    public static int[] giverLabelColors;
    public static String[] tabNames;
    public static int[] tabX;
    public static String[] tipTexts;
    public static String[] requestTexts;
    public static String[] trainingTexts;
    public static String[][] tutorialTexts;
    public static byte[][] tutorialAlign;
    public static String[] helpText;
    public static byte[][] helpPages;
    public static String[] endingText;
    public static String[] epilogueText;
    public static byte[][] epiloguePages;
}
