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
        imageRegions[1] = new short[][]{{8, 200, 50, 40}, {150, 205, 60, 50}, {70, 200, 70, 50}, {20, 120, 80, 60},
                {110, 120, 80, 60}, {20, 40, 80, 60}, {110, 40, 80, 60}, {196, 60, 36, 120}};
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
     * Maps: {width, walk top, walk bottom, area title, mission area, street enemies at once,
     * lowest and highest enemy type, city-map region}. 0 training ground, 1 base, 2-7 the streets
     * of areas 0-5, 8-13 the places their missions are fought.
     */
    public static short[][] mapInfo = {{352, 124, 196, 0, -1, 0, 0, 0, 0}, {528, 124, 196, 1, -1, 0, 0, 0, 1},
            {704, 124, 196, 2, 0, 1, 1, 2, 2}, {704, 124, 196, 3, 1, 1, 1, 3, 3}, {704, 124, 196, 4, 2, 2, 2, 3, 4},
            {704, 124, 196, 5, 3, 2, 2, 4, 5}, {704, 124, 196, 6, 4, 3, 3, 4, 6}, {704, 124, 196, 7, 5, 3, 1, 4, 7},
            {528, 124, 196, 8, 0, 0, 1, 2, 2}, {528, 124, 196, 10, 1, 0, 1, 3, 3}, {528, 124, 196, 11, 2, 0, 2, 3, 4},
            {528, 124, 196, 12, 3, 0, 2, 4, 5}, {528, 124, 196, 13, 4, 0, 3, 4, 6}, {528, 124, 196, 14, 5, 0, 1, 4, 7}};
    public static String[] mapNames = {"训练场", "基地", "码头区", "贫民窟", "工厂区", "唐人街", "金融区", "监狱区", "码头仓库",
            "贫民窟小巷", "工厂车间", "唐人街后巷", "金融区楼顶", "监狱牢房"};
    /** Captions: map titles, 9 a potion used, then events; 34 and 35 medals gained. */
    public static String[] areaTitles = {"新手训练场", "基地", "码头区", "贫民窟", "工厂区", "唐人街", "金融区", "监狱区",
            "码头仓库", "自动补血", "贫民窟小巷", "工厂车间", "唐人街后巷", "金融区楼顶", "监狱牢房", "任务开始", "任务完成",
            "任务失败", "通缉等级上升", "通缉等级下降", "子弹用完", "完成全部训练才可离开", "区域尚未开启", "训练完成",
            "护送目标倒下", "时间到", "头目出现", "获得回血饮料", "获得金钱", "获得武器", "技能升级", "增益效果结束", "子弹补满",
            "获得无限子弹", "任务奖励勋章", "获得勋章"};
    /** Map layers 0 ground, 1 back, 2 fighters' layer, 3 front; 0 skips a layer. */
    public static byte[][] mapLayers = new byte[14][];
    /** Tiles {0, x, y, set 13-17, frame, mirror} per layer. */
    public static short[][][][] mapTiles = new short[14][][][];
    /**
     * Markers {kind, target, target x, target y, left, top, right, bottom, icon, x, y}: kind 0 leads
     * to the target map when walked into, 1 opens the target screen with key 5, 2 is a mission's
     * target that leads to its fight.
     */
    public static short[][][] markers = new short[14][][];
    /** Clerks {screen, x, y, look, portrait, label} of the maps that have them. */
    public static short[][][] givers = new short[14][][];
    public static String[] giverLabels = {"接受任务", "技能升级", "专家强化", "生命强化", "教学训练"};
    public static int[] giverLabelColors = {16776960, 65535, 16744703, 16745277, 16777215};
    /** Per side, per mission: {steps, marker of the target on the mission's street}. */
    public static byte[][][] missionTargets = new byte[2][37][];
    /** Per mission: the street with its target, then the map it is fought on. */
    public static byte[] missionMaps = new byte[74];
    /** Icons on the city map {set 29 frame, x, y}: 11 shops, 17 mission areas. */
    public static short[][] mapIcons = {{11, 90, 215}, {11, 40, 130}, {11, 130, 130}, {11, 40, 50}, {11, 130, 50},
            {17, 110, 235}, {17, 70, 160}, {17, 160, 160}, {17, 70, 80}, {17, 160, 80}, {17, 210, 110}};

    static {
        short[] decor = {1, 2, 40, 40, 0, 1, 2, 260, 40, 1, 1, 3, 150, 100, 0, 3, 4, 330, 150, 0, 1, 2, 480, 40, 0,
                1, 3, 600, 100, 1};
        for (int m = 0; m < 14; ++m) {
            mapLayers[m] = new byte[]{1, 1, 1, 1};
            int width = mapInfo[m][0];
            int parts = 0;
            while (parts < decor.length && decor[parts + 2] < width - 40) {
                parts += 5;
            }
            short[] own = new short[parts];
            System.arraycopy(decor, 0, own, 0, parts);
            mapTiles[m] = buildMap(width, 13 + m % 5, own);
        }
        markers[0] = new short[][]{{0, 1, 30, 160, 340, 124, 352, 196, 0, 330, 110}};
        markers[1] = new short[][]{{0, 0, 320, 160, 0, 124, 12, 196, 0, 4, 110}, {0, 2, 30, 160, 516, 124, 528, 196, 0, 506, 110}};
        givers[0] = new short[][]{{25, 200, 140, 0, 37, 4}};
        givers[1] = new short[][]{{14, 100, 140, 0, 42, 0}, {18, 200, 140, 0, 37, 1}, {19, 300, 140, 0, 39, 2},
                {20, 400, 140, 0, 35, 3}};
        for (int a = 0; a < 6; ++a) {
            int m = 2 + a;
            markers[m] = new short[a < 5 ? 6 : 3][];
            markers[m][0] = new short[]{0, (short) (a == 0 ? 1 : m - 1), (short) (a == 0 ? 500 : 670), 160, 0, 124, 12, 196,
                    0, 4, 110};
            for (int t = 0; t < 2; ++t) {
                int x = 320 + t * 280;
                markers[m][1 + t] = new short[]{2, (short) (8 + a), 40, 160, (short) (x - 20), 124, (short) (x + 20), 196, 2,
                        (short) (x - 8), 110};
            }
            if (a < 5) {
                markers[m][3] = new short[]{0, (short) (m + 1), 30, 160, 692, 124, 704, 196, 0, 684, 110};
                for (int d = 0; d < 2; ++d) {
                    int x = 180 + d * 280;
                    markers[m][4 + d] = new short[]{1, (short) (21 + a % 2 * 2 + d), 0, 0, (short) (x - 20), 124, (short) (x + 20),
                            150, 1, (short) (x - 8), 100};
                }
            }
            markers[8 + a] = new short[0][];
        }
        for (int id = 0; id < 37; ++id) {
            int area = id == 36 ? 0 : Math.min(id / 7, 5);
            missionMaps[id * 2] = (byte) (2 + area);
            missionMaps[id * 2 + 1] = (byte) (id == 36 ? 13 : 8 + area);
            for (int side = 0; side < 2; ++side) {
                missionTargets[side][id] = new byte[]{1, (byte) (1 + (id + side) % 2)};
            }
        }
    }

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

    /** Street enemies by typeId 1-8: {hp, damage, look, portrait, money, speed}. */
    public static short[][] enemyTypes = {null, {60, 8, 0, 51, 30, 2}, {50, 10, 2, 52, 40, 3}, {80, 12, 3, 53, 50, 2},
            {90, 14, 4, 54, 60, 3}, {300, 20, 1, 55, 500, 2}, {350, 22, 5, 56, 600, 2}, {400, 25, 5, 57, 700, 3},
            {150, 16, 4, 58, 200, 2}};
    /** Weapons 0-5 (fists, pistol, bottle, plank, pipe, axe) and the finisher 6: {damage, reach}. */
    public static short[][] weaponData = {{10, 30}, {18, 140}, {14, 34}, {16, 38}, {20, 40}, {26, 42}, {40, 56}};
    public static String[] requestTexts = {"立即满血复活", "购买回血饮料", "放弃，回基地"};
    public static String[] tipTexts = {"7、9键闪避可躲开攻击。", "1键切换主副武器。", "通缉等级越高，敌人越多。",
            "回到基地，通缉等级会下降。", "3键终结技威力巨大。", "武器越用越熟练，可到基地升级。", "夜总会的增益效果能帮你作战。",
            "饭店的菜可以恢复生命。"};
    public static String[] tabNames = {"状态", "技能", "任务"};
    public static int[] tabX = {40, 88, 136};

    public static String[] areaNames = {"码头区", "贫民窟", "工厂区", "唐人街", "金融区", "监狱区"};
    public static String[] missionTexts = {
      /*0*/ "码头风云", "杰克，对手的人占了码头仓库，我们的货全被扣下了。去把他们赶走，小心他们的头目。", "消灭6名敌人，击败头目。",
      /*1*/ "夜巡码头", "码头夜里不太平，几个对手的探子在附近转悠。去教训他们，让他们知道这里归谁管。", "消灭5名敌人。",
      /*2*/ "收钱的打手", "一伙黑帮打手收了对手的钱，在码头砸我们的摊子。把他们全部打趴下。", "击败4名黑帮打手。",
      /*3*/ "限时突袭", "对手正在码头卸货，我们只有一分钟的机会。速战速决，别让他们叫来援兵！", "在60秒内消灭6名敌人。",
      /*4*/ "闪避训练", "光会打可不够，还得会躲。对手的人会围着你出手，用7键和9键闪开他们的攻击。", "用7键或9键闪避5次攻击。",
      /*5*/ "枪声码头", "这次带上手枪，子弹我们包了。码头东侧有一帮对手的人，用枪把他们解决掉。", "用手枪消灭8名敌人，子弹免费。",
      /*6*/ "护送线人", "我们的线人要从码头撤离，对手在路上设了埋伏。陪他走一程，绝不能让他倒下。", "消灭6名敌人，线人倒下即失败。",
      /*7*/ "贫民窟之王", "对手在贫民窟立了个新头目，到处收保护费。杀进去，把他的手下和他本人一起收拾。", "消灭8名敌人，击败头目。",
      /*8*/ "街头混战", "贫民窟的巷子里又打起来了，对手想趁乱抢地盘。去帮我们的人稳住局面。", "消灭6名敌人。",
      /*9*/ "木板对决", "一群女流氓在巷口拦路抢劫，她们只认拳脚不认刀枪。捡起木板，只用它来对付她们。", "只用木板击败5名女流氓。",
      /*10*/ "七十秒", "对手的运钞车七十秒后就要离开贫民窟。在它开走之前，把押车的人全部放倒！", "在70秒内消灭7名敌人。",
      /*11*/ "必杀一击", "对手派来三个硬骨头，普通招式打不服他们。按3键使出必杀技，让他们心服口服。", "用必杀技（3键）击败3名敌人。",
      /*12*/ "巷战枪手", "对手在贫民窟藏了一批人手，我们给你备足了子弹。拿着手枪，一个也别放过。", "用手枪消灭9名敌人，子弹免费。",
      /*13*/ "护送医生", "一位医生要穿过贫民窟去救我们的伤员，对手盯上了他。一路护送，别让他倒下。", "消灭7名敌人，医生倒下即失败。",
      /*14*/ "钢铁厂血战", "对手占了废弃的钢铁厂，当作据点和仓库。攻进去，打垮守卫，再干掉坐镇的头目。", "消灭10名敌人，击败头目。",
      /*15*/ "夜班突袭", "工厂区的夜班工人被对手的人欺负了好几天。今晚去替他们出口气。", "消灭7名敌人。",
      /*16*/ "变节佣兵", "几名佣兵见钱眼开，投靠了对手，正在工厂区接头。赶在他们离开前拦住他们。", "击败6名佣兵。",
      /*17*/ "争分夺秒", "对手在车间里装了炸药，八十秒后就会引爆。冲进去，把他们的人全部解决！", "在80秒内消灭8名敌人。",
      /*18*/ "闪身而过", "工厂区的对手擅长偷袭，硬碰硬只会吃亏。用7键和9键躲开他们的攻击。", "用7键或9键闪避5次攻击。",
      /*19*/ "仓库枪战", "对手在化工仓库囤了一批货，守卫不少。子弹我们出，你只管开枪。", "用手枪消灭10名敌人，子弹免费。",
      /*20*/ "护送工程师", "我们请来的工程师要去修发电机，对手想在半路截住他。护送他走完全程，别出差错。", "消灭8名敌人，工程师倒下即失败。",
      /*21*/ "唐人街夜宴", "对手在唐人街酒楼摆宴，各路人马都到了。掀了他们的桌子，再把主座上的头目打下来。", "消灭12名敌人，击败头目。",
      /*22*/ "灯笼街", "唐人街的灯笼街被对手的人霸占了，商户们不敢开门。去把街道清出来。", "消灭8名敌人。",
      /*23*/ "斧头对决", "对手请来一批女教官训练新人，个个身手不凡。这次只准用消防斧，让她们见识厉害。", "只用消防斧击败7名女教官。",
      /*24*/ "九十秒", "警察九十秒后就会赶到唐人街。在那之前解决对手的人，然后马上撤离！", "在90秒内消灭9名敌人。",
      /*25*/ "武馆挑战", "三个武馆高手被对手收买，扬言要找你比试。用3键的必杀技，一招一个。", "用必杀技（3键）击败3名敌人。",
      /*26*/ "麻将馆枪声", "对手在麻将馆地下开了赌场，看守很多。手枪和子弹都给你备好了，动手吧。", "用手枪消灭11名敌人，子弹免费。",
      /*27*/ "护送老板", "酒楼老板愿意站在我们这边，对手要让他闭嘴。护送他去安全的地方，他不能倒下。", "消灭9名敌人，老板倒下即失败。",
      /*28*/ "摩天楼决战", "对手的大本营设在金融区的摩天楼里。一层层打上去，在楼顶击败他们的头目。", "消灭14名敌人，击败头目。",
      /*29*/ "银行门口", "对手想抢银行的金库，人已经在门口集合。赶过去，把他们打散。", "消灭9名敌人。",
      /*30*/ "西装打手", "一帮穿西装的黑帮打手替对手看守金融区的账房。别被衣服骗了，他们下手很狠。", "击败8名黑帮打手。",
      /*31*/ "百秒行动", "对手的账本一百秒后就会被转移出城。拿不到账本就前功尽弃，快！", "在100秒内消灭10名敌人。",
      /*32*/ "闪避大师", "金融区的对手都是老手，出手又快又准。用7键和9键闪避，证明你已经是高手。", "用7键或9键闪避5次攻击。",
      /*33*/ "停车场枪战", "对手在地下停车场交易，人手很多。这是最后一次免费子弹，别浪费。", "用手枪消灭12名敌人，子弹免费。",
      /*34*/ "护送证人", "一名证人手里有对手的把柄，他必须活着走出金融区。护送他，别让任何人碰他。", "消灭10名敌人，证人倒下即失败。",
      /*35*/ "监狱决战", "对手的老大躲进了监狱区，把整座监狱变成了堡垒。打穿牢房，结束这场战争！", "消灭16名敌人，击败最终头目。",
      /*36*/ "自由城之王", "隐藏任务：对手的残党在自由城全区域冒了出来。杰克，这是最后的考验，一个不留！", "在自由城全区域消灭30名敌人。"
    };
    public static short[] missionRewards = {
      /*0*/ 0, 1, 25, 280,  /*1*/ 10, 1, 12, 140,  /*2*/ 20, 1, 14, 180,
      /*3*/ 30, 2, 16, 220,  /*4*/ 40, 1, 18, 260,  /*5*/ 50, 1, 20, 300,
      /*6*/ 60, 2, 22, 340,  /*7*/ 70, 2, 45, 840,  /*8*/ 50, 2, 30, 420,
      /*9*/ 60, 2, 32, 460,  /*10*/ 70, 2, 34, 500,  /*11*/ 80, 2, 36, 540,
      /*12*/ 90, 2, 38, 580,  /*13*/ 100, 3, 40, 620,  /*14*/ 110, 3, 65, 1400,
      /*15*/ 90, 2, 48, 700,  /*16*/ 100, 3, 50, 740,  /*17*/ 110, 3, 52, 780,
      /*18*/ 120, 2, 54, 820,  /*19*/ 130, 3, 56, 860,  /*20*/ 140, 3, 58, 900,
      /*21*/ 150, 3, 85, 1960,  /*22*/ 130, 3, 66, 980,  /*23*/ 140, 3, 68, 1020,
      /*24*/ 150, 4, 70, 1060,  /*25*/ 160, 3, 72, 1100,  /*26*/ 170, 3, 74, 1140,
      /*27*/ 180, 4, 76, 1180,  /*28*/ 190, 4, 105, 2520,  /*29*/ 170, 4, 84, 1260,
      /*30*/ 180, 4, 86, 1300,  /*31*/ 190, 4, 88, 1340,  /*32*/ 200, 4, 90, 1380,
      /*33*/ 210, 4, 92, 1420,  /*34*/ 220, 4, 94, 1460,  /*35*/ 230, 5, 115, 3000,
      /*36*/ 0, 5, 120, 3000
    };
    public static byte[] missionMedals = {
      1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1,
      1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1,
      1, 0, 0, 1, 1, 0, 1, 3, 3
    };

    /** Missions: rows of missionTexts (three per mission) in each area's list. */
    public static byte[][] missionIndex = {{0, 3, 6, 9, 12, 15, 18}, {21, 24, 27, 30, 33, 36, 39}, {42, 45, 48, 51, 54, 57, 60},
            {63, 66, 69, 72, 75, 78, 81}, {84, 87, 90, 93, 96, 99, 102}, {105, 108}};
    /** How a mission opens: 1 main (side missions, reputation, previous main), 4 all main ones, 0 reputation. */
    public static byte[] unlockRules = {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0,
            0, 0, 0, 0, 0, 1, 4};
    /** Reward and deposit percentages by difficulty. */
    public static short[] rewardRates = {100, 150, 200};
    public static short[] depositRates = {10, 20, 30};
    /**
     * Goals {goal, enemy type, count, seconds, weapon limit (-1 none), escort}: goal 14 beats
     * count enemies, 5 count of the type, 1 within the seconds, 8 dodges (type 11) or finisher
     * kills (12), 10 with the pistol and free ammo. Main missions (id % 7 == 0) end with a boss.
     */
    public static short[][] missionPlans = {{14, 0, 6, 0, -1, 0}, {14, 0, 5, 0, -1, 0}, {5, 1, 4, 0, -1, 0}, {1, 0, 6, 60, -1, 0},
            {8, 11, 5, 0, -1, 0}, {10, 0, 8, 0, -1, 0}, {14, 0, 6, 0, -1, 1}, {14, 0, 8, 0, -1, 0}, {14, 0, 6, 0, -1, 0},
            {5, 2, 5, 0, 3, 0}, {1, 0, 7, 70, -1, 0}, {8, 12, 3, 0, -1, 0}, {10, 0, 9, 0, -1, 0}, {14, 0, 7, 0, -1, 1},
            {14, 0, 10, 0, -1, 0}, {14, 0, 7, 0, -1, 0}, {5, 3, 6, 0, -1, 0}, {1, 0, 8, 80, -1, 0}, {8, 11, 5, 0, -1, 0},
            {10, 0, 10, 0, -1, 0}, {14, 0, 8, 0, -1, 1}, {14, 0, 12, 0, -1, 0}, {14, 0, 8, 0, -1, 0}, {5, 4, 7, 0, 5, 0},
            {1, 0, 9, 90, -1, 0}, {8, 12, 3, 0, -1, 0}, {10, 0, 11, 0, -1, 0}, {14, 0, 9, 0, -1, 1}, {14, 0, 14, 0, -1, 0},
            {14, 0, 9, 0, -1, 0}, {5, 1, 8, 0, -1, 0}, {1, 0, 10, 100, -1, 0}, {8, 11, 5, 0, -1, 0}, {10, 0, 12, 0, -1, 0},
            {14, 0, 10, 0, -1, 1}, {14, 0, 16, 0, -1, 0}, {14, 0, 30, 0, -1, 0}};

    // Tables of the later screens.
    public static short[] skillRequirements;
    public static int[] skillCosts;
    public static short[][] expertData;
    public static short[][] clubData;
    public static short[] smsRewards;
    public static String[][] shopItems;
    public static String[] trainingTexts;
    public static String[][] tutorialTexts;
    public static byte[][] tutorialAlign;
    public static String[] helpText;
    public static byte[][] helpPages;
    public static String[] endingText;
    public static String[] epilogueText;
    public static byte[][] epiloguePages;
}
