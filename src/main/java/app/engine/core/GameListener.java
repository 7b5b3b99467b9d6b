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

    void drawChapterList();

    void drawContact();

    void drawBoard();

    void drawTabs();

    void drawIntro();

    void drawMissionList();

    void drawTurnInfo();

    void drawMissionResult();

    void drawPenalty();

    void drawSkillShop();

    void drawSpecialistShop();

    void drawLifeShop();

    void drawRestaurant();

    void drawBulletShop();

    void drawClinic();

    void drawDialog();

    void drawTraining();

    void drawStoryScene();

    void drawBattle();

    void drawShop();

    void drawSmsMenu();

    void drawRecoveryHelp();

    void drawSelectList();

    void drawEndingImage();

    void drawCharacterList();

    void drawSmsConfirm();

    void loadImageSet(int id);

    void updateScroll();

    void stop();
}
