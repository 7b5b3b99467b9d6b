/*
 * MIDlet entry point: the constructor saves the "palnum" property, stores itself as the shared
 * instance, and shows a MainCanvas; exitApp ends the application through that instance.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet{

    static GameMIDlet instance;
    MainCanvas screen;

    public GameMIDlet() {
        // getAppProperty returns null when neither descriptor nor manifest defines palnum,
        // overwriting the empty-string default.
        palNum = getAppProperty("palnum");
        instance = this;
        screen = new MainCanvas(instance);
        Display.getDisplay(this).setCurrent(screen);
    }
    public void startApp() {
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    }
    public static void exitApp(){
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    public static String palNum = "";
}
