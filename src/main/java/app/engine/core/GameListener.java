/*
 * Callbacks that GameState makes of its canvas: render calls exactly one draw method per screen
 * state, and the rest serve loading, the curtain between maps and quitting.
 */
package app.engine.core;

/**
 * The canvas methods that GameState calls: one draw method per screen, image loading, the
 * curtain between maps and the end of the game loop.
 */
public interface GameListener {
    void drawSplash();

    void drawLoadingProgress();

    void drawSoundPrompt();

    void drawTitleScreen();

    void drawStartMenu();

    void drawField();

    void drawResetPrompt();

    void drawAnyKeyPrompt();

    void drawSettings();

    void drawHelp();

    void drawContact();

    void drawBoard();

    void drawTabs();

    void drawCityMap();

    void drawMissionList();

    void drawBriefing();

    void drawMissionResult();

    void drawPenalty();

    void drawSkillShop();

    void drawExpertShop();

    void drawLifeShop();

    void drawRestaurant();

    void drawWeaponShop();

    void drawNightclub();

    void drawBlackjack();

    void drawTraining();

    void drawStoryScene();

    void drawBattle();

    void drawShop();

    void drawSmsMenu();

    void drawRecoveryHelp();

    void drawEnding();

    void drawEndingImage();

    void drawEpilogue();

    void drawSmsConfirm();

    /**
     * Called once per frame on the loading screen, with each entry of GameState.stageIds in turn.
     */
    void loadImageSet(int id);

    /**
     * Called after each draw while skyPhase is above 0; updateField waits on the skyPhase and
     * skyStep values it leaves.
     */
    void updateCurtain();

    void stop();
}
