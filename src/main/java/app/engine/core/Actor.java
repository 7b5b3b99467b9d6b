/*
 * Plain data for one figure: its position, facing, pose and the fight counters that GameState's
 * update methods count down each frame. It has no behaviour of its own.
 */
package app.engine.core;

/**
 * A fighter, NPC, marker or scene figure. Fighters draw through GameData.fighterAnimations,
 * the others through spriteAnimations or actorAnimations by type and action.
 */
public class Actor {
    /**
     * A value above 0 is an index into GameData.enemyTypes and marks an enemy; the player and
     * mission givers keep 0.
     */
    public int typeId;
    public int type;
    public int spriteSet;
    public int action;
    public int frame;
    public int weapon;
    public int subWeapon;
    public int x;
    public int y;
    /** 0 faces right, 1 faces left. */
    public int direction;
    public int moveState;
    public int hitState;
    public int attackState;
    public int hp;
    public int maxHp;
    public int portrait;
    public int damage;
    public int money;
    public boolean visible = true;
    public boolean hidden;
    public boolean behind;
    public boolean overlay;
}
