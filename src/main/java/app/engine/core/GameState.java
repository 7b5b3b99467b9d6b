package app.engine.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's state and rules. The canvas calls update once a frame, render from paint and the
 * key handlers with actions: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 ok, 6 cancel, 10 to 16 the
 * keys 1, 3, 7, 9, 0, * and #. screenState picks the screen; tick counts its frames.
 */
public class GameState {
    public static final int SPLASH = 0, LOADING = 1, SOUND = 2, TITLE = 3, MENU = 4, FIELD = 5, RESET = 6,
            PAUSE = 7, SETTINGS = 8, HELP = 9, ABOUT = 10, BOARD = 11, TABS = 12, CITY_MAP = 13, MISSIONS = 14,
            BRIEFING = 15, RESULT = 16, PENALTY = 17, SKILL_SHOP = 18, EXPERT_SHOP = 19, LIFE_SHOP = 20,
            RESTAURANT = 21, WEAPON_SHOP = 22, NIGHTCLUB = 23, BLACKJACK = 24, TRAINING = 25, STORY = 26,
            BATTLE = 27, SHOP_MENU = 28, SMS_MENU = 29, RECOVERY = 30, ENDING = 31, ENDING_IMAGE = 32,
            EPILOGUE = 33, SMS_SENDING = 35;

    GameListener listener;
    MIDlet midlet;
    Random random = new Random();
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    public int[] stageIds;
    public int screenState;
    public int tick;
    public int pausedState;
    /** Held arrow keys: up, down, left, right. */
    boolean[] held = new boolean[4];

    // Menus, settings and sound.
    public int menuIndex;
    public boolean hasProgress;
    public int confirmChoice;
    public int volume = 5;
    public int chapterPage;
    boolean soundOn;
    Player music;

