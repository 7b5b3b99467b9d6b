/*
 * Runs the game as a machine of screens: update advances the screen in screenState by one frame,
 * render draws it through the GameListener, and each key goes to that screen's key method. These
 * three share one lock with smsDone, which the message thread calls. setScreen is the only way
 * screens change, and it restarts tick. On the field, enterMap and placeOnMap move the player
 * between maps, and updateField swaps the map behind the listener's curtain. saveProgress writes
 * progress to the record store as int tables, and loadProgress reads them back in the same order.
 */
package app.engine.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import game.GameMIDlet;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The game's state and rules. The canvas calls update once a frame, render from paint and the
 * key handlers with actions: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 ok, 6 cancel, 10 to 16 the
 * keys 1, 3, 7, 9, 0, * and #. screenState picks the screen; tick counts its frames.
 */
public class GameState {
    /**
     * Screen ids for screenState. GameData marker and giver tables hold these same values, which
     * interact passes to openScreen. RESTAURANT, WEAPON_SHOP and NIGHTCLUB are consecutive, so
     * screenState - RESTAURANT indexes GameData.shopPrices.
     */
    public static final int SPLASH = 0, LOADING = 1, SOUND = 2, TITLE = 3, MENU = 4, FIELD = 5, RESET = 6,
            PAUSE = 7, SETTINGS = 8, HELP = 9, ABOUT = 10, BOARD = 11, TABS = 12, CITY_MAP = 13, MISSIONS = 14,
            BRIEFING = 15, RESULT = 16, PENALTY = 17, SKILL_SHOP = 18, EXPERT_SHOP = 19, LIFE_SHOP = 20,
            RESTAURANT = 21, WEAPON_SHOP = 22, NIGHTCLUB = 23, BLACKJACK = 24, TRAINING = 25, STORY = 26,
            BATTLE = 27, SHOP_MENU = 28, SMS_MENU = 29, RECOVERY = 30, ENDING = 31, ENDING_IMAGE = 32,
            EPILOGUE = 33, SMS_SENDING = 35;

    /**
     * Receives every draw call plus the loading, curtain and stop requests; it is set once, in the
     * constructor.
     */
    GameListener listener;
    /**
     * One generator shared by enemy spawns, recovery tips and the blackjack shuffle.
     */
    Random random = new Random();
    public int width;
    public int height;
    /**
     * Half the screen size, computed once; followCamera and the staged fight's camera centre on
     * centerX.
     */
    public int centerX;
    public int centerY;
    /**
     * Image set ids that the LOADING screen hands to loadImageSet, one per frame. It must be set
     * before that screen runs, because update reads its length.
     */
    public int[] stageIds;
    public int screenState;
    /**
     * Frames since the last setScreen. LOADING uses tick - 1 as its index into stageIds, and
     * ENDING_IMAGE times out at 120 and takes keys after 30.
     */
    public int tick;
    /**
     * The screen that the PAUSE prompt goes back to on any key.
     */
    public int pausedState;
    /** Held arrow keys: up, down, left, right. */
    boolean[] held = new boolean[4];

    // Menus, settings and sound.
    public int menuIndex;
    /**
     * True while a "save" record exists: continue needs it, and new game must then go through the
     * RESET prompt.
     */
    public boolean hasProgress;
    /**
     * RESET prompt cursor: 0 erases the save and starts over, 1 returns to the menu. keyMenu
     * presets it to 1.
     */
    public int confirmChoice;
    /**
     * Ranges 0 to 9. It is loaded from the first byte of "cfg", and setVolume maps it to a 0-100
     * level, so the default 5 gives 55.
     */
    public int volume = 5;
    public int chapterPage;
    /**
     * Chosen on the SOUND screen: ok turns music on, cancel leaves it off.
     */
    boolean soundOn;
    /**
     * The looping MIDI player; it is null when sound is off or the player could not be created.
     */
    Player music;

