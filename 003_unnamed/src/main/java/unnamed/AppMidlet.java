package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The feed reader's MIDlet. It starts the screens, the log screen and the three services, and
 * shows the feed list of the store's root. exit (and the phone's destroy) closes the services.
 */
public class AppMidlet extends MIDlet {

    private static Logger logger = Logger.getLogger(AppMidlet.class);

    private boolean started = false;

    private boolean closed = false;

    protected void startApp() {
        // A resume after pauseApp keeps the screens as they were.
        if (started) {
            return;
        }
        started = true;
        Screens.init(this);
        LogScreens.init();
        Screens.push(firstScreen());
        logger.info("Started");
    }

    /**
     * Creates the services (ServiceLocator.shutdown needs all three) and the feed list of the
     * store's root.
     */
    public static RootFeedsScreen firstScreen() {
        ServiceLocator.uiState();
        ServiceLocator.feedService();
        return new RootFeedsScreen(ServiceLocator.feedStore().getRoot());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (!closed) {
            closed = true;
            ServiceLocator.shutdown();
        }
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
