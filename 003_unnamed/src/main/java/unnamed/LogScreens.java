package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * The log screen: one LogForm, made by init (at start-up) and fed by every Logger from then on.
 * getScreen shows the latest entry; OK pops it.
 */
public class LogScreens {

    private static LogForm screen;

    public static void init() {
        if (screen == null) {
            screen = new LogForm() {
                public void onOk() {
                    Screens.pop();
                }
            };
            screen.init();
            Logger.setSink(screen);
        }
    }

    public static Displayable getScreen() {
        init();
        screen.show(screen.last());
        return screen;
    }
}