    // Story board, story and battle scenes, ending.
    public int page;
    /**
     * Last page index of whichever page list is open: a board set, a battle scene's set or the
     * ending. pastPages keeps page within 0 to lastPage.
     */
    public int lastPage;
    /** Pages of the story board and narrated battle scenes: storyText ids per page. */
    public byte[][] textPages = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15, 16}, {17, 18, 19, 20}, {21, 22, 23, 24}, 
            {25, 26, 27, 28, 29, 30}, {31, 32, 33, 34}, {35, 36, 37, 38}, {39, 40, 41, 42, 43, 44}, {45, 46, 47, 48}, {49, 50, 51, 52, 53}};
    /** Page lists: [0] the intro, then the narration before each main mission. */
    public byte[][] pageSets = {{0, 1, 2}, {3}, {4, 5}, {6}, {7, 8}, {9}, {10, 11}};
    /**
     * The scene on screen, as an index into GameData.storyScripts, or -1 between scenes. endStory
     * clears it before it branches.
     */
    public byte storyId = -1;
    /**
     * Index into the scene's script. The scene ends once this reaches the script's length.
     */
    public byte storyLine;
    /**
     * Cursor at a choice prompt: 0 is left, 1 is right.
     */
    public int storyChoice;
    /**
     * True while a mission's closing scene plays over the staged fight, so update keeps animating
     * the fight under the STORY screen.
     */
    public boolean storyInBattle;
    /**
     * Set by the choice in scene 21 and kept in the save.
     */
    public boolean identityRevealed;
    /**
     * 0 is the narrated page scene before a main mission and 1 the staged fight after it;
     * updateBattle animates only mode 1.
     */
    public int battleMode;
    public int battlePageSet;
    /**
     * The map the battle scene shows; the staged fight's camera is clamped to this map's width.
     */
    public byte battleMap;
    public int battleCameraX;
    /**
     * 0 or 1 on alternate frames while the staged boss is hurt, which shakes the view.
     */
    public int battleCameraY;
    public Actor[] battleActors;
    /**
     * Frames of the staged fight: the boss goes down after 60, and the closing scene starts after
     * 80.
     */
    int battleTime;
    /**
     * Starts as GameData's table. openEnding replaces it with a copy that has one extra page built
     * from the four answers.
     */
    public byte[][] endingPages = GameData.endingPages;
    public byte[][] endingPageSets = GameData.endingPageSets;
    /** The answers of the ending's four questions, scenes 82-85. */
    int[] endingChoices = new int[4];
    /** The mission whose result is on screen. */
    int resultMission = -1;
    /**
     * Index into GameData.epiloguePages, reset to 0 whenever the epilogue opens.
     */
    public int epiloguePage;

    // Progress, kept in the save.
    public int faction;
    /**
     * Portrait 40 or 41 by the side chosen in scene 86; loadProgress rebuilds it as 39 + faction,
     * which gives the same values.
     */
    public int playerPortrait = 40;
    public int money;
    /**
     * Raised by missions, trainings and scene 34. It decides rank, which missions open and whether
     * the life shop's tier can rise.
     */
    public int reputation;
    public int medals;
    /**
     * drinkPotion uses one on its own whenever hp falls below a quarter.
     */
    public int potions;
    /**
     * Shots left for weapon 1. strike spends one per blow unless freeAmmo holds.
     */
    public int ammo;
    /**
     * Computed by applyProgress and never saved: 12 plus 6 per tier of skill 1 plus that skill's
     * expert bonus, so tier 2 with no expert levels gives 24.
     */
    public int ammoCapacity;
    /**
     * Granted by SMS item 10. It also removes the ammo refill from the weapon shop list and greys
     * shop menu row 3.
     */
    public boolean infiniteAmmo;
    /** [2i] the tier 0-4 and [2i + 1] the proficiency of skill i; [14] the life tier. */
    public int[] skillLevels = new int[15];
    /**
     * Expert level per skill 0-6, with [7] for life; expertBonus sums the table entries for the
     * levels bought.
     */
    public int[] expertLevels = new int[8];
    /**
     * Whether a skill's tiers past the first have been bought (SMS item 2); [7] is life's (SMS
     * item 6).
     */
    public boolean[] skillUnlocked = new boolean[8];
    /**
     * Whether a skill's expert ladder has been bought (SMS item 3).
     */
    public boolean[] expertUnlocked = new boolean[7];
    /**
     * Derived data: updateMissionStates rewrites it from completions and reputation, so
     * applyProgress recomputes it after a load.
     */
    public int[] missionStates = new int[37];
    /**
     * Wins per mission. Main missions are those whose index is a multiple of 7 below 36.
     */
    public int[] missionCompletions = new int[37];
    /**
     * Wins per mission and difficulty, stored at m * 3 + difficulty: 37 missions by 3 difficulties
     * gives 111 slots.
     */
    public int[] missionClears = new int[111];
    /**
     * Completions per training. All eight above zero open the way out of map 0 and shop menu row
     * 4.
     */
    public int[] trainingClears = new int[8];
    /**
     * Messages sent per SMS item. Items 1, 2 and 3 are counted in the three arrays below instead.
     */
    public int[] smsSent = new int[12];
    public int[] areaSmsSent = new int[6];
    public int[] skillSmsSent = new int[8];
    public int[] expertSmsSent = new int[8];

    // Field.
    public int mapId;
    /**
     * Never above 0: a map point at x is drawn at screen x + cameraX.
     */
    public int cameraX;
    public int cameraY;
    public Actor player;
    /**
     * Mission givers come first, from placeOnMap, and spawn appends enemies after them. Loops
     * treat typeId > 0 as an enemy, so the givers are skipped and never removed.
     */
    public Actor[] npcs = new Actor[0];
    /**
     * The target flag while the player heads for a mission's start point; null otherwise.
     */
    public Actor[] sprites;
    /**
     * The training step's mark or dummy, kept in screen coordinates; null when the step has
     * neither.
     */
    public Actor[] tutorialActors;
    public Actor[] mapMarkers;
    /**
     * Holds the escort, which escortActors indexes; beginMission empties it.
     */
    public Vector actors = new Vector();
    /**
     * The four effect layers are null when empty: add appends to a layer and age drops finished
     * effects.
     */
    public Effect[] effects;
    public Effect[] middleEffects;
    public Effect[] topEffects;
    public Effect[] frontEffects;
    /**
     * One row per fighter from fighterRow, sorted by y every field frame so that nearer fighters
     * come later.
     */
    public int[][] drawQueue;
    /**
     * A single index into actors for the escort, or null when the mission has none.
     */
    public byte[] escortActors;
    /**
     * Set from the mission plan. Enemies turn on the escort only while this is true.
     */
    public boolean escortVisible;
    /**
     * Starts at 96 when the escort walks in, and escortFollow takes 8 off per frame, so it reaches
     * 0 after 12 frames.
     */
    public int escortOffset;
    /**
     * While true, updateField only counts introStep up to 70; nothing else on the field moves.
     */
    public boolean introScrolling;
    public int introStep;
    /**
     * False from the map swap behind the curtain until sceneShown runs; the swap happens only
     * while it is true, so once per curtain.
     */
    public boolean sceneReady = true;
    /**
     * 0 outside a map change; updateField sets 1 after the swap and 2 from curtain step 11.
     */
    public int overlayLevel;
    /**
     * 1 while the curtain closes. render asks the listener to advance it while it is above 0, and
     * updateField treats 0 as the curtain having ended.
     */
    public int skyPhase;
    /**
     * Curtain step, -1 before the first. updateField reacts at 11 and 13.
     */
    public int skyStep = -1;
    /**
     * Turned off by placeOnMap during training and back on by endTraining.
     */
    public boolean showMarkers = true;
    /**
     * True on the mission's target map before the mission starts; checkExits then follows the
     * target steps.
     */
    public boolean markerBlink;
    /**
     * How many of the mission's target markers the player has passed. Step s looks at entry s + 1,
     * since entry 0 holds the count.
     */
    public int targetStep;
    public boolean compassNorth = true;
    /**
     * Frames of screen shake left: 8 after a finisher, and at least 4 after a heavy blow either
     * way.
     */
    public int shakeTimer;
    public boolean alertMode;
    /**
     * One slide shared by the field's HUD, the mission area change, the card lists and the shops:
     * slideStep moves one unit per frame toward slideTarget.
     */
    public boolean sliding;
    public int slideStep;
    public boolean slideHorizontal;
    public int slideTarget;
    /**
     * Index in npcs of the enemy last hit, or -1. updateEnemies re-finds it when npcs shrinks, so
     * it keeps pointing at the same enemy.
     */
    public int targetNpc = -1;
    /** (age, value) pairs of the rising money numbers; age 0 ends the list. */
    public int[] moneyNumbers = new int[8];
    /**
     * Frames since the last money drop; after 12 the whole list of rising numbers clears.
     */
    public int moneyRise;
    /**
     * Ranges 0 to 4. It adds to the street enemy cap, rises every third street kill and drops by
     * one every 50 frames on map 1.
     */
    public int wantedLevel;
    /** Remaining frames of each nightclub buff, -1 when off. */
    public int[] buffs = {-1, -1, -1};
    /**
     * The caption on screen, or -1 for none; updateField clears it once areaTitleTimer passes
     * areaTitleLength.
     */
    public int areaTitleId = -1;
    public int areaTitleTimer;
    /**
     * Set by caption: 40 frames for ids below 15 except 9, otherwise 24.
     */
    public int areaTitleLength = 40;
    /**
     * Frames left before a mission's rules start: the timer, the escort, goal checks and mission
     * spawns all wait on it.
     */
    public int countdown;
    /**
     * Frames left of the mission banner, 80 at the start.
     */
    public int bannerTimer;
    public boolean showMissionBoard;
    /**
     * Per giver a row whose [0] is the screen it opens and whose [5] is copied from the giver
     * table; only [0] is read here. Rows line up with the first entries of npcs.
     */
    public byte[][] missionGivers;
    /** The map the curtain leads to, and where on it; -1 when no change is pending. */
    int nextMap = -1;
    /**
     * Frames counted toward the next spawn: 50 on the street, 40 in a mission. It counts only
     * while fewer enemies than the cap are standing.
     */
    int spawnTimer;
    /** Street enemies beaten since the wanted level last rose. */
    int wantedKills;
    /** The level bought of each nightclub buff. */
    int[] buffLevels = new int[3];
    /**
     * Where the pending map change puts the player; nextY goes with it.
     */
    int nextX;
    int nextY;

    // Missions.
    public int missionId = -1;
    /**
     * True from beginMission until the mission is won or failed. missionId is already set before
     * this, while the player travels to the mission's maps.
     */
    public boolean missionActive;
    /**
     * Goal kinds of the active mission, indexed by plan[0]. Plans 1 and 10 also turn on 14, a kill
     * count. Goal 1 counts frames down, 10 gives free ammo, 5 counts one enemy type and 8 counts
     * dodges or finisher kills.
     */
    public boolean[] missionGoals = new boolean[15];
    /**
     * Goal amounts: kills for 5, 8 and 14, and frames left for goal 1 (plan[3] * 16).
     */
    public int[] goalTargets = new int[15];
    public int[] goalTypes = new int[15];
    /**
     * Kills or dodges toward the winning goal; countKill and dodged add to it.
     */
    public int goalProgress;
    /** Per mission {2 when one weapon only, escort, the weapon}. */
    public byte[][] missionLimits = new byte[37][];
    /**
     * For each faction and mission, a list whose [0] is the number of steps, followed by the
     * marker indexes to walk through on the target map.
     */
    public byte[][][] missionTargets = GameData.missionTargets;
    /**
     * Two bytes per mission: [2m] is the map where the target flag shows, and [2m + 1] is the map
     * that starts the mission.
     */
    public byte[] missionMaps = GameData.missionMaps;
    /**
     * Area 0-5 shown in the mission list; SMS item 1 also counts its messages at this index.
     */
    public int missionArea;
    public int missionRow;
    /**
     * The row drawn, which catches up with missionRow when the card slide ends.
     */
    public int shownMissionRow;
    public boolean missionDetail;
    public int detailPage;
    /**
     * The difficulty cursor, 0-2, which sets the deposit. activeDifficulty keeps the one a mission
     * was taken at, for its reward.
     */
    public int difficulty;
    public int activeDifficulty;
    /**
     * Numbers for the result screen: difficulty, base reputation, base money, the hp bonus of
     * each, deposit, reputation total, money total and medals.
     */
    public int[] missionResult = new int[9];
    /**
     * 0 after a death, 5 after a failed mission.
     */
    public int penaltyType;
    /**
     * Paid when a mission is taken. A win pays it back with the reward; a failure zeroes it.
     */
    int deposit;
    /**
     * Mission enemies spawned so far. It alternates their side and stops the spawning at plan[2],
     * except for goal 8.
     */
    int spawned;
    /** A main mission's boss: 0 none, 1 to come, 2 fighting, 3 beaten. */
    int bossState;

    // Status tabs and city map.
    public int statusTab;
    public int arrowBlink;
    /**
     * Kept within -60 to 0, and mapScrollY within -96 to 0, so the city map stays on screen.
     */
    public int mapScrollX;
    public int mapScrollY;
    /**
     * Shown while fire is held on the city map; releasing fire anywhere hides it.
     */
    public boolean showLegend;

    // Shops.
    public int selectedSkill;
    /**
     * Last row of the skill and expert lists.
     */
    public int lastSkill = 6;
    /**
     * What the skill clerk says: rank * 2 + faction - 1 when the shop opens, then 10 to 13 for the
     * outcome of a purchase.
     */
    public int clerkLine;
    public boolean[] canUpgrade = new boolean[8];
    public int[] upgradeCosts = new int[8];
    public int upgradeSkill;
    /**
     * Proficiency needed for each skill's next tier, as computeShop found it.
     */
    public short[] skillExpCaps = new short[8];
    /**
     * Width of each skill's proficiency bar, out of 66.
     */
    public int[] skillBarWidths = new int[8];
    /**
     * True from life tier 4 on; the life shop then sells life's expert levels instead.
     */
    public boolean lifeExpertMode;
    /**
     * Store cursor in steps of 2, so the item is shopCursor / 2.
     */
    public int shopCursor;
    public int shopkeeperLine;
    /**
     * Nightclub tier 0-2, chosen with left and right; it picks both price and strength.
     */
    public int clubLevel;

    // Blackjack.
    public boolean showHelp;
    public int helpPage;
    /**
     * 0 intro, 1 betting, 2 a hand in play, 3 won, 4 lost, 7 won with the streak full.
     */
    public int blackjackPhase;
    /**
     * Row 0-3 into GameData.betRates, each a percentage of the money on hand.
     */
    public int betCursor;
    /**
     * The stake on the table. Riding a win deals again at double, and cashOut pays twice the bet:
     * a 100 stake ridden once and won again pays 400.
     */
    public int bet;
    /**
     * Answer cursor: 0 left, 1 right; ask resets it.
     */
    public int choice = -1;
    public int questionId;
    /**
     * Up to five cards numbered 0-51, with -1 for an empty slot; the rank is card % 13.
     */
    public int[] playerCards = {-1, -1, -1, -1, -1};
    public int[] dealerCards = {-1, -1, -1, -1, -1};
    /** One more than the wins in a row, as MainCanvas shows it. */
    public int winStreak;
    /**
     * A win that takes winStreak above this ends the streak in phase 7; starting from 1, that is
     * the sixth win in a row.
     */
    public int streakSlots = 6;
    /**
     * 19 plus the hand number, set at the end of answer; dealerBackground follows it from 27.
     */
    public int dealerImage = 19;
    public int dealerBackground = 27;
    /**
     * The shuffled cards for the current hand; dealt indexes the next card to draw.
     */
    int[] deck;
    int dealt;

    // Training.
    public boolean tutorial;
    public int trainingId = -1;
    /**
     * Index into GameData.tutorialChecks[trainingId]; the training ends when it passes the last
     * row.
     */
    public int trainingStep;
    public int trainingCursor;
    /**
     * The row drawn, which catches up with trainingCursor when the card slide ends.
     */
    public int trainingRow;
    public boolean trainingDetail;
    public int trainingPage;
    public boolean trainingAccepted = true;
    /**
     * How many times the current step's event has happened.
     */
    int tutorialCount;
    /**
     * Frames the dummy stays in its hit pose (action 1) before standing again.
     */
    int dummyTimer;

    // Purchases and recovery.
    public int shopMenuIndex;
    /**
     * The item on the SMS menu, 0-11; the shop menu's rows 0-4 are items 7-11.
     */
    public int smsItem;
    /**
     * 1 while sending, 2 after a failure, 3 after a message was sent.
     */
    public int smsStatus;
    /** The screen that offered the SMS item, where the SMS menu goes back to. */
    int smsReturn;
    /**
     * Recovery screen cursor: row 0 offers SMS item 0, row 1 item 7, and row 2 gives up.
     */
    public int requestIndex;
    public int tipIndex;

    /**
     * Reads the stored volume, checks for a save and fills missionLimits from
     * GameData.missionPlans. Nothing about the player is set here; newGame or loadProgress must
     * run before the field.
     */
    public GameState(GameListener listener, int width, int height, MIDlet midlet) {
        this.listener = listener;
        this.width = width;
        this.height = height;
        centerX = width / 2;
        centerY = height / 2;
        byte[] cfg = readRecord("cfg");
        if (cfg != null) {
            volume = cfg[0];
        }
        hasProgress = readRecord("save") != null;
        for (int m = 0; m < 37; ++m) {
            short[] plan = GameData.missionPlans[m];
            // plan[4] is the only weapon allowed when it is 0 or more, and plan[5] is the escort
            // flag. A plan with weapon 3 gives {2, escort, 3}; weapon -1 gives {0, escort, 0}.
            missionLimits[m] = new byte[]{(byte) (plan[4] >= 0 ? 2 : 0), (byte) plan[5], (byte) Math.max(0, plan[4])};
        }
    }

    /**
     * Every screen change comes here, so the new screen's timers and key delays count from 0.
     */
    void setScreen(int screen) {
        screenState = screen;
        tick = 0;
    }

    public synchronized void update() {
        ++tick;
        switch (screenState) {
            case SPLASH:
                // 40 frames of splash.
                if (tick >= 40) {
                    setScreen(LOADING);
                }
                break;
            case LOADING:
                // tick is already 1 on the first LOADING frame, so tick - 1 walks stageIds from 0.
                // The frame after the last set moves on.
                if (tick - 1 < stageIds.length) {
                    listener.loadImageSet(stageIds[tick - 1]);
                } else {
                    setScreen(SOUND);
                }
                break;
            case FIELD:
                updateField();
                break;
            case TABS:
                ++arrowBlink;
                break;
            case STORY:
                if (storyInBattle) {
                    updateBattle();
                }
                break;
            case BATTLE:
                updateBattle();
                break;
            case ENDING_IMAGE:
                // Leaves after 120 frames, or on a key after 30 (handleKeyPress).
                if (tick > 120) {
                    epiloguePage = 0;
                    setScreen(EPILOGUE);
                }
                break;
            case SKILL_SHOP:
            case EXPERT_SHOP:
                // The shop slide from keyShop eases back to 0 by one unit per frame: -5 takes five
                // frames.
                slideStep += slideStep > 0 ? -1 : slideStep < 0 ? 1 : 0;
                break;
            case TRAINING:
            case MISSIONS:
                updateSlide();
                ++arrowBlink;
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
            case HELP: listener.drawHelp(); break;
            case ABOUT: listener.drawContact(); break;
            case BOARD: listener.drawBoard(); break;
            case TABS: listener.drawTabs(); break;
            case CITY_MAP: listener.drawCityMap(); break;
            case MISSIONS: listener.drawMissionList(); break;
            case BRIEFING: listener.drawBriefing(); break;
            case RESULT: listener.drawMissionResult(); break;
            case PENALTY: listener.drawPenalty(); break;
            case SKILL_SHOP: listener.drawSkillShop(); break;
            case EXPERT_SHOP: listener.drawExpertShop(); break;
            case LIFE_SHOP: listener.drawLifeShop(); break;
            case RESTAURANT: listener.drawRestaurant(); break;
            case WEAPON_SHOP: listener.drawWeaponShop(); break;
            case NIGHTCLUB: listener.drawNightclub(); break;
            case BLACKJACK: listener.drawBlackjack(); break;
            case TRAINING: listener.drawTraining(); break;
            case STORY: listener.drawStoryScene(); break;
            case BATTLE: listener.drawBattle(); break;
            case SHOP_MENU: listener.drawShop(); break;
            case SMS_MENU: listener.drawSmsMenu(); break;
            case RECOVERY: listener.drawRecoveryHelp(); break;
            case ENDING: listener.drawEnding(); break;
            case ENDING_IMAGE: listener.drawEndingImage(); break;
            case EPILOGUE: listener.drawEpilogue(); break;
            case SMS_SENDING: listener.drawSmsConfirm(); break;
        }
        // While the curtain runs, the listener advances it once per paint, after the screen is
        // drawn.
        if (skyPhase > 0) {
            listener.updateCurtain();
        }
    }

    public synchronized void handleKeyPress(int action) {
        // Held arrows are recorded before the screen decides whether it uses the key.
        if (action >= 0 && action < 4) {
            held[action] = true;
        }
        // Fire (4) and ok (5) both confirm on most screens; some screens take only one of them.
        boolean ok = action == 4 || action == 5;
        switch (screenState) {
            case SOUND:
                if (action == 5 || action == 6) {
                    // Either key moves on to the title; only ok turns the music on.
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
            // Any key at all, arrows included, resumes the paused screen.
            case PAUSE:
                setScreen(pausedState);
                break;
            case SETTINGS:
                // Each step is written to "cfg" at once, so the volume survives without a save.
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
                // After the intro board, scene 86 asks for the side.
                if (pastPages(action)) {
                    startStory(86);
                }
                break;
            case STORY:
                keyStory(action);
                break;
            case FIELD:
                keyField(action);
                break;
            case TABS:
                keyTabs(action);
                break;
            case CITY_MAP:
                keyCityMap(action);
                break;
            case RECOVERY:
                keyRecovery(action);
                break;
            case PENALTY:
                if (action == 6) {
                    toBase();
                }
                break;
            case SHOP_MENU:
                keyShopMenu(action);
                break;
            case SMS_MENU:
                keySmsMenu(action);
                break;
            case SMS_SENDING:
                keySmsSending(action);
                break;
            case TRAINING:
                keyTraining(action);
                break;
            case MISSIONS:
                keyMissions(action);
                break;
            case BLACKJACK:
                keyBlackjack(action);
                break;
            case SKILL_SHOP:
            case EXPERT_SHOP:
            case LIFE_SHOP:
                keyShop(action);
                break;
            case RESTAURANT:
            case WEAPON_SHOP:
            case NIGHTCLUB:
                keyStore(action);
                break;
            case BRIEFING:
                if (ok) {
                    setScreen(FIELD);
                }
                break;
            case RESULT:
                // After mission 35, the ending's question scenes begin with 82 instead of a return
                // to the base.
                if (ok && resultMission == 35) {
                    startStory(82);
                } else if (ok) {
                    toBase();
                }
                break;
            case BATTLE:
                keyBattle(action);
                break;
            case ENDING:
                if (pastPages(action)) {
                    setScreen(ENDING_IMAGE);
                }
                break;
            case ENDING_IMAGE:
                // A key skips the image only after 30 frames; otherwise update waits out 120.
                if (tick > 30) {
                    epiloguePage = 0;
                    setScreen(EPILOGUE);
                }
                break;
            case EPILOGUE:
                if (action == 2 || action == 3) {
                    epiloguePage = turn(epiloguePage, action, GameData.epiloguePages.length);
                } else if (action == 6 || action == 5 && epiloguePage == GameData.epiloguePages.length - 1) {
                    setScreen(TITLE);
                }
                break;
        }
    }

    public synchronized void handleKeyRelease(int action) {
        if (action >= 0 && action < 4) {
            held[action] = false;
        }
        // The city map legend shows only while fire is held.
        if (action == 4) {
            showLegend = false;
        }
    }

    /** One page left or right within count pages. */
    static int turn(int page, int action, int count) {
        // Stays put at either end: turn(0, 2, 5) gives 0, turn(4, 3, 5) gives 4.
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
            // Adding 5 modulo 6 steps back one, so 0 goes to 5.
            menuIndex = (menuIndex + (action == 2 ? 5 : 1)) % 6;
        } else if (action == 6) {
            setScreen(TITLE);
        } else if (ok) {
            switch (menuIndex) {
                case 0:
                    // With a save present, new game asks first, with the back choice preselected.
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
                        // Continue always starts on map 1 at (60, 150) without the curtain, and
                        // placeOnMap saves on arrival.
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
        // Every progress array gets a fresh, zeroed copy, so nothing from an earlier game or a
        // load remains.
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
        // The player starts with weapon 0 and 1 as the second weapon; key 1 swaps them.
        player.subWeapon = 1;
        // applyProgress sets maxHp and ammoCapacity first, so hp and ammo can be filled to them.
        applyProgress();
        player.hp = player.maxHp;
        ammo = ammoCapacity;
        // Page set 0 is the intro board; pastPages on it leads to scene 86.
        openPages(0, BOARD);
    }

    void openPages(int set, int screen) {
        page = 0;
        // The set's length fixes the range: set 0 with three pages lets page run from 0 to 2.
        lastPage = pageSets[set].length - 1;
        setScreen(screen);
    }

    /**
     * Left/right turn the pages and 5 goes to the next; true when 5 on the last page, ok or
     * cancel goes past them.
     */
    boolean pastPages(int action) {
        if (action == 2 || action == 3) {
            page = turn(page, action, lastPage + 1);
        } else if (action == 4 && page < lastPage) {
            ++page;
        } else {
            return action == 4 || action == 5 || action == 6;
        }
        return false;
    }

    // Story scenes.

    void startStory(int id) {
        // Scene ids used here: 0-36 open missions, 37 + m closes mission m, 74 + id opens training
        // id, 82-85 are the ending's questions and 86-87 the intro.
        storyId = (byte) id;
        storyLine = 5;
        storyChoice = 0;
        setScreen(STORY);
    }

    /** True when the current line of the scene is one of the eight choice prompts. */
    boolean atChoice() {
        // GameData.choicePrompts holds (scene, line) pairs, matched against the script's entry at
        // storyLine, not against the index itself.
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
            // The choice takes effect before the line moves past the prompt.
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
                // Left gives faction 1 with portrait 40, right gives faction 2 with portrait 41.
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
            case 21:
                identityRevealed = storyChoice == 0;
                break;
            case 34:
                if (storyChoice == 0) {
                    reputation += 50;
                } else {
                    medals += 3;
                }
                break;
            default:
                // Any other scene with a prompt is taken as one of 82-85, and its answer is stored
                // at storyId - 82, 0 to 3.
                endingChoices[storyId - 82] = storyChoice;
                break;
        }
    }

    void endStory() {
        int id = storyId;
        // Cleared before branching so that a chained startStory sets it anew.
        storyId = -1;
        storyInBattle = false;
        // 82-84 lead straight to the next question; 85 leads to the ending.
        if (id >= 82 && id < 85) {
            startStory(id + 1);
        } else if (id == 85) {
            openEnding();
        } else if (id == 86) {
            startStory(87);
        } else if (id == 87) {
            // The intro ends with the first save, and the player starts on map 0 at (40, 160).
            saveProgress();
            enterMap(0, 40, 160, false);
        } else if (id >= 37 && id < 74) {
            resultMission = missionId;
            missionId = -1;
            setScreen(RESULT);
        } else {
            // Opening scenes and training briefings go back to the field.
            setScreen(FIELD);
        }
    }

    // Field.

    /** Sets the rules' values that follow from progress: hp and ammo limits. */
    void applyProgress() {
        // Life tier 2 with no life expert levels gives 200 + 100 = 300 maxHp.
        player.maxHp = 200 + skillLevels[14] * 50 + expertBonus(7);
        ammoCapacity = 12 + skillLevels[2] * 6 + expertBonus(1);
        // Mission states depend on reputation and completions, so every change of progress
        // recomputes them.
        updateMissionStates();
    }

    /**
     * Puts the player on a map at (x, y). With the curtain the change waits until it has closed.
     */
    void enterMap(int map, int x, int y, boolean curtain) {
        // The field shows at once; with the curtain the old map stays until updateField swaps it.
        setScreen(FIELD);
        if (curtain) {
            nextMap = map;
            nextX = x;
            nextY = y;
            skyPhase = 1;
            // -1 lets the listener start the curtain from its first step.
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
        player.attackState = 0;
        player.moveState = 0;
        player.hitState = 0;
        // npcs is rebuilt from the map's givers, so the old map's enemies are dropped; a map
        // without givers has no board.
        missionGivers = GameData.givers[map] == null ? null : new byte[GameData.givers[map].length][];
        showMissionBoard = missionGivers != null;
        npcs = new Actor[showMissionBoard ? missionGivers.length : 0];
        for (int i = 0; i < npcs.length; ++i) {
            short[] g = GameData.givers[map][i];
            // Of each giver row, only the screen id [0] and [5] are kept.
            missionGivers[i] = new byte[]{(byte) g[0], 0, 0, 0, 0, (byte) g[5]};
            npcs[i] = new Actor();
            npcs[i].x = g[1];
            npcs[i].y = g[2];
            npcs[i].weapon = g[3];
            npcs[i].portrait = g[4];
            npcs[i].direction = 1;
            // Givers keep typeId 0, so fights, spawns and the alert look past them.
            npcs[i].hp = npcs[i].maxHp = 1;
        }
        targetNpc = -1;
        spawnTimer = 0;
        topEffects = null;
        effects = null;
        middleEffects = null;
        frontEffects = null;
        caption(GameData.mapInfo[map][3]);
        introScrolling = false;
        // Any map but 0 ends a running training.
        if (map != 0) {
            endTraining();
        }
        // Set after endTraining, so markers stay hidden only while a training is on.
        showMarkers = !tutorial;
        if (map == 1) {
            // Arriving on map 1 saves.
            saveProgress();
        }
        followCamera();
        buildDrawQueue();
        // A taken mission begins when the player reaches its start map, missionMaps[2m + 1].
        if (missionId >= 0 && !missionActive && map == missionMaps[missionId * 2 + 1]) {
            beginMission();
        }
    }

    void updateField() {
        // Nothing else runs on the field while a change is pending: no damage, no spawns, and
        // keyField ignores keys.
        if (nextMap >= 0) {
            // The curtain closes by step 5 and opens from step 13: the map changes behind it.
            // Behind it only the effects show at first, then the player too. A curtain that ran to
            // its end while the game was paused still changes the map.
            if (skyPhase != 1 && sceneReady) {
                sceneReady = false;
                overlayLevel = 1;
                // The swap happens once, when the curtain first leaves phase 1; sceneReady going
                // false blocks a second swap.
                placeOnMap(nextMap, nextX, nextY);
            } else if (!sceneReady && skyStep >= 11) {
                overlayLevel = 2;
            }
            if (!sceneReady && (skyStep >= 13 || skyPhase == 0)) {
                sceneShown();
            }
            return;
        }
        if (introScrolling) {
            // The escort's arrival scrolls by before the fight; then it walks in beside the player.
            if (++introStep >= 70) {
                // The escort appears 30 pixels to the player's left and slides in over 12 frames
                // through escortOffset.
                introScrolling = false;
                escort().x = player.x - 30;
                escortOffset = 96;
            }
            return;
        }
        if (shakeTimer > 0) {
            --shakeTimer;
        }
        updateMission();
        // A mission that was won or lost this frame has changed the screen, so the field stops
        // here.
        if (screenState != FIELD) {
            return;
        }
        if (areaTitleId >= 0 && ++areaTitleTimer > areaTitleLength) {
            areaTitleId = -1;
        }
        for (int i = 0; i < 3; ++i) {
            // A buff bought at 600 counts down to 0, then turns off (-1) with caption 31.
            if (buffs[i] > 0 && --buffs[i] == 0) {
                buffs[i] = -1;
                caption(31);
            }
        }
        updatePlayer();
        updateTutorial();
        updateEnemies();
        spawnEnemies();
        effects = age(effects);
        middleEffects = age(middleEffects);
        topEffects = age(topEffects);
        frontEffects = age(frontEffects);
        // The rising numbers live 12 frames past the last drop, then clear together.
        if (moneyNumbers[0] > 0 && ++moneyRise > 12) {
            moneyNumbers = new int[8];
        }
        updateAlert();
        // At 0 hp the recovery screen opens with row 0 selected and a random tip.
        if (player.hp <= 0) {
            player.hp = 0;
            requestIndex = 0;
            tipIndex = random.nextInt(GameData.tipTexts.length);
            setScreen(RECOVERY);
            return;
        }
        drinkPotion();
        // The wanted level cools only on map 1, by one every 50 frames.
        if (mapId == 1 && wantedLevel > 0 && tick % 50 == 0) {
            --wantedLevel;
            caption(19);
        }
        checkExits();
        // Camera and draw order are rebuilt last, from this frame's positions.
        followCamera();
        buildDrawQueue();
    }

    /** The map change behind the curtain is over: the new map shows. */
    void sceneShown() {
        sceneReady = true;
        overlayLevel = 0;
        nextMap = -1;
    }

    /** Below a quarter of the hp a potion heals half of it. */
    void drinkPotion() {
        // With maxHp 300 a potion is drunk below 75 hp: 70 becomes 220.
        if (player.hp < player.maxHp / 4 && potions > 0) {
            --potions;
            player.hp = Math.min(player.maxHp, player.hp + player.maxHp / 2);
            caption(9);
            // Also counts for a training step waiting on event 7.
            tutorialEvent(7);
        }
    }

    /** A map's title stays longer than an event's caption. */
    void caption(int id) {
        areaTitleId = id;
        areaTitleTimer = 0;
        // caption(3) lasts 40 frames; caption(9) and caption(20) last 24.
        areaTitleLength = id < 15 && id != 9 ? 40 : 24;
    }

    void updatePlayer() {
        Actor p = player;
        // Being hit overrides everything else, then attacking, then dodging; the player walks only
        // when all three are idle.
        if (p.hitState > 0) {
            --p.hitState;
            p.action = 3;
            p.frame = 0;
        } else if (p.attackState > 0) {
            --p.attackState;
            // Set to 6 by keyField and counted down first, so the pose shows frame 0 at 5, 4 and
            // 3, the blow lands at 3, and frame 1 shows at 2 and 1.
            p.frame = p.attackState >= 3 ? 0 : 1;
            if (p.attackState == 3) {
                // Action 6 is the finisher from key 3, which hits every enemy in reach.
                if (p.action == 6) {
                    finisher();
                } else {
                    strike(p.weapon);
                }
            }
            if (p.attackState == 0) {
                p.action = 0;
                p.frame = 0;
            }
        } else if (p.moveState > 0) {
            // A dodge: a quick step in the chosen direction, out of reach of blows.
            --p.moveState;
            // Six frames of 5 pixels make a 30-pixel dodge; enemyStrike cancels any blow landing
            // during it.
            p.action = 5;
            p.frame = 0;
            p.x += p.direction == 0 ? 5 : -5;
        } else {
            movePlayer();
        }
        // Kept 8 pixels inside the map's width, mapInfo[0].
        p.x = Math.max(8, Math.min(GameData.mapInfo[mapId][0] - 8, p.x));
    }

    void movePlayer() {
        int step = speed();
        int dx = held[2] ? -step : held[3] ? step : 0;
        // Vertical speed is always 3, and y stays within mapInfo[1] to mapInfo[2].
        int dy = held[0] ? -3 : held[1] ? 3 : 0;
        if (dx != 0) {
            // Facing changes only with horizontal movement.
            player.direction = dx < 0 ? 1 : 0;
        }
        short[] info = GameData.mapInfo[mapId];
        player.x += dx;
        player.y = Math.max(info[1], Math.min(info[2], player.y + dy));
        if (dx != 0 || dy != 0) {
            player.action = 1;
            // The walk cycle's length comes from the current weapon's action 1 animation.
            player.frame = (player.frame + 1) % GameData.fighterAnimations[player.weapon][1].length;
        } else {
            player.action = 0;
            player.frame = 0;
        }
    }

    /** What the expert levels of skill i (7 life) add up to. */
    int expertBonus(int i) {
        // expertData[i] holds the highest level at [0], then three entries per level: cost in
        // thousands, medals and bonus. Two levels sum [3] and [6].
        int sum = 0;
        for (int l = 0; l < expertLevels[i]; ++l) {
            sum += GameData.expertData[i][l * 3 + 3];
        }
        return sum;
    }

    /** Plank, pipe and axe walk slower until their experts train it; the speed buff helps. */
    int speed() {
        // Weapons 0-2 step 4; weapon 3 with an expert bonus of 1 also steps 4. The speed buff can
        // only raise the step, never lower it.
        int step = player.weapon >= 3 ? 3 + expertBonus(player.weapon) : 4;
        return buffs[2] >= 0 ? Math.max(step, GameData.clubData[2][buffLevels[2]]) : step;
    }

    /** Damage of one blow with weapon w (6 the finisher): tier, expert level and the attack buff. */
    int damageOf(int w) {
        // A weapon's expert bonus adds to damage only for weapons 0, 2 and 6, because for weapon 1
        // it is ammo and from 3 up it is speed. Base 20 at tier 2 gives 20 * 150 / 100 = 30.
        int bonus = 25 * skillLevels[2 * w] + (w == 0 || w == 2 || w == 6 ? expertBonus(w) : 0);
        if (buffs[0] >= 0) {
            bonus += GameData.clubData[0][buffLevels[0]];
        }
        return GameData.weaponData[w][0] * (100 + bonus) / 100;
    }

    boolean freeAmmo() {
        // Goal 10 missions shoot free while they are active.
        return infiniteAmmo || missionActive && missionGoals[10];
    }

    /** An enemy standing in front of the player within reach. */
    boolean inReach(Actor e, int reach) {
        // dx is positive in front of the player whichever way they face: facing left at 100, an
        // enemy at 70 gives dx 30.
        int dx = (e.x - player.x) * (player.direction == 0 ? 1 : -1);
        return e.typeId > 0 && e.hp > 0 && dx >= 0 && dx <= reach && Math.abs(e.y - player.y) <= 12;
    }

    /** The enemy nearest in front within reach, or -1. */
    int enemyInFront(int reach) {
        // Ties keep the earlier enemy in npcs.
        int best = -1;
        for (int i = 0; i < npcs.length; ++i) {
            if (inReach(npcs[i], reach) && (best < 0 || Math.abs(npcs[i].x - player.x) < Math.abs(npcs[best].x - player.x))) {
                best = i;
            }
        }
        return best;
    }

    /** In a one-weapon mission the others do nothing. */
    boolean barred(int w) {
        // Uses missionLimits[m], whose [0] is 2 for a one-weapon mission and [2] is that weapon.
        return missionActive && missionLimits[missionId][0] == 2 && w != missionLimits[missionId][2];
    }

    void strike(int w) {
        if (barred(w)) {
            return;
        }
        if (w == 1) {
            // Weapon 1 spends ammo; with none left, caption 20 shows and the blow does nothing.
            if (!freeAmmo()) {
                if (ammo <= 0) {
                    caption(20);
                    return;
                }
                --ammo;
            }
        }
        // weaponData[w][1] is the reach, and [0] the base damage that damageOf scales.
        int i = enemyInFront(GameData.weaponData[w][1]);
        if (i >= 0) {
            hit(i, w);
        }
        // The dummy counts even when an enemy was hit as well: event 3 for weapon 1, event 1
        // otherwise.
        if (dummyInFront(GameData.weaponData[w][1])) {
            tutorialEvent(w == 1 ? 3 : 1);
        }
    }

    void finisher() {
        // The shake and the dummy count happen even when the mission bars weapon 6.
        shakeTimer = 8;
        if (dummyInFront(GameData.weaponData[6][1])) {
            tutorialEvent(6);
        }
        // Every enemy in front within its reach takes the blow.
        for (int i = 0; i < npcs.length && !barred(6); ++i) {
            if (inReach(npcs[i], GameData.weaponData[6][1])) {
                hit(i, 6);
            }
        }
    }

    void hit(int i, int w) {
        Actor e = npcs[i];
        if (w == 6) {
            // A finisher leaves an extra effect on the front layer, 40 above the enemy.
            frontEffects = add(frontEffects, 0, e.x, e.y - 40);
        }
        int damage = damageOf(w);
        e.hp -= damage;
        e.hitState = 4;
        e.attackState = 0;
        // The enemy turns to face the player and loses its pending attack.
        e.direction = player.x < e.x ? 1 : 0;
        // Every landed blow adds one proficiency to the weapon's skill; computeShop compares this
        // against the next tier's need.
        ++skillLevels[2 * w + 1];
        targetNpc = i;
        if (damage >= 30) {
            shakeTimer = Math.max(shakeTimer, 4);
        }
        topEffects = add(topEffects, 0, e.x, e.y - 30);
        if (e.hp <= 0) {
            e.hp = 0;
            // Zeroing hitState lets updateEnemies reuse it as the down counter.
            e.hitState = 0;
            beaten(e, w);
        }
    }

    /** A beaten enemy drops its money; street fights raise the wanted level. */
    void beaten(Actor e, int w) {
        money += e.money;
        // The (age, value) pairs shift back one slot and the oldest falls off, so at most four
        // show.
        for (int i = moneyNumbers.length - 1; i >= 2; --i) {
            moneyNumbers[i] = moneyNumbers[i - 2];
        }
        // Entries already showing age by one; the new drop starts at age 1.
        for (int i = 2; i < moneyNumbers.length; i += 2) {
            if (moneyNumbers[i] > 0) {
                ++moneyNumbers[i];
            }
        }
        moneyNumbers[0] = 1;
        moneyNumbers[1] = e.money;
        middleEffects = add(middleEffects, 2, e.x, e.y - 10);
        moneyRise = 0;
        if (missionActive) {
            countKill(e, w);
        }
        // Only street kills count: outside missions, on maps whose mapInfo[5] is above 0. Every
        // third kill raises the level, up to 4.
        if (!missionActive && GameData.mapInfo[mapId][5] > 0 && ++wantedKills >= 3 && wantedLevel < 4) {
            wantedKills = 0;
            ++wantedLevel;
            caption(18);
        }
    }

    void updateEnemies() {
        Vector alive = new Vector();
        for (int i = 0; i < npcs.length; ++i) {
            Actor e = npcs[i];
            // Givers (typeId 0) pass through unchanged and are always kept.
            if (e.typeId > 0) {
                if (e.hp <= 0) {
                    e.action = 4;
                    e.frame = 0;
                    // Down for 20 frames, then gone.
                    if (++e.hitState > 20) {
                        // Down for more than 20 frames: the enemy is dropped, along with the
                        // target if it pointed at it.
                        if (targetNpc == i) {
                            targetNpc = -1;
                        }
                        continue;
                    }
                } else if (e.hitState > 0) {
                    --e.hitState;
                    e.action = 3;
                    e.frame = 0;
                } else if (e.attackState > 0) {
                    --e.attackState;
                    e.action = 2;
                    e.frame = e.attackState >= 3 ? 0 : 1;
                    // Enemies use the same 6-frame attack as the player, landing at 3.
                    if (e.attackState == 3) {
                        enemyStrike(e);
                    }
                } else {
                    approach(e);
                }
            }
            alive.addElement(e);
        }
        // The array is rebuilt only when someone fell out, and targetNpc is found again by
        // identity because indexes shift.
        if (alive.size() != npcs.length) {
            Actor target = targetNpc >= 0 ? npcs[targetNpc] : null;
            npcs = new Actor[alive.size()];
            alive.copyInto(npcs);
            targetNpc = target == null ? -1 : alive.indexOf(target);
        }
    }

    /** The one an enemy goes for: the player, or the escort when it stands nearer. */
    Actor victim(Actor e) {
        Actor escort = escort();
        // An escort at 100 and the player at 200 against an enemy at 150 is a tie, and a tie goes
        // to the player.
        return escort != null && escortVisible && !introScrolling
                && Math.abs(escort.x - e.x) < Math.abs(player.x - e.x) ? escort : player;
    }

    /** Walks up to the player's side and attacks with a cooldown. */
    void approach(Actor e) {
        // moveState doubles as the attack cooldown, counting down even while the enemy walks.
        if (e.moveState > 0) {
            --e.moveState;
        }
        Actor v = victim(e);
        int dx = v.x - e.x;
        int dy = v.y - e.y;
        e.direction = dx < 0 ? 1 : 0;
        // Within 30 across and 8 deep the enemy stops and attacks, then waits 30 frames before the
        // next attack.
        if (Math.abs(dx) <= 30 && Math.abs(dy) <= 8) {
            e.action = 0;
            e.frame = 0;
            if (e.moveState == 0) {
                e.attackState = 6;
                e.moveState = 30;
            }
            return;
        }
        // enemyTypes[t][5] is the walking speed.
        int speed = GameData.enemyTypes[e.typeId][5];
        // Heads for a spot 24 pixels short of the victim, on the near side, at no more than its
        // speed per frame; the 30-pixel range check stops it first.
        int gap = dx - (dx > 0 ? 24 : -24);
        e.x += Math.max(-speed, Math.min(speed, gap));
        // Follows the victim's depth one pixel per frame.
        e.y += dy > 0 ? 1 : dy < 0 ? -1 : 0;
        e.action = 1;
        e.frame = (e.frame + 1) % 2;
    }

    void enemyStrike(Actor e) {
        Actor v = victim(e);
        // Against the escort only horizontal range counts, and no dodge or buff applies.
        if (v != player) {
            if (Math.abs(v.x - e.x) <= 34) {
                v.hp -= e.damage;
            }
            return;
        }
        // Range is checked again as the blow lands, 34 across and 10 deep, so stepping away during
        // the wind-up avoids it.
        if (Math.abs(player.x - e.x) > 34 || Math.abs(player.y - e.y) > 10) {
            return;
        }
        if (player.moveState > 0) {
            dodged();
            return;
        }
        int damage = e.damage;
        if (buffs[1] >= 0) {
            // The defence buff cuts a percentage: 40 damage with an entry of 25 becomes 30.
            damage = damage * (100 - GameData.clubData[1][buffLevels[1]]) / 100;
        }
        player.hp -= damage;
        player.hitState = 4;
        player.attackState = 0;
        // Only heavy blows shake the view.
        if (damage >= 20) {
            shakeTimer = 4;
        }
        topEffects = add(topEffects, 0, player.x, player.y - 30);
    }

    void dodged() {
        effects = add(effects, 1, player.x, player.y - 8);
        // Dodges count only toward goal 8 when its type is 11.
        if (missionActive && missionGoals[8] && goalTypes[8] == 11) {
            ++goalProgress;
        }
    }

    /** Keeps street enemies coming, more of them with the wanted level. */
    void spawnEnemies() {
        // mapInfo[5] is the street enemy cap, [6] to [7] the range of types, and [1] to [2] the
        // walkable depth.
        short[] info = GameData.mapInfo[mapId];
        // During a mission only mission enemies come.
        if (missionActive) {
            spawnMissionEnemies();
            return;
        }
        if (info[5] == 0) {
            return;
        }
        int count = 0;
        for (int i = 0; i < npcs.length; ++i) {
            if (npcs[i].typeId > 0 && npcs[i].hp > 0) {
                ++count;
            }
        }
        // With mapInfo[5] 2 and wanted level 3, up to 5 stand at once, one more every 50 frames.
        if (count < info[5] + wantedLevel && ++spawnTimer >= 50) {
            spawnTimer = 0;
            // Enters from the left when chosen at random and there are 40 pixels of map to the
            // left of the view, or always when the view's right edge is within 40 of the map's
            // end.
            boolean left = random.nextInt(2) == 0 && -cameraX > 40 || -cameraX + width + 40 > info[0];
            // At the top wanted level a 小头目 (type 8) leads some of them.
            int type = wantedLevel == 4 && random.nextInt(3) == 0 ? 8 : info[6] + random.nextInt(info[7] - info[6] + 1);
            // Enters 20 pixels outside the view, at a random depth from mapInfo[1] up to but not
            // including mapInfo[2].
            spawn(type, left ? -cameraX - 20 : -cameraX + width + 20,
                    info[1] + random.nextInt(info[2] - info[1]));
        }
    }

    Actor spawn(int type, int x, int y) {
        short[] t = GameData.enemyTypes[type];
        Actor e = new Actor();
        e.typeId = type;
        e.hp = e.maxHp = t[0];
        e.damage = t[1];
        e.weapon = t[2];
        e.portrait = t[3];
        e.money = t[4];
        // x is clamped into the map, so near the map's ends the enemy appears at the edge, in
        // view.
        e.x = Math.max(8, Math.min(GameData.mapInfo[mapId][0] - 8, x));
        e.y = y;
        // moveState 20 holds back the first attack for 20 frames.
        e.moveState = 20;
        Actor[] more = new Actor[npcs.length + 1];
        System.arraycopy(npcs, 0, more, 0, npcs.length);
        more[npcs.length] = e;
        npcs = more;
        return e;
    }

    static Effect[] add(Effect[] list, int type, int x, int y) {
        // A null list counts as empty; the new effect starts at frame 0, and the old array is left
        // unchanged.
        int n = list == null ? 0 : list.length;
        Effect[] more = new Effect[n + 1];
        if (n > 0) {
            System.arraycopy(list, 0, more, 0, n);
        }
        Effect e = new Effect();
        e.type = type;
        e.x = x;
        e.y = y;
        more[n] = e;
        return more;
    }

    /** Advances each effect a frame and drops those that have played their three frames. */
    static Effect[] age(Effect[] list) {
        // An empty result is returned as null, so a layer is never an empty array.
        if (list == null) {
            return null;
        }
        Vector left = new Vector();
        for (int i = 0; i < list.length; ++i) {
            if (++list[i].frame < 3) {
                left.addElement(list[i]);
            }
        }
        if (left.isEmpty()) {
            return null;
        }
        Effect[] kept = new Effect[left.size()];
        left.copyInto(kept);
        return kept;
    }

    /** Enemies near put the field on alert, and the HUD slides in; it slides out again after. */
    void updateAlert() {
        boolean near = false;
        for (int i = 0; i < npcs.length; ++i) {
            // An enemy within 140 pixels across puts the field on alert.
            near |= npcs[i].typeId > 0 && npcs[i].hp > 0 && Math.abs(npcs[i].x - player.x) < 140;
        }
        if (near != alertMode) {
            alertMode = near;
            sliding = true;
            // Alert slides the HUD from -10 to 0, and calm slides it back from 0 to -10.
            slideTarget = near ? 0 : -10;
            slideStep = near ? -10 : 0;
        } else if (sliding && screenState == FIELD) {
            slideStep += slideStep < slideTarget ? 1 : -1;
            sliding = slideStep != slideTarget;
        }
    }

    /** Walking into an exit takes the player on, where the way is open. */
    void checkExits() {
        // Marker rows: [0] kind (0 exit, 1 door, 2 target step), [1] map or screen, [2] and [3]
        // arrival point, [4] to [7] the box, [9] the target x.
        short[][] list = GameData.markers[mapId];
        for (int i = 0; i < list.length; ++i) {
            short[] m = list[i];
            // Target steps matter only on the mission's target map before it starts.
            byte[] steps = markerBlink ? missionTargets[faction - 1][missionId] : null;
            // Only the current step's marker counts; standing on any other target marker does
            // nothing.
            if (m[0] == 2 && steps != null && i == steps[targetStep + 1] && inside(m)) {
                // Steps before the last advance with caption 15; the last one leads on to its map
                // behind the curtain.
                if (targetStep + 1 < steps[0]) {
                    ++targetStep;
                    caption(15);
                } else {
                    enterMap(m[1], m[2], m[3], true);
                }
                return;
            }
            if (m[0] == 0 && inside(m)) {
                int to = m[1];
                // Map 0 holds the player until all eight trainings are cleared (caption 21); exits
                // to maps 2-7 need area to - 2 open (caption 22).
                int blocked = mapId == 0 && !trainingsDone() ? 21 : to >= 2 && to <= 7 && !areaOpen(to - 2) ? 22 : -1;
                if (blocked >= 0) {
                    // The caption restarts only when another is showing, so standing in the exit
                    // doesn't keep resetting it.
                    if (areaTitleId != blocked) {
                        caption(blocked);
                    }
                    // Pushed 16 pixels back toward the map's middle.
                    player.x += player.x < GameData.mapInfo[mapId][0] / 2 ? 16 : -16;
                } else {
                    enterMap(to, m[2], m[3], true);
                }
                return;
            }
        }
    }

    boolean inside(short[] m) {
        // The box is inclusive on all sides.
        return player.x >= m[4] && player.x <= m[6] && player.y >= m[5] && player.y <= m[7];
    }

    boolean trainingsDone() {
        for (int i = 0; i < trainingClears.length; ++i) {
            if (trainingClears[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Area 0 is open from the start and each next one once the previous area's main mission is
     * done or the area is bought (SMS item 1); the prison, area 5, only with SMS item 4.
     */
    boolean areaOpen(int area) {
        if (area == 5) {
            // Open after the fourth message of SMS item 4.
            return smsSent[4] >= 4;
        }
        // missionCompletions[(area - 1) * 7] is the previous area's main mission: area 2 needs
        // mission 7.
        return area == 0 || missionCompletions[(area - 1) * 7] > 0 || areaSmsSent[area] >= 2;
    }

    /** Keeps the player centred while the view stays inside the map. */
    void followCamera() {
        // Screen 240 wide, map 1000 wide, player at 500: 120 - 500 = -380, which lies between -760
        // and 0.
        cameraX = Math.min(0, Math.max(width - GameData.mapInfo[mapId][0], centerX - player.x));
        cameraY = 0;
    }

    /** Fighters in drawing order, back (small y) to front. */
    void buildDrawQueue() {
        // Row 0 is the player, so at equal y the player is drawn before enemies.
        int[][] queue = new int[1 + npcs.length][];
        queue[0] = fighterRow(player);
        for (int i = 0; i < npcs.length; ++i) {
            queue[i + 1] = fighterRow(npcs[i]);
        }
        for (int i = 1; i < queue.length; ++i) {
            int[] row = queue[i];
            int j = i - 1;
            // Insertion sort on y (row [5]); the strict > keeps rows of equal y in their earlier
            // order.
            for (; j >= 0 && queue[j][5] > row[5]; --j) {
                queue[j + 1] = queue[j];
            }
            queue[j + 1] = row;
        }
        drawQueue = queue;
    }

    static int[] fighterRow(Actor a) {
        // [6] and [8] are fixed at 0 and -1 for fighters.
        return new int[]{a.typeId, a.action, a.frame, a.weapon, a.x, a.y, 0, a.direction, -1, a.moveState, a.hitState,
                a.attackState};
    }

    void keyField(int action) {
        if (nextMap >= 0) {
            return;
        }
        // Attacks, the finisher and dodges start only when no attack, dodge or hit is running.
        boolean free = player.attackState == 0 && player.moveState == 0 && player.hitState == 0;
        switch (action) {
            case 4:
                // Fire talks to a giver or opens a door first; only when none is near does it
                // attack.
                if (!interact() && free) {
                    player.action = 2;
                    player.attackState = 6;
                }
                break;
            // Key 1 swaps weapons at any time, even mid-attack.
            case 10:
                int w = player.weapon;
                player.weapon = player.subWeapon;
                player.subWeapon = w;
                tutorialEvent(2);
                break;
            case 11:
                if (free) {
                    player.action = 6;
                    player.attackState = 6;
                }
                break;
            // Keys 7 and 9 dodge left and right.
            case 12:
            case 13:
                if (free) {
                    player.direction = action == 12 ? 1 : 0;
                    player.moveState = 6;
                    tutorialEvent(action == 12 ? 4 : 5);
                }
                break;
            // Key 0 opens the shop menu; ok the status tabs; cancel the city map.
            case 14:
                shopMenuIndex = 0;
                setScreen(SHOP_MENU);
                break;
            case 5:
                statusTab = 0;
                setScreen(TABS);
                tutorialEvent(8);
                break;
            case 6:
                openCityMap();
                tutorialEvent(9);
                break;
        }
    }

    /** Key 5 beside a clerk or at a door opens its screen. */
    boolean interact() {
        // Givers don't answer during training.
        if (missionGivers != null && !tutorial) {
            for (int i = 0; i < missionGivers.length; ++i) {
                // Givers are npcs[i] for i below missionGivers.length, since placeOnMap puts them
                // first.
                if (Math.abs(npcs[i].x - player.x) < 30 && Math.abs(npcs[i].y - player.y) < 24) {
                    openScreen(missionGivers[i][0]);
                    return true;
                }
            }
        }
        short[][] list = GameData.markers[mapId];
        for (int i = 0; i < list.length; ++i) {
            if (list[i][0] == 1 && inside(list[i])) {
                openScreen(list[i][1]);
                return true;
            }
        }
        return false;
    }

    void openScreen(int screen) {
        // List cursors and the shared slide reset before the screen's own setup; TRAINING has no
        // setup here.
        shopCursor = 0;
        trainingDetail = false;
        sliding = false;
        setScreen(screen);
        if (screen == MISSIONS) {
            openMissionList();
        } else if (screen == BLACKJACK) {
            openCasino();
        } else if (screen != TRAINING) {
            openShop(screen);
        }
    }

    void openCityMap() {
        // mapInfo[8] picks the map's rectangle {x, y, w, h} in imageRegions[1], and the player's x
        // is scaled into it: x 20, w 40, map 800, player 400 gives 40.
        short[] region = GameData.imageRegions[1][GameData.mapInfo[mapId][8]];
        Actor marker = new Actor();
        marker.action = player.direction;
        marker.x = region[0] + player.x * region[2] / GameData.mapInfo[mapId][0];
        marker.y = region[1] + region[3] / 2;
        mapMarkers = new Actor[]{marker};
        // Scrolls so that the marker sits near 88 on screen, within the scroll limits.
        mapScrollX = clamp(88 - marker.x, -60, 0);
        mapScrollY = clamp(88 - marker.y, -96, 0);
        showLegend = false;
        setScreen(CITY_MAP);
    }

    static int clamp(int v, int low, int high) {
        return Math.max(low, Math.min(high, v));
    }

    void keyTabs(int action) {
        if (action == 2 || action == 3) {
            // Adding 2 modulo 3 steps back one tab.
            statusTab = (statusTab + (action == 2 ? 2 : 1)) % 3;
        } else if (action == 6) {
            setScreen(FIELD);
        } else if (action == 5 && statusTab == 2 && tutorial) {
            endTraining();
            setScreen(FIELD);
        } else if (action == 5 && statusTab == 2 && missionId >= 0) {
            failMission(17);
        }
    }

    void keyCityMap(int action) {
        if (action == 0 || action == 1) {
            // Up adds 8 and down takes 8, within -96 to 0.
            mapScrollY = clamp(mapScrollY + (action == 0 ? 8 : -8), -96, 0);
        } else if (action == 2 || action == 3) {
            mapScrollX = clamp(mapScrollX + (action == 2 ? 8 : -8), -60, 0);
        } else if (action == 4) {
            showLegend = true;
        } else if (action == 6) {
            setScreen(FIELD);
        }
    }

    void keyRecovery(int action) {
        if (action == 2 || action == 3) {
            // Adding 2 modulo 3 steps back one row.
            requestIndex = (requestIndex + (action == 2 ? 2 : 1)) % 3;
        } else if ((action == 4 || action == 5) && requestIndex < 2) {
            openSms(requestIndex == 0 ? 0 : 7);
        } else if (action == 4 || action == 5 || action == 6) {
            // Giving up in a mission fails it and loses the deposit; otherwise the death costs a
            // fifth of the money.
            if (missionId >= 0) {
                failMission(17);
            } else {
                penalty(0);
            }
        }
    }

    /** Money lost: a fifth on death (type 0); a failed mission (type 5) loses its deposit. */
    void penalty(int type) {
        penaltyType = type;
        if (type == 0) {
            // 1003 loses 1003 / 5 = 200, leaving 803.
            money -= money / 5;
        }
        setScreen(PENALTY);
    }

    /** Back at the base with full hp. */
    void toBase() {
        player.hp = player.maxHp;
        // Saved before the curtain, with hp already full.
        saveProgress();
        enterMap(1, 60, 160, true);
    }

    void keyShopMenu(int action) {
        if (action == 0 || action == 1) {
            // Adding 4 modulo 5 steps up one row.
            shopMenuIndex = (shopMenuIndex + (action == 0 ? 4 : 1)) % 5;
        } else if (action == 4 || action == 5) {
            // Row 3 is greyed once infinite ammo is owned; row 4 until all trainings are done,
            // during a mission and on map 1.
            boolean grey = shopMenuIndex == 3 && infiniteAmmo || shopMenuIndex == 4 && (!trainingsDone()
                    || missionId >= 0 || mapId == 1);
            if (!grey) {
                // Rows 0-4 are SMS items 7-11.
                openSms(7 + shopMenuIndex);
            }
        } else if (action == 6) {
            setScreen(FIELD);
        }
    }

    void openSms(int item) {
        smsItem = item;
        // The SMS screens return to the screen that opened them.
        smsReturn = screenState;
        setScreen(SMS_MENU);
    }

    void keySmsMenu(int action) {
        // Item 11 costs 100 money and sends no message; with less money nothing happens.
        if (action == 5 && smsItem == 11) {
            if (money >= 100) {
                money -= 100;
                toBase();
            }
        } else if (action == 5) {
            // A repeatable item starts counting again once it has been granted.
            int[] sent = sentCounter();
            // The repeatable items are 0, 5 and 7 to 9.
            if (sent[smsIndex()] >= messagesOf(smsItem) && (smsItem == 0 || smsItem == 5 || smsItem >= 7 && smsItem <= 9)) {
                sent[smsIndex()] = 0;
            }
            // Sends only while the item still needs messages; a completed one-off item does
            // nothing.
            if (sent[smsIndex()] < messagesOf(smsItem)) {
                sendSms();
            }
        } else if (action == 6) {
            setScreen(smsReturn);
        }
    }

    /** Messages an item takes: 2 for items 1-3 and 6-9, 4 for items 4 and 10, else 1. */
    static int messagesOf(int item) {
        // Item 4 takes 4 messages, item 2 takes 2, and item 5 takes 1.
        return item == 4 || item == 10 ? 4 : item >= 1 && item <= 3 || item >= 6 && item <= 9 ? 2 : 1;
    }

    /** Where an item's messages are counted: per area (1), per skill (2, 3) or per item. */
    int[] sentCounter() {
        // Item 1 counts per area, items 2 and 3 per skill, every other item in smsSent.
        return smsItem == 1 ? areaSmsSent : smsItem == 2 ? skillSmsSent : smsItem == 3 ? expertSmsSent : smsSent;
    }

    int smsIndex() {
        // Pairs with sentCounter: item 1 counts at missionArea, items 2 and 3 at selectedSkill,
        // others at their own number.
        return smsItem == 1 ? missionArea : smsItem == 2 || smsItem == 3 ? selectedSkill : smsItem;
    }

    /** Sends the item's next message on its own thread; only a sent message counts. */
    void sendSms() {
        // The sending screen shows until smsDone sets status 2 or 3.
        smsStatus = 1;
        setScreen(SMS_SENDING);
        // The text carries the item number and GameMIDlet.palNum.
        final String text = new StringBuffer().append("ZJ").append(smsItem).append(' ').append(GameMIDlet.palNum).toString();
        // The send blocks, so it runs on its own thread and reports back through the synchronized
        // smsDone.
        new Thread() {
            public void run() {
                boolean sent = false;
                try {
                    MessageConnection connection = (MessageConnection) Connector.open("sms://10660000");
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    connection.send(message);
                    connection.close();
                    sent = true;
                } catch (Throwable e) {
                }
                smsDone(sent);
            }
        }.start();
    }

    synchronized void smsDone(boolean sent) {
        if (!sent) {
            // A failed message doesn't count.
            smsStatus = 2;
            return;
        }
        smsStatus = 3;
        // The reward comes with the message that reaches the count exactly, once: item 2 grants on
        // its second message.
        if (++sentCounter()[smsIndex()] == messagesOf(smsItem)) {
            grant();
        }
    }

    /** The item's reward, with the last of its messages. */
    void grant() {
        // smsRewards holds two entries per item: money in thousands, then medals.
        money += GameData.smsRewards[smsItem * 2] * 1000;
        medals += GameData.smsRewards[smsItem * 2 + 1];
        switch (smsItem) {
            case 0:
                player.hp = player.maxHp;
                break;
            case 2:
                skillUnlocked[selectedSkill] = true;
                break;
            case 3:
                expertUnlocked[selectedSkill] = true;
                break;
            case 5:
                // Item 5 raises the ladder of the shop that offered it.
                raise(smsReturn);
                break;
            case 6:
                skillUnlocked[7] = true;
                break;
            case 7:
                potions += 30;
                // Drinks one at once if hp is below a quarter.
                drinkPotion();
                break;
            case 10:
                infiniteAmmo = true;
                break;
        }
        // New tiers, unlocks or hp change maxHp and ammo, so progress is re-applied and saved.
        applyProgress();
        saveProgress();
    }

    void keySmsSending(int action) {
        int[] sent = sentCounter();
        boolean done = smsStatus == 3 && sent[smsIndex()] >= messagesOf(smsItem);
        // After a message that doesn't complete the item, fire or ok sends the next one.
        if (smsStatus == 3 && !done && (action == 4 || action == 5)) {
            sendSms();
        } else if (smsStatus != 1 && action == 6) {
            // Revived, or healed by a potion bought at death: play goes on.
            setScreen(done && smsReturn == RECOVERY && player.hp > 0 ? FIELD
                    : done && smsReturn != SHOP_MENU ? smsReturn : SMS_MENU);
            // Back in the offering screen, shop values refresh for the new unlocks.
            if (screenState == smsReturn) {
                computeShop();
            }
        }
    }

    // Missions.

    int areaOf(int m) {
        // Seven missions per area, with 36 in area 5: mission 15 is in area 2.
        return m == 36 ? 5 : m / 7;
    }

    /**
     * A mission opens when its area is open and either the area is bought (SMS item 1, the
     * prison item 4 but for rule 4) or its rule holds: 1 (main) the area's side missions, the
     * reputation and the previous main one; 4 all main missions; otherwise the reputation.
     */
    boolean missionOpen(int m) {
        int area = areaOf(m);
        if (!areaOpen(area)) {
            return false;
        }
        // A bought area opens all its missions, and so does the prison, except a rule-4 mission,
        // which still needs its rule.
        if (areaSmsSent[area] >= 2 || area == 5 && GameData.unlockRules[m] != 4) {
            return true;
        }
        // missionRewards holds four entries per mission: [0] the reputation needed, [2] the
        // reputation won, [3] the money won.
        boolean met = reputation >= GameData.missionRewards[m * 4];
        if (GameData.unlockRules[m] == 1) {
            // A main mission needs the previous area's main mission, m - 7, and every side mission
            // m + 1 to m + 6 below 35.
            met &= m == 0 || missionCompletions[m - 7] > 0;
            for (int i = m + 1; i < m + 7 && i < 35; ++i) {
                met &= missionCompletions[i] > 0;
            }
        } else if (GameData.unlockRules[m] == 4) {
            // Rule 4 needs every main mission: 0, 7, 14, 21, 28 and 35.
            for (int i = 0; i < 36; i += 7) {
                met &= missionCompletions[i] > 0;
            }
        }
        return met;
    }

    /** States: 0 closed, 1 open, 2 taken, 3 a main mission done, 4 hidden. */
    void updateMissionStates() {
        for (int m = 0; m < 37; ++m) {
            // Checked in order: taken, main mission done, open, hidden by rule 4, else closed.
            missionStates[m] = m == missionId ? 2 : m % 7 == 0 && m < 36 && missionCompletions[m] > 0 ? 3
                    : missionOpen(m) ? 1 : GameData.unlockRules[m] == 4 ? 4 : 0;
        }
    }

    int shownMission() {
        // Each missionIndex entry divided by 3 gives the mission id.
        return GameData.missionIndex[missionArea][missionRow] / 3;
    }

    int deposit(int m) {
        // A money reward of 2000 at a rate of 50 asks a deposit of 1000.
        return GameData.missionRewards[m * 4 + 3] * GameData.depositRates[difficulty] / 100;
    }

    void openMissionList() {
        updateMissionStates();
        missionRow = 0;
        shownMissionRow = 0;
        missionDetail = false;
        sliding = false;
        setScreen(MISSIONS);
    }

    void keyMissions(int action) {
        // Keys wait until the card slide ends.
        if (sliding) {
            return;
        }
        int m = shownMission();
        if (!missionDetail) {
            // Changing area resets the rows and starts a vertical slide from ±3 back to 0.
            if (action == 2 && missionArea > 0 || action == 3 && missionArea < 5) {
                missionArea += action == 2 ? -1 : 1;
                missionRow = 0;
                shownMissionRow = 0;
                sliding = true;
                slideHorizontal = false;
                slideStep = action == 2 ? -3 : 3;
                slideTarget = 0;
            } else if (action == 0 && missionRow > 0 || action == 1 && missionRow < GameData.missionIndex[missionArea].length - 1) {
                missionRow += action == 0 ? -1 : 1;
                slideCards(action == 1);
            } else if (action == 4 && missionStates[m] != 0 && missionStates[m] != 4) {
                missionDetail = true;
                detailPage = 0;
            } else if (action == 5 && (missionStates[m] == 0 || missionStates[m] == 4)
                    && (missionArea < 5 || smsSent[4] < 4)) {
                // A closed or hidden mission offers its area's SMS item: 1, or 4 for the prison
                // until that is bought.
                openSms(missionArea == 5 ? 4 : 1);
            } else if (action == 6) {
                setScreen(FIELD);
            }
        } else if (action == 6) {
            missionDetail = false;
        } else if (action == 2 || action == 3 || action == 4 && detailPage == 0) {
            // Left or right, or fire on page 0, flips between the two detail pages.
            detailPage = 1 - detailPage;
        } else if (detailPage == 1 && (action == 0 && difficulty > 0 || action == 1 && difficulty < 2)) {
            difficulty += action == 0 ? -1 : 1;
        } else if (detailPage == 1 && action == 5 && missionStates[m] == 1 && missionId < 0 && money >= deposit(m)) {
            deposit = deposit(m);
            money -= deposit;
            missionId = m;
            targetStep = 0;
            activeDifficulty = difficulty;
            missionDetail = false;
            updateMissionStates();
            // Saved with the mission taken and the deposit paid.
            saveProgress();
            setScreen(BRIEFING);
        }
    }

    /** On the mission's fight map: goals, the banner, the escort, then the opening scene. */
    void beginMission() {
        int m = missionId;
        // Plan entries: [0] goal kind, [1] goal type, [2] count, [3] time in 16-frame units, [4]
        // weapon or -1, [5] escort flag.
        short[] plan = GameData.missionPlans[m];
        missionActive = true;
        missionGoals = new boolean[15];
        goalTypes = new int[15];
        goalTargets = new int[15];
        missionGoals[plan[0]] = true;
        goalTypes[plan[0]] = plan[1];
        goalTargets[plan[0]] = plan[2];
        if (plan[0] == 1 || plan[0] == 10) {
            missionGoals[14] = true;
            goalTargets[14] = plan[2];
            // A plan[3] of 60 allows 960 frames.
            goalTargets[1] = plan[3] * 16;
        }
        goalProgress = 0;
        spawned = 0;
        // Main missions (m % 7 == 0, below 36) bring a boss once the count is met.
        bossState = m % 7 == 0 && m < 36 ? 1 : 0;
        bannerTimer = 80;
        countdown = 48;
        // Goal 10 forces weapon 1, otherwise the plan's weapon applies; the current weapon moves
        // to the second slot.
        int weapon = plan[0] == 10 ? 1 : plan[4];
        if (weapon >= 0 && player.weapon != weapon) {
            player.subWeapon = player.weapon;
            player.weapon = weapon;
        }
        actors.removeAllElements();
        escortActors = null;
        escortVisible = plan[5] == 1;
        if (escortVisible) {
            Actor escort = new Actor();
            escort.hp = escort.maxHp = 120;
            // The escort waits at x 1507 while the intro scrolls, then joins beside the player.
            escort.x = 1507;
            escort.y = player.y;
            actors.addElement(escort);
            escortActors = new byte[]{0};
            introScrolling = true;
            introStep = 0;
        }
        caption(15);
        // The mission starts on arrival, so this also ends any curtain change: nextMap goes to -1.
        sceneShown();
        // Mission 36 is not a multiple of 7 and opens with scene 36.
        if (m % 7 == 0) {
            // Main missions open with the narrated battle scene over their map.
            battleMode = 0;
            battlePageSet = 1 + m / 7;
            battleMap = (byte) mapId;
            battleCameraX = cameraX;
            openPages(battlePageSet, BATTLE);
        } else {
            startStory(m);
        }
    }

    Actor escort() {
        return escortActors == null ? null : (Actor) actors.elementAt(escortActors[0]);
    }

    void updateMission() {
        // The compass points north while the way on (the mission's target, else the right) is ahead.
        compassNorth = player.direction == 0;
        // The target flag shows on missionMaps[2m] before the mission has begun.
        markerBlink = missionId >= 0 && !missionActive && mapId == missionMaps[missionId * 2];
        if (!markerBlink) {
            sprites = null;
        } else {
            short[] target = GameData.markers[mapId][missionTargets[faction - 1][missionId][targetStep + 1]];
            // Points north when the target's x lies the way the player faces.
            compassNorth = target[9] > player.x == (player.direction == 0);
            // A flag stands behind the fighters at the target; off screen it shows the way at the
            // screen's edge.
            if (sprites == null) {
                // The flag is created on the first frame it is needed and reused after that.
                sprites = new Actor[]{new Actor()};
                sprites[0].type = 1;
                sprites[0].action = 2;
            }
            Actor flag = sprites[0];
            flag.behind = target[9] + cameraX >= 0 && target[9] + cameraX < width;
            flag.overlay = !flag.behind;
            // Off screen, the flag sits 12 pixels in from the edge on the target's side.
            flag.x = flag.behind ? target[9] + 8 : target[9] + cameraX < 0 ? 12 : width - 12;
            flag.y = flag.behind ? 150 : 110;
        }
        if (!missionActive) {
            return;
        }
        if (bannerTimer > 0) {
            --bannerTimer;
        }
        // The countdown holds back the timer, the escort and the goal checks.
        if (countdown > 0) {
            --countdown;
            return;
        }
        // Goal 1 counts down one frame at a time; reaching 0 fails with caption 25.
        if (missionGoals[1] && --goalTargets[1] <= 0) {
            goalTargets[1] = 0;
            failMission(25);
            return;
        }
        Actor escort = escort();
        if (escort != null) {
            escortFollow(escort);
            if (escort.hp <= 0) {
                failMission(24);
                return;
            }
        }
        // The winning count is goal 5's, else goal 8's, else goal 14's.
        int main = missionGoals[5] ? 5 : missionGoals[8] ? 8 : 14;
        // Once the count is met, the boss enters from the right; beating it sets state 3, and the
        // next branch then wins.
        if (goalProgress >= goalTargets[main] && bossState == 1) {
            bossState = 2;
            spawn(GameData.bossTypes[missionId / 7], -cameraX + width + 20, player.y);
            caption(26);
        } else if (goalProgress >= goalTargets[main] && bossState != 2) {
            winMission();
        }
    }

    void escortFollow(Actor escort) {
        // The escort heads for 30 pixels behind the player, 3 pixels per frame, matching depth and
        // facing.
        int target = player.x + (player.direction == 0 ? -30 : 30);
        int dx = target - escort.x;
        escort.x += Math.max(-3, Math.min(3, dx));
        escort.y = player.y;
        escort.direction = player.direction;
        escort.action = dx != 0 ? 1 : 0;
        escort.visible = true;
        if (escortOffset > 0) {
            escortOffset -= 8;
        }
    }

    /** Mission enemies: the goal's type or the area's, three at a time, until the count is met. */
    void spawnMissionEnemies() {
        short[] plan = GameData.missionPlans[missionId];
        int alive = 0;
        for (int i = 0; i < npcs.length; ++i) {
            alive += npcs[i].typeId > 0 && npcs[i].hp > 0 ? 1 : 0;
        }
        // Goal 8 spawns without end; other goals stop at plan[2] enemies.
        boolean more = plan[0] == 8 || spawned < plan[2];
        // At most three mission enemies stand at once, one more every 40 frames once the countdown
        // is over.
        if (countdown == 0 && more && alive < 3 && ++spawnTimer >= 40) {
            spawnTimer = 0;
            ++spawned;
            short[] info = GameData.mapInfo[mapId];
            // Goal 5 spawns its target type, other goals the map's range of types.
            int type = plan[0] == 5 ? plan[1] : info[6] + random.nextInt(info[7] - info[6] + 1);
            // Odd spawns enter from the right, even ones from the left.
            spawn(type, spawned % 2 == 0 ? -cameraX - 20 : -cameraX + width + 20, info[1] + random.nextInt(info[2] - info[1]));
        }
    }

    /** A beaten enemy counts for the goal it serves; the boss ends a main mission. */
    void countKill(Actor e, int w) {
        // While the boss is out, any type 5 or above counts as the boss.
        if (bossState == 2 && e.typeId >= 5) {
            bossState = 3;
        } else if (missionGoals[5] ? e.typeId == goalTypes[5] : !missionGoals[8] || goalTypes[8] == 12 && w == 6) {
            ++goalProgress;
        }
    }

    void winMission() {
        int m = missionId;
        int d = activeDifficulty;
        missionActive = false;
        escortVisible = false;
        missionResult[0] = d;
        // Base rewards are scaled by rewardRates for the difficulty taken.
        missionResult[1] = GameData.missionRewards[m * 4 + 2] * GameData.rewardRates[d] / 100;
        missionResult[2] = GameData.missionRewards[m * 4 + 3] * GameData.rewardRates[d] / 100;
        // The bonus grows with the hp left: up to a fifth of the reward.
        missionResult[3] = missionResult[1] * player.hp / player.maxHp / 5;
        // A money reward of 1000 with 150 of 300 hp left gives 1000 * 150 / 300 / 5 = 100.
        missionResult[4] = missionResult[2] * player.hp / player.maxHp / 5;
        missionResult[5] = deposit;
        missionResult[6] = missionResult[1] + missionResult[3];
        // The deposit comes back with the money.
        missionResult[7] = missionResult[2] + missionResult[4] + deposit;
        missionResult[8] = d == 2 ? GameData.missionMedals[m] : 0;
        money += missionResult[7];
        reputation += missionResult[6];
        medals += missionResult[8];
        ++missionCompletions[m];
        ++missionClears[m * 3 + d];
        // The save is written with no mission taken, so a reload doesn't resume it; missionId
        // comes back for the closing scene and the result.
        missionId = -1;
        deposit = 0;
        updateMissionStates();
        saveProgress();
        missionId = m;
        caption(16);
        if (m % 7 == 0 && m < 36) {
            // Main missions stage the fight with the boss's look, enemyTypes[boss][2].
            stageFight(GameData.enemyTypes[GameData.bossTypes[m / 7]][2]);
        } else {
            startStory(37 + m);
        }
    }

    // Battle scenes.

    /** The staged fight after a main mission: the player and the boss close in and trade blows. */
    void stageFight(int bossLook) {
        // The staged fight stands apart from the field: the field's enemies and state stay as they
        // were.
        battleMode = 1;
        battleMap = (byte) mapId;
        battleTime = 0;
        battleActors = new Actor[2];
        for (int i = 0; i < 2; ++i) {
            Actor a = new Actor();
            a.spriteSet = i == 0 ? player.weapon : bossLook;
            a.direction = i;
            a.x = -cameraX + (i == 0 ? 20 : width - 20);
            a.y = 160;
            battleActors[i] = a;
        }
        battleCameraX = cameraX;
        setScreen(BATTLE);
    }

    /** Animates the staged fight: walking in, blows, the boss down; the camera keeps both in view. */
    void updateBattle() {
        if (battleMode != 1) {
            return;
        }
        ++battleTime;
        Actor me = battleActors[0];
        Actor boss = battleActors[1];
        // Both walk in 2 pixels per frame until they are 40 apart.
        if (boss.x - me.x > 40) {
            me.x += 2;
            boss.x -= 2;
            me.action = boss.action = 1;
        } else if (boss.action != 4) {
            me.action = 2;
            // The boss alternates 8 frames hurt and 8 attacking, until it goes down after frame
            // 60.
            boss.action = battleTime % 16 < 8 ? 3 : 2;
            if (battleTime > 60) {
                boss.action = 4;
            }
        } else {
            me.action = 0;
        }
        for (int i = 0; i < 2; ++i) {
            Actor a = battleActors[i];
            // Frames advance every second tick and wrap on the pose's animation length.
            a.frame = (battleTime / 2) % GameData.fighterAnimations[a.spriteSet][a.action].length;
        }
        // The camera centres on the midpoint of the two, clamped to the battle map.
        battleCameraX = clamp(centerX - (me.x + boss.x) / 2, width - GameData.mapInfo[battleMap][0], 0);
        // The view shakes with the boss's hurt.
        battleCameraY = boss.action == 3 ? battleTime % 2 : 0;
        // In STORY the fight keeps animating under the closing scene without starting that scene
        // again.
        if (screenState == BATTLE && boss.action == 4 && battleTime > 80) {
            closingOverBattle();
        }
    }

    /** The mission's closing scene, spoken over the staged fight. */
    void closingOverBattle() {
        startStory(37 + missionId);
        storyInBattle = true;
    }

    void keyBattle(int action) {
        // In the staged fight any confirm or cancel skips to the closing scene; the narrated pages
        // lead to the mission's opening scene.
        if (battleMode == 1) {
            if (action == 4 || action == 5 || action == 6) {
                closingOverBattle();
            }
        } else if (pastPages(action)) {
            startStory(missionId);
        }
    }

    /** The ending pages of the side, closing on the page of the four answers. */
    void openEnding() {
        endingPages = new byte[GameData.endingPages.length + 1][];
        System.arraycopy(GameData.endingPages, 0, endingPages, 0, GameData.endingPages.length);
        // The last eight ending texts are four answer pairs: question i uses first + 2i plus its
        // answer, so answers 1, 0, 0, 1 give first + 1, + 2, + 4, + 7.
        int first = GameData.endingText.length - 8;
        endingPages[endingPages.length - 1] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            endingPages[endingPages.length - 1][i] = (byte) (first + i * 2 + endingChoices[i]);
        }
        endingPageSets = new byte[2][];
        for (int side = 0; side < 2; ++side) {
            byte[] pages = GameData.endingPageSets[side];
            endingPageSets[side] = new byte[pages.length + 1];
            System.arraycopy(pages, 0, endingPageSets[side], 0, pages.length);
            // Each side's page list ends on the answers page.
            endingPageSets[side][pages.length] = (byte) (endingPages.length - 1);
        }
        page = 0;
        // The faction picks which side's list plays.
        lastPage = endingPageSets[faction - 1].length - 1;
        setScreen(ENDING);
    }

    /** Time out, the escort down or given up: the deposit is lost. */
    void failMission(int caption) {
        // The caption shows on the penalty screen's way back to the field, and updateMissionStates
        // reopens the mission.
        missionId = -1;
        missionActive = false;
        escortVisible = false;
        introScrolling = false;
        markerBlink = false;
        sprites = null;
        deposit = 0;
        countdown = 0;
        bannerTimer = 0;
        caption(caption);
        updateMissionStates();
        penalty(5);
    }

    // Shops.

    /** Rank 0-4 by reputation. */
    int rank() {
        int r = 0;
        // Counts the thresholds reached, up to 4; the first threshold not met stops the count.
        while (r < 4 && reputation >= GameData.rankReputation[r]) {
            ++r;
        }
        return r;
    }

    void openShop(int screen) {
        selectedSkill = 0;
        slideStep = 0;
        clubLevel = 0;
        shopkeeperLine = rank();
        // Two clerk lines per rank, one for each faction.
        clerkLine = rank() * 2 + faction - 1;
        setScreen(screen);
        computeShop();
    }

    /** The upgrade values the shop on screen shows: skills, experts, or life at index 0. */
    void computeShop() {
        for (int i = 0; i < 7; ++i) {
            int tier = skillLevels[2 * i];
            int level = expertLevels[i];
            short[] e = GameData.expertData[i];
            if (screenState == EXPERT_SHOP) {
                // Expert costs are stored in thousands; a maxed ladder costs 0.
                upgradeCosts[i] = level < e[0] ? e[level * 3 + 1] * 1000 : 0;
                canUpgrade[i] = tier == 4 && expertUnlocked[i] && level < e[0] && money >= upgradeCosts[i]
                        && medals >= e[level * 3 + 2];
            } else {
                // skillRequirements holds five entries per skill, the need for tier t at i * 5 +
                // t; at tier 4 it reads tier 4's own need to avoid overflowing into the next
                // skill.
                int need = GameData.skillRequirements[i * 5 + Math.min(tier + 1, 4)];
                skillExpCaps[i] = (short) need;
                // Full width at the need: 30 of 60 gives 33.
                skillBarWidths[i] = 66 * Math.min(skillLevels[2 * i + 1], need) / need;
                upgradeCosts[i] = tier < 4 ? GameData.skillCosts[i * 5 + tier + 1] : 0;
                // Tier 0 to 1 needs no purchase; every later tier needs the skill bought.
                canUpgrade[i] = tier < 4 && skillLevels[2 * i + 1] >= need && (tier == 0 || skillUnlocked[i]);
            }
        }
        // The life shop has a single row, shown at index 0.
        upgradeSkill = selectedSkill;
        lifeExpertMode = skillLevels[14] >= 4;
        if (screenState == LIFE_SHOP) {
            int tier = skillLevels[14];
            int level = expertLevels[7];
            short[] e = GameData.expertData[7];
            upgradeSkill = 0;
            if (lifeExpertMode) {
                upgradeCosts[0] = level < e[0] ? e[level * 3 + 1] * 1000 : 0;
                canUpgrade[0] = skillUnlocked[7] && level < e[0] && money >= upgradeCosts[0] && medals >= e[level * 3 + 2];
            } else {
                // Life uses skill row 7 of the tables, 35 + tier + 1, with reputation as its need.
                upgradeCosts[0] = GameData.skillCosts[35 + tier + 1];
                canUpgrade[0] = reputation >= GameData.skillRequirements[35 + tier + 1] && (tier == 0 || skillUnlocked[7]);
            }
        }
    }

    /** One step up the ladder of the given shop: a skill's tier, its expert level, or life. */
    void raise(int shop) {
        if (shop == SKILL_SHOP) {
            // applyProgress follows, so hp and ammo limits follow the new level.
            ++skillLevels[2 * selectedSkill];
        } else if (shop == EXPERT_SHOP) {
            ++expertLevels[selectedSkill];
        } else if (lifeExpertMode) {
            ++expertLevels[7];
        } else {
            ++skillLevels[14];
        }
        applyProgress();
        saveProgress();
    }

    void keyShop(int action) {
        if ((action == 0 || action == 1) && screenState != LIFE_SHOP) {
            if (action == 0 && selectedSkill > 0 || action == 1 && selectedSkill < lastSkill) {
                selectedSkill += action == 0 ? -1 : 1;
                // The slide starts at ±5 and update eases it back to 0.
                slideStep = action == 0 ? -5 : 5;
                computeShop();
            }
        } else if (action == 6) {
            setScreen(FIELD);
        } else if (action == 4 || action == 5) {
            buyUpgrade();
        } else if (action == 14 && forceable()) {
            openSms(5);
        }
    }

    /** Key 0 offers the paid step where the ladder is open but the rules are not met. */
    boolean forceable() {
        // A skill tier past the first, once bought, can be forced when its proficiency is short;
        // expert and life steps likewise when their rules fail.
        int i = selectedSkill;
        if (screenState == SKILL_SHOP) {
            return skillLevels[2 * i] > 0 && skillLevels[2 * i] < 4 && skillUnlocked[i] && !canUpgrade[upgradeSkill];
        }
        if (screenState == EXPERT_SHOP) {
            return skillLevels[2 * i] >= 4 && expertLevels[i] < GameData.expertData[i][0] && expertUnlocked[i]
                    && !canUpgrade[upgradeSkill];
        }
        int tier = skillLevels[14];
        return skillUnlocked[7] && (tier < 4 ? tier > 0 : expertLevels[7] < GameData.expertData[7][0]) && !canUpgrade[0];
    }

    void buyUpgrade() {
        int i = selectedSkill;
        if (screenState == SKILL_SHOP) {
            int tier = skillLevels[2 * i];
            // Clerk lines: 10 not allowed, 11 short of money or medals, 12 bought, 13 at the top.
            if (tier > 0 && !skillUnlocked[i]) {
                openSms(2);
            } else if (tier == 4) {
                clerkLine = 13;
            } else if (!canUpgrade[i]) {
                clerkLine = 10;
            } else if (money < upgradeCosts[i]) {
                clerkLine = 11;
            } else {
                money -= upgradeCosts[i];
                clerkLine = 12;
                raise(screenState);
                computeShop();
            }
        } else if (screenState == EXPERT_SHOP) {
            // Expert levels need the skill at tier 4 first.
            if (skillLevels[2 * i] < 4) {
                clerkLine = 10;
            } else if (!expertUnlocked[i]) {
                openSms(3);
            } else if (expertLevels[i] >= GameData.expertData[i][0]) {
                clerkLine = 13;
            } else if (!canUpgrade[i]) {
                clerkLine = 11;
            } else {
                money -= upgradeCosts[i];
                medals -= GameData.expertData[i][expertLevels[i] * 3 + 2];
                clerkLine = 12;
                raise(screenState);
                computeShop();
            }
        } else {
            int tier = skillLevels[14];
            // Life past tier 0 must be bought first through SMS item 6.
            if (tier > 0 && !skillUnlocked[7]) {
                openSms(6);
            } else if (lifeExpertMode && expertLevels[7] >= GameData.expertData[7][0]) {
                clerkLine = 13;
            } else if (!canUpgrade[0]) {
                clerkLine = 10;
            } else if (money < upgradeCosts[0]) {
                clerkLine = 11;
            } else {
                money -= upgradeCosts[0];
                if (lifeExpertMode) {
                    medals -= GameData.expertData[7][expertLevels[7] * 3 + 2];
                }
                clerkLine = 12;
                raise(screenState);
                computeShop();
            }
        }
    }

    /** Restaurant, weapon shop and nightclub: up/down over the items, ok buys. */
    void keyStore(int action) {
        // The cursor moves by 2, so the restaurant and weapon shop have items 0-4 and the
        // nightclub 0-2; with infinite ammo the weapon shop stops before the ammo refill.
        int last = screenState == NIGHTCLUB ? 4 : screenState == WEAPON_SHOP && infiniteAmmo ? 6 : 8;
        if (action == 0 && shopCursor > 0 || action == 1 && shopCursor < last) {
            shopCursor += action == 0 ? -2 : 2;
        } else if (screenState == NIGHTCLUB && (action == 2 && clubLevel > 0 || action == 3 && clubLevel < 2)) {
            clubLevel += action == 2 ? -1 : 1;
        } else if (action == 6) {
            setScreen(FIELD);
        } else if (action == 4 || action == 5) {
            int item = shopCursor / 2;
            // Nightclub prices per tier sit at clubData[item][3 + tier] and medals at [6 + tier];
            // the other stores charge no medals.
            int price = screenState == NIGHTCLUB ? GameData.clubData[item][3 + clubLevel]
                    : GameData.shopPrices[screenState - RESTAURANT][item];
            int medalCost = screenState == NIGHTCLUB ? GameData.clubData[item][6 + clubLevel] : 0;
            if (money < price || medals < medalCost) {
                shopkeeperLine = 5;
                return;
            }
            money -= price;
            medals -= medalCost;
            shopkeeperLine = 6;
            if (screenState == RESTAURANT) {
                player.hp = Math.min(player.maxHp, player.hp + GameData.dishHeal[item]);
            } else if (screenState == NIGHTCLUB) {
                // Buying again restarts the buff at 600 frames with the new tier.
                buffs[item] = 600;
                buffLevels[item] = clubLevel;
            } else if (item < 4) {
                // Items 0-3 equip weapons 2 to 5; item 4 refills ammo.
                player.weapon = 2 + item;
            } else {
                ammo = ammoCapacity;
            }
            saveProgress();
        }
    }

    // Training.

    void keyTraining(int action) {
        // Keys wait until the card slide ends.
        if (sliding) {
            return;
        }
        if (!trainingDetail) {
            if (action == 0 && trainingCursor > 0 || action == 1 && trainingCursor < 7) {
                trainingCursor += action == 0 ? -1 : 1;
                slideCards(action == 1);
            } else if (action == 4) {
                trainingDetail = true;
                trainingPage = 0;
                // Details always open with the cursor on accept.
                trainingAccepted = true;
            } else if (action == 6) {
                setScreen(FIELD);
            }
        } else if (action == 6) {
            trainingDetail = false;
        } else if (trainingPage == 0 && (action == 2 || action == 3 || action == 4)) {
            trainingPage = 1;
        } else if (action == 2 || action == 3) {
            trainingAccepted = !trainingAccepted;
        } else if (action == 4 || action == 5) {
            trainingDetail = false;
            if (trainingAccepted) {
                startTraining(trainingCursor);
            }
        }
    }

    /** The card list slides up (next) or down (previous) over eight steps. */
    void slideCards(boolean next) {
        // The list slides 8 steps, one per frame, before the drawn row catches up.
        sliding = true;
        slideHorizontal = true;
        slideStep = 0;
        slideTarget = next ? -8 : 8;
    }

    void updateSlide() {
        if (sliding) {
            // Both lists' drawn rows catch up at the end; each screen uses only its own row.
            slideStep += slideStep < slideTarget ? 1 : -1;
            if (slideStep == slideTarget) {
                sliding = false;
                slideStep = 0;
                trainingRow = trainingCursor;
                shownMissionRow = missionRow;
            }
        }
    }

    void startTraining(int id) {
        // tutorial is set before placeOnMap, so markers hide; map 0 also keeps placeOnMap from
        // ending the training.
        trainingId = id;
        trainingStep = 0;
        tutorial = true;
        placeOnMap(0, 40, 160);
        beginStep();
        // The training's scene, 74 + id, plays before the first step.
        startStory(74 + id);
    }

    void beginStep() {
        // Check rows: [0] the event awaited, [1] how many times, [2] the x of the mark or dummy (0
        // for none).
        short[] check = GameData.tutorialChecks[trainingId][trainingStep];
        tutorialCount = 0;
        tutorialActors = null;
        if (check[2] > 0) {
            Actor mark = new Actor();
            mark.type = 1;
            // A walking step (event 0) shows a mark (action 2), which can't be hit; other steps
            // show a dummy.
            mark.action = check[0] == 0 ? 2 : 0;
            tutorialActors = new Actor[]{mark};
            placeMarks();
        }
        // Step kind 3 fills the ammo to shoot with; kind 7 adds a potion and drops hp to a fifth,
        // which is below the quarter where drinkPotion acts.
        if (check[0] == 3) {
            ammo = ammoCapacity;
        } else if (check[0] == 7) {
            ++potions;
            player.hp = player.maxHp / 5;
        }
    }

    /** Marks stand on the ground at the step's x; they are drawn in screen coordinates. */
    void placeMarks() {
        if (tutorialActors != null) {
            // Recomputed every frame from the camera, so the mark stays put on the map.
            tutorialActors[0].x = GameData.tutorialChecks[trainingId][trainingStep][2] + cameraX;
            tutorialActors[0].y = 160 + cameraY;
        }
    }

    void updateTutorial() {
        if (!tutorial) {
            return;
        }
        placeMarks();
        // The dummy stands again 4 frames after a hit.
        if (tutorialActors != null && tutorialActors[0].action == 1 && --dummyTimer <= 0) {
            tutorialActors[0].action = 0;
        }
        short[] check = GameData.tutorialChecks[trainingId][trainingStep];
        // Walking within 16 pixels of the mark completes the step.
        if (check[0] == 0 && Math.abs(player.x - check[2]) < 16) {
            tutorialEvent(0);
        }
    }

    /** The dummy in front within reach takes the blow. */
    boolean dummyInFront(int reach) {
        // The mark of a walking step can't be hit.
        if (!tutorial || tutorialActors == null || tutorialActors[0].action == 2) {
            return false;
        }
        int dx = (GameData.tutorialChecks[trainingId][trainingStep][2] - player.x) * (player.direction == 0 ? 1 : -1);
        // The dummy stands at depth 160, and the player must be within 16 of it.
        if (dx < 0 || dx > reach || Math.abs(player.y - 160) > 16) {
            return false;
        }
        tutorialActors[0].action = 1;
        dummyTimer = 4;
        return true;
    }

    /** A step advances when the player has done its event the times it asks. */
    void tutorialEvent(int event) {
        if (!tutorial) {
            return;
        }
        short[][] checks = GameData.tutorialChecks[trainingId];
        // Only the event of the current step counts; others are ignored.
        if (checks[trainingStep][0] == event && ++tutorialCount >= checks[trainingStep][1]) {
            if (++trainingStep < checks.length) {
                beginStep();
            } else {
                // Each cleared training pays 10 reputation and 10 money.
                reputation += 10;
                money += 10;
                ++trainingClears[trainingId];
                endTraining();
                caption(23);
                saveProgress();
            }
        }
    }

    void endTraining() {
        // Also called whenever the player leaves map 0, so every way out of training clears it.
        tutorial = false;
        showMarkers = true;
        trainingId = -1;
        trainingStep = 0;
        tutorialActors = null;
    }

    // Sound.

    void playMusic() {
        // Sound off means no player is ever created, and setVolume does nothing.
        if (!soundOn) {
            return;
        }
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream("/data/music.mid"), "audio/midi");
            music.realize();
            // A loop count of -1 repeats without end.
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
                // Level 9 gives 100, level 0 silence.
                control.setLevel(volume * 100 / 9);
            }
        }
    }

    public void shutdown() {
        // Frees the player; with sound off there is nothing to free.
        if (music != null) {
            music.close();
            music = null;
        }
    }

    // Saves.

    static byte[] readRecord(String name) {
        try {
            // Opens without creating the store; only record 1 is read. A missing or unreadable
            // store gives null.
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
            // The first write adds record 1, later writes replace it; failures are ignored.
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
            // Deleting a store that doesn't exist is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The order must match the v[] indexes in loadProgress.
            int[] values = {faction, money, reputation, medals, potions, ammo, player.weapon, player.subWeapon,
                    infiniteAmmo ? 1 : 0, identityRevealed ? 1 : 0, missionId, activeDifficulty, deposit};
            int[][] tables = {values, skillLevels, expertLevels, flags(skillUnlocked), flags(expertUnlocked),
                    missionStates, missionCompletions, missionClears, trainingClears, smsSent, areaSmsSent,
                    skillSmsSent, expertSmsSent};
            // Each table is written as a short length followed by its ints.
            for (int t = 0; t < tables.length; ++t) {
                out.writeShort(tables[t].length);
                for (int i = 0; i < tables[t].length; ++i) {
                    out.writeInt(tables[t][i]);
                }
            }
            writeRecord("save", bytes.toByteArray());
            // Set only after the write returns, since a failed save skips it.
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
            // A missing save makes the stream's construction throw, which the catch ignores,
            // leaving the state unchanged.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("save")));
            // Thirteen tables, read in the order saveProgress writes them.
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
            // A fresh player; hp is filled after applyProgress sets the new maxHp.
            player = new Actor();
            player.weapon = v[6];
            player.subWeapon = v[7];
            infiniteAmmo = v[8] == 1;
            identityRevealed = v[9] == 1;
            skillLevels = tables[1];
            expertLevels = tables[2];
            // The flags are copied into the existing arrays, sized by them.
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
            missionId = v[10];
            activeDifficulty = v[11];
            deposit = v[12];
            // Recomputes maxHp, ammoCapacity and the mission states from the loaded progress.
            applyProgress();
            player.hp = player.maxHp;
        } catch (Exception e) {
        }
    }

    // Blackjack.

    void openCasino() {
        questionId = 0;
        choice = 0;
        blackjackPhase = 0;
        showHelp = false;
        bet = 0;
        // winStreak starts at 1 and counts one more than the wins.
        winStreak = 1;
        clearHands();
        dealerImage = 19;
        dealerBackground = 27;
    }

    void clearHands() {
        // -1 marks an empty slot for draw and handValue.
        for (int i = 0; i < 5; ++i) {
            playerCards[i] = -1;
            dealerCards[i] = -1;
        }
    }

    void ask(int phase, int question) {
        // Each question resets the answer cursor to the left.
        blackjackPhase = phase;
        questionId = question;
        choice = 0;
    }

    void keyBlackjack(int action) {
        boolean ok = action == 4 || action == 5;
        // With help open, left and right turn pages, ok closes it (asking for a bet at phase 0),
        // and cancel leaves.
        if (showHelp) {
            if (action == 2 || action == 3) {
                helpPage = turn(helpPage, action, GameData.helpPages.length);
            } else if (ok) {
                showHelp = false;
                if (blackjackPhase == 0) {
                    ask(1, 1);
                }
            } else if (action == 6) {
                // Leaving with winnings on the table takes them.
                if (blackjackPhase == 3 || blackjackPhase == 7) {
                    // Phases 3 and 7 are wins not yet cashed.
                    cashOut();
                }
                setScreen(FIELD);
            }
            return;
        }
        if (action == 2 || action == 3) {
            choice = action == 2 ? 0 : 1;
        } else if (blackjackPhase == 1 && (action == 0 && betCursor > 0 || action == 1 && betCursor < 3)) {
            betCursor += action == 0 ? -1 : 1;
        } else if (action == 6) {
            // Cancel opens the help; leaving the table goes through it.
            showHelp = true;
            helpPage = 0;
        } else if (ok) {
            answer();
        }
    }

    void answer() {
        switch (questionId) {
            case 0:
                if (choice == 0) {
                    showHelp = true;
                    helpPage = 0;
                } else {
                    ask(1, 1);
                }
                break;
            case 1:
                // A rate of 10 on 1000 money stakes 100; a stake of 0 does nothing.
                int stake = money * GameData.betRates[betCursor] / 100;
                if (choice == 1) {
                    setScreen(FIELD);
                } else if (stake > 0) {
                    money -= stake;
                    deal(stake);
                }
                break;
            case 2:
                // Hitting is possible while a slot is free; a bust settles at once.
                if (choice == 0 && playerCards[4] < 0) {
                    draw(playerCards);
                    if (handValue(playerCards) > 21) {
                        settle();
                    }
                } else {
                    settle();
                }
                break;
            case 3:
            case 5:
                // Only question 3 can ride the winnings; question 5, asked with the streak full,
                // always cashes.
                if (choice == 0 && questionId == 3) {
                    deal(bet * 2);
                } else {
                    cashOut();
                    ask(1, 1);
                }
                break;
            case 4:
                if (choice == 0) {
                    clearHands();
                    ask(1, 1);
                } else {
                    setScreen(FIELD);
                }
                break;
        }
        // The dealer shows the hand of the streak being played, after a win the one just won.
        int hand = blackjackPhase == 2 ? winStreak : winStreak - 1;
        dealerImage = 19 + hand;
        dealerBackground = 27 + hand;
    }

    /** Takes the winnings on the table: double the bet. */
    void cashOut() {
        // Pays twice the bet on the table: a win on a 100 stake pays 200.
        money += bet * 2;
        bet = 0;
        winStreak = 1;
        clearHands();
        saveProgress();
    }

    /** A fresh shuffled deck, two cards each. */
    void deal(int stake) {
        bet = stake;
        deck = new int[52];
        // Inside-out shuffle: card i goes to a random slot j up to i, and the card there moves to
        // slot i.
        for (int i = 0; i < 52; ++i) {
            int j = random.nextInt(i + 1);
            deck[i] = deck[j];
            deck[j] = i;
        }
        dealt = 0;
        clearHands();
        draw(playerCards);
        draw(playerCards);
        draw(dealerCards);
        draw(dealerCards);
        // Question 2 asks hit or stand.
        ask(2, 2);
    }

    void draw(int[] hand) {
        // Finds the first empty slot; callers stop at five cards.
        int i = 0;
        while (hand[i] >= 0) {
            ++i;
        }
        hand[i] = deck[dealt++];
    }

    /** The dealer draws to 17; over 21 loses, higher than the dealer wins double, else loses. */
    void settle() {
        int mine = handValue(playerCards);
        // The dealer doesn't draw after the player busts, and stops at five cards.
        while (mine <= 21 && handValue(dealerCards) < 17 && dealerCards[4] < 0) {
            draw(dealerCards);
        }
        int dealer = handValue(dealerCards);
        // Ties lose.
        if (mine <= 21 && (dealer > 21 || mine > dealer)) {
            ++winStreak;
            // The seventh value of winStreak, the sixth win in a row, ends the streak with
            // question 5.
            ask(winStreak > streakSlots ? 7 : 3, winStreak > streakSlots ? 5 : 3);
        } else {
            bet = 0;
            winStreak = 1;
            // A loss saves the money already taken by the stake.
            saveProgress();
            ask(4, 4);
        }
    }

    /** Aces count 11 where that does not pass 21, else 1; J, Q and K count 10. */
    public int handValue(int[] cards) {
        int sum = 0;
        int aces = 0;
        for (int i = 0; i < cards.length; ++i) {
            if (cards[i] >= 0) {
                // Cards 0, 13, 26 and 39 are aces; ranks 9 to 12 count 10.
                int rank = cards[i] % 13;
                sum += rank == 0 ? 1 : Math.min(rank + 1, 10);
                aces += rank == 0 ? 1 : 0;
            }
        }
        // A and K: 1 + 10 = 11, then 21; A, A and 9: 11, then 21; A, 9 and 5: 15, since 25 would
        // pass 21.
        return aces > 0 && sum + 10 <= 21 ? sum + 10 : sum;
    }
}
