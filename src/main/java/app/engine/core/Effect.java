/*
 * Data for one short animation, whose frame GameState.age advances until the effect is dropped.
 */
package app.engine.core;

/** A short animation on the field, drawn through GameData.effectAnimations. */
public class Effect {
    public int type;
    public int action;
    public int frame;
    public int x;
    public int y;
    public boolean visible = true;
}