    // Story board, story and battle scenes, ending.
    public int page;
    public int lastPage;
    /** Pages of the story board and narrated battle scenes: storyText ids per page. */
    public byte[][] textPages = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}};
    /** Page lists: [0] the intro. */
    public byte[][] pageSets = {{0, 1, 2}};
    public byte storyId = -1;
    public byte storyLine;
    public int storyChoice;
    public boolean storyInBattle;
    public boolean identityRevealed;
    public int battleMode;
    public int battlePageSet;
    public byte battleMap;
    public int battleCameraX;
    public int battleCameraY;
    public Actor[] battleActors;
    public byte[][] endingPages;
    public byte[][] endingPageSets;
    public int epiloguePage;

    // Progress, kept in the save.
    public int faction;
    public int playerPortrait = 40;
    public int money;
    public int reputation;
    public int medals;
    public int potions;
    public int ammo;
    public int ammoCapacity;
    public boolean infiniteAmmo;
    /** [2i] the tier 0-4 and [2i + 1] the proficiency of skill i; [14] the life tier. */
    public int[] skillLevels = new int[15];
    public int[] expertLevels = new int[8];
    public boolean[] skillUnlocked = new boolean[8];
    public boolean[] expertUnlocked = new boolean[7];
    public int[] missionStates = new int[37];
    public int[] missionCompletions = new int[37];
    public int[] missionClears = new int[111];
    public int[] trainingClears = new int[8];
    public int[] smsSent = new int[12];
    public int[] areaSmsSent = new int[6];
    public int[] skillSmsSent = new int[8];
    public int[] expertSmsSent = new int[8];

    // Field.
    public int mapId;
    public int cameraX;
    public int cameraY;
    public Actor player;
    public Actor[] npcs = new Actor[0];
    public Actor[] sprites;
    public Actor[] tutorialActors;
    public Actor[] mapMarkers;
    public Vector actors = new Vector();
    public Effect[] effects;
    public Effect[] middleEffects;
    public Effect[] topEffects;
    public Effect[] frontEffects;
    public int[][] drawQueue;
    public byte[] escortActors;
    public boolean escortVisible;
    public int escortOffset;
    public boolean introScrolling;
    public int introStep;
    public boolean sceneReady = true;
    public int overlayLevel;
    public int skyPhase;
    public int skyStep = -1;
    public boolean showMarkers = true;
    public boolean markerBlink;
    public int targetStep;
    public boolean compassNorth = true;
    public int shakeTimer;
    public boolean alertMode;
    public boolean sliding;
    public int slideStep;
    public boolean slideHorizontal;
    public int slideTarget;
    public int targetNpc = -1;
    /** (age, value) pairs of the rising money numbers; age 0 ends the list. */
    public int[] damageNumbers = new int[8];
    public int damageRise;
    public int wantedLevel;
    /** Remaining frames of each nightclub buff, -1 when off. */
    public int[] buffs = {-1, -1, -1};
    public int areaTitleId = -1;
    public int areaTitleTimer;
    public int areaTitleLength = 40;
    public int countdown;
    public int bannerTimer;
    public boolean showMissionBoard;
    public byte[][] missionGivers;
    /** The map the curtain leads to, and where on it; -1 when no change is pending. */
    int nextMap = -1;
    int nextX;
    int nextY;

    // Missions.
    public int missionId = -1;
    public boolean missionActive;
    public boolean[] missionGoals = new boolean[15];
    public int[] goalTargets = new int[15];
    public int[] goalTypes = new int[15];
    public int goalProgress;
    public byte[][] missionLimits;
    public byte[][][] missionTargets;
    public byte[] missionMaps;
    public int missionArea;
    public int missionRow;
    public int shownMissionRow;
    public boolean missionDetail;
    public int detailPage;
    public int difficulty;
    public int activeDifficulty;
    public int[] missionResult = new int[9];
    public int penaltyType;

    // Status tabs and city map.
    public int statusTab;
    public int arrowBlink;
    public int mapScrollX;
    public int mapScrollY;
    public boolean showLegend;

    // Shops.
    public int selectedSkill;
    public int lastSkill = 6;
    public int clerkLine;
    public boolean[] canUpgrade = new boolean[8];
    public int[] upgradeCosts = new int[8];
    public int upgradeSkill;
    public short[] skillExpCaps = new short[8];
    public int[] skillBarWidths = new int[8];
    public boolean lifeExpertMode;
    public int shopCursor;
    public int shopkeeperLine;
    public int clubLevel;

    // Blackjack.
    public boolean showHelp;
    public int helpPage;
    public int blackjackPhase;
    public int betCursor;
    public int bet;
    public int choice = -1;
    public int questionId;
    public int[] playerCards = {-1, -1, -1, -1, -1};
    public int[] dealerCards = {-1, -1, -1, -1, -1};
    public int winStreak;
    public int streakSlots = 6;
    public int dealerImage = 19;
    public int dealerBackground = 27;

    // Training.
    public boolean tutorial;
    public int trainingId = -1;
    public int trainingStep;
    public int trainingCursor;
    public int trainingRow;
    public boolean trainingDetail;
    public int trainingPage;
    public boolean trainingAccepted = true;

    // Purchases and recovery.
    public int shopMenuIndex;
    public int smsItem;
    public int smsStatus;
    public int requestIndex;
    public int tipIndex;

    public GameState(GameListener listener, int width, int height, MIDlet midlet) {
        this.listener = listener;
        this.midlet = midlet;
        this.width = width;
        this.height = height;
        centerX = width / 2;
        centerY = height / 2;
        byte[] cfg = readRecord("cfg");
        if (cfg != null) {
            volume = cfg[0];
        }
        hasProgress = readRecord("save") != null;
    }

    void setScreen(int screen) {
        screenState = screen;
        tick = 0;
    }

    public synchronized void update() {
        ++tick;
        switch (screenState) {
            case SPLASH:
                if (tick >= 40) {
                    setScreen(LOADING);
                }
                break;
            case LOADING:
                if (tick - 1 < stageIds.length) {
                    listener.loadImageSet(stageIds[tick - 1]);
                } else {
                    setScreen(SOUND);
                }
                break;
            case FIELD:
                updateField();
                break;
        }
    }

    public synchronized void render() {
        switch (screenState) {
            case SPLASH: listener.drawSplash(); break;
            case LOADING: listener.drawLoadingProgress(); break;
            case SOUND: listener.drawSoundPrompt(); break;
            case TITLE: listener.drawTitleScreen(); break;
            case MENU: listener.drawStartMenu(); break;
            case FIELD: listener.drawField(); break;
            case RESET: listener.drawResetPrompt(); break;
            case PAUSE: listener.drawAnyKeyPrompt(); break;
            case SETTINGS: listener.drawSettings(); break;
            case HELP: listener.drawChapterList(); break;
            case ABOUT: listener.drawContact(); break;
            case BOARD: listener.drawBoard(); break;
            case TABS: listener.drawTabs(); break;
            case CITY_MAP: listener.drawIntro(); break;
            case MISSIONS: listener.drawMissionList(); break;
            case BRIEFING: listener.drawTurnInfo(); break;
            case RESULT: listener.drawMissionResult(); break;
            case PENALTY: listener.drawPenalty(); break;
            case SKILL_SHOP: listener.drawSkillShop(); break;
            case EXPERT_SHOP: listener.drawSpecialistShop(); break;
            case LIFE_SHOP: listener.drawLifeShop(); break;
            case RESTAURANT: listener.drawRestaurant(); break;
            case WEAPON_SHOP: listener.drawBulletShop(); break;
            case NIGHTCLUB: listener.drawClinic(); break;
            case BLACKJACK: listener.drawDialog(); break;
            case TRAINING: listener.drawTraining(); break;
            case STORY: listener.drawStoryScene(); break;
            case BATTLE: listener.drawBattle(); break;
            case SHOP_MENU: listener.drawShop(); break;
            case SMS_MENU: listener.drawSmsMenu(); break;
            case RECOVERY: listener.drawRecoveryHelp(); break;
            case ENDING: listener.drawSelectList(); break;
            case ENDING_IMAGE: listener.drawEndingImage(); break;
            case EPILOGUE: listener.drawCharacterList(); break;
            case SMS_SENDING: listener.drawSmsConfirm(); break;
        }
        if (skyPhase > 0) {
            listener.updateScroll();
        }
    }

    public synchronized void handleKeyPress(int action) {
        if (action >= 0 && action < 4) {
            held[action] = true;
        }
        boolean ok = action == 4 || action == 5;
        switch (screenState) {
            case SOUND:
                if (action == 5 || action == 6) {
                    soundOn = action == 5;
                    playMusic();
                    setScreen(TITLE);
                }
                break;
            case TITLE:
                if (action == 4) {
                    menuIndex = 0;
                    setScreen(MENU);
                }
                break;
            case MENU:
                keyMenu(action, ok);
                break;
            case RESET:
                if (action == 2 || action == 3) {
                    confirmChoice = 1 - confirmChoice;
                } else if (ok && confirmChoice == 0) {
                    deleteRecord("save");
                    hasProgress = false;
                    newGame();
                } else if (ok || action == 6) {
                    setScreen(MENU);
                }
                break;
            case PAUSE:
                setScreen(pausedState);
                break;
            case SETTINGS:
                if (action == 2 && volume > 0 || action == 3 && volume < 9) {
                    volume += action == 2 ? -1 : 1;
                    setVolume();
                    writeRecord("cfg", new byte[]{(byte) volume});
                } else if (action == 6) {
                    setScreen(MENU);
                }
                break;
            case HELP:
                if (action == 2 || action == 3) {
                    chapterPage = turn(chapterPage, action, GameData.chapterPages.length);
                } else if (action == 6) {
                    setScreen(MENU);
                }
                break;
            case ABOUT:
                if (action == 6) {
                    setScreen(MENU);
                }
                break;
            case BOARD:
                keyBoard(action);
                break;
            case STORY:
                keyStory(action);
                break;
            case FIELD:
                keyField(action);
                break;
        }
    }

    public synchronized void handleKeyRelease(int action) {
        if (action >= 0 && action < 4) {
            held[action] = false;
        }
    }

    /** One page left or right within count pages. */
    static int turn(int page, int action, int count) {
        if (action == 2 && page > 0) {
            return page - 1;
        }
        if (action == 3 && page < count - 1) {
            return page + 1;
        }
        return page;
    }

    void keyMenu(int action, boolean ok) {
        if (action == 2 || action == 3) {
            menuIndex = (menuIndex + (action == 2 ? 5 : 1)) % 6;
        } else if (action == 6) {
            setScreen(TITLE);
        } else if (ok) {
            switch (menuIndex) {
                case 0:
                    if (hasProgress) {
                        confirmChoice = 1;
                        setScreen(RESET);
                    } else {
                        newGame();
                    }
                    break;
                case 1:
                    if (hasProgress) {
                        loadProgress();
                        enterMap(1, 60, 150, false);
                    }
                    break;
                case 2:
                    setScreen(SETTINGS);
                    break;
                case 3:
                    chapterPage = 0;
                    setScreen(HELP);
                    break;
                case 4:
                    setScreen(ABOUT);
                    break;
                case 5:
                    listener.stop();
                    break;
            }
        }
    }

    /** Resets all progress and opens the intro's story board. */
    void newGame() {
        faction = 1;
        playerPortrait = 40;
        money = 0;
        reputation = 0;
        medals = 0;
        potions = 0;
        infiniteAmmo = false;
        identityRevealed = false;
        skillLevels = new int[15];
        expertLevels = new int[8];
        skillUnlocked = new boolean[8];
        expertUnlocked = new boolean[7];
        missionStates = new int[37];
        missionCompletions = new int[37];
        missionClears = new int[111];
        trainingClears = new int[8];
        smsSent = new int[12];
        areaSmsSent = new int[6];
        skillSmsSent = new int[8];
        expertSmsSent = new int[8];
        missionId = -1;
        player = new Actor();
        player.subWeapon = 1;
        applyProgress();
        player.hp = player.maxHp;
        ammo = ammoCapacity;
        openPages(0, BOARD);
    }

    void openPages(int set, int screen) {
        page = 0;
        lastPage = pageSets[set].length - 1;
        setScreen(screen);
    }

    void keyBoard(int action) {
        if (action == 2 || action == 3) {
            page = turn(page, action, lastPage + 1);
        } else if (action == 4 && page < lastPage) {
            ++page;
        } else if (action == 4 || action == 6) {
            startStory(86);
        }
    }

    // Story scenes.

    void startStory(int id) {
        storyId = (byte) id;
        storyLine = 5;
        storyChoice = 0;
        setScreen(STORY);
    }

    /** True when the current line of the scene is one of the eight choice prompts. */
    boolean atChoice() {
        int line = GameData.storyScripts[storyId][storyLine];
        for (int i = 0; i < GameData.choicePrompts.length; i += 2) {
            if (GameData.choicePrompts[i] == storyId && GameData.choicePrompts[i + 1] == line) {
                return true;
            }
        }
        return false;
    }

    void keyStory(int action) {
        boolean choosing = atChoice();
        if (choosing && (action == 2 || action == 3)) {
            storyChoice = action == 2 ? 0 : 1;
        } else if (action == 5 || action == 4) {
            if (choosing) {
                choose();
            }
            if (++storyLine >= GameData.storyScripts[storyId].length) {
                endStory();
            }
        } else if (action == 6) {
            // Skipping still takes the choice the scene asks, at the cursor's side.
            while (storyLine < GameData.storyScripts[storyId].length) {
                if (atChoice()) {
                    choose();
                }
                ++storyLine;
            }
            endStory();
        }
    }

    /** The lasting effect of the choice at the current prompt. */
    void choose() {
        switch (storyId) {
            case 86:
                faction = storyChoice + 1;
                playerPortrait = 40 + storyChoice;
                break;
            case 87:
                if (storyChoice == 0) {
                    money += 500;
                } else {
                    potions += 3;
                }
                break;
        }
    }

    void endStory() {
        int id = storyId;
        storyId = -1;
        if (id == 86) {
            startStory(87);
        } else if (id == 87) {
            saveProgress();
            enterMap(0, 40, 160, false);
        } else {
            setScreen(FIELD);
        }
    }

    // Field.

    /** Sets the rules' values that follow from progress: hp and ammo limits. */
    void applyProgress() {
        player.maxHp = 200 + skillLevels[14] * 50 + expertLevels[7] * 50;
        ammoCapacity = 12 + skillLevels[2] * 6 + expertLevels[1] * 6;
    }

    /**
     * Puts the player on a map at (x, y). With the curtain the change waits until it has closed.
     */
    void enterMap(int map, int x, int y, boolean curtain) {
        setScreen(FIELD);
        if (curtain) {
            nextMap = map;
            nextX = x;
            nextY = y;
            skyPhase = 1;
            skyStep = -1;
            return;
        }
        placeOnMap(map, x, y);
    }

    void placeOnMap(int map, int x, int y) {
        mapId = map;
        player.x = x;
        player.y = y;
        player.action = 0;
        player.frame = 0;
        npcs = new Actor[0];
        targetNpc = -1;
        areaTitleId = GameData.mapInfo[map][3];
        areaTitleTimer = 0;
        followCamera();
    }

    void updateField() {
        if (nextMap >= 0) {
            // The curtain closes by step 5 and opens from step 13: the map changes behind it.
            if (skyPhase == 2 && sceneReady) {
                sceneReady = false;
                overlayLevel = 2;
                placeOnMap(nextMap, nextX, nextY);
            } else if (!sceneReady && (skyStep >= 13 || skyPhase == 0)) {
                sceneReady = true;
                overlayLevel = 0;
                nextMap = -1;
            }
            return;
        }
        if (areaTitleId >= 0 && ++areaTitleTimer > areaTitleLength) {
            areaTitleId = -1;
        }
        movePlayer();
        followCamera();
        buildDrawQueue();
    }

    void movePlayer() {
        int dx = held[2] ? -4 : held[3] ? 4 : 0;
        int dy = held[0] ? -3 : held[1] ? 3 : 0;
        if (dx != 0) {
            player.direction = dx < 0 ? 1 : 0;
        }
        short[] info = GameData.mapInfo[mapId];
        player.x = Math.max(8, Math.min(info[0] - 8, player.x + dx));
        player.y = Math.max(info[1], Math.min(info[2], player.y + dy));
        if (dx != 0 || dy != 0) {
            player.action = 1;
            player.frame = (player.frame + 1) % GameData.fighterAnimations[player.weapon][1].length;
        } else {
            player.action = 0;
            player.frame = 0;
        }
    }

    /** Keeps the player centred while the view stays inside the map. */
    void followCamera() {
        cameraX = Math.min(0, Math.max(width - GameData.mapInfo[mapId][0], centerX - player.x));
        cameraY = 0;
        compassNorth = player.direction == 0;
    }

    /** Fighters and actors in drawing order, back (small y) to front. */
    void buildDrawQueue() {
        int[][] queue = new int[1 + npcs.length][];
        queue[0] = fighterRow(player);
        for (int i = 0; i < npcs.length; ++i) {
            queue[i + 1] = fighterRow(npcs[i]);
        }
        for (int i = 1; i < queue.length; ++i) {
            int[] row = queue[i];
            int j = i - 1;
            for (; j >= 0 && queue[j][5] > row[5]; --j) {
                queue[j + 1] = queue[j];
            }
            queue[j + 1] = row;
        }
        drawQueue = queue;
    }

    static int[] fighterRow(Actor a) {
        return new int[]{a.typeId, a.action, a.frame, a.weapon, a.x, a.y, 0, a.direction, -1, a.moveState, a.hitState,
                a.attackState};
    }

    void keyField(int action) {
    }

    // Sound.

    void playMusic() {
        if (!soundOn) {
            return;
        }
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream("/data/music.mid"), "audio/midi");
            music.realize();
            music.setLoopCount(-1);
            setVolume();
            music.start();
        } catch (Exception e) {
            music = null;
        }
    }

    void setVolume() {
        if (music != null) {
            VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume * 100 / 9);
            }
        }
    }

    public void shutdown() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    // Saves.

    static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] values = {faction, money, reputation, medals, potions, ammo, player.weapon, player.subWeapon,
                    infiniteAmmo ? 1 : 0, identityRevealed ? 1 : 0};
            int[][] tables = {values, skillLevels, expertLevels, flags(skillUnlocked), flags(expertUnlocked),
                    missionStates, missionCompletions, missionClears, trainingClears, smsSent, areaSmsSent,
                    skillSmsSent, expertSmsSent};
            for (int t = 0; t < tables.length; ++t) {
                out.writeShort(tables[t].length);
                for (int i = 0; i < tables[t].length; ++i) {
                    out.writeInt(tables[t][i]);
                }
            }
            writeRecord("save", bytes.toByteArray());
            hasProgress = true;
        } catch (Exception e) {
        }
    }

    static int[] flags(boolean[] b) {
        int[] v = new int[b.length];
        for (int i = 0; i < b.length; ++i) {
            v[i] = b[i] ? 1 : 0;
        }
        return v;
    }

    void loadProgress() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("save")));
            int[][] tables = new int[13][];
            for (int t = 0; t < tables.length; ++t) {
                tables[t] = new int[in.readShort()];
                for (int i = 0; i < tables[t].length; ++i) {
                    tables[t][i] = in.readInt();
                }
            }
            int[] v = tables[0];
            faction = v[0];
            playerPortrait = 39 + faction;
            money = v[1];
            reputation = v[2];
            medals = v[3];
            potions = v[4];
            ammo = v[5];
            player = new Actor();
            player.weapon = v[6];
            player.subWeapon = v[7];
            infiniteAmmo = v[8] == 1;
            identityRevealed = v[9] == 1;
            skillLevels = tables[1];
            expertLevels = tables[2];
            for (int i = 0; i < skillUnlocked.length; ++i) {
                skillUnlocked[i] = tables[3][i] == 1;
            }
            for (int i = 0; i < expertUnlocked.length; ++i) {
                expertUnlocked[i] = tables[4][i] == 1;
            }
            missionStates = tables[5];
            missionCompletions = tables[6];
            missionClears = tables[7];
            trainingClears = tables[8];
            smsSent = tables[9];
            areaSmsSent = tables[10];
            skillSmsSent = tables[11];
            expertSmsSent = tables[12];
            missionId = -1;
            applyProgress();
            player.hp = player.maxHp;
        } catch (Exception e) {
        }
    }

    public int handValue(int[] cards) {
        return 0;
    }
}
