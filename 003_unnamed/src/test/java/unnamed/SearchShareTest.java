/*
 * Exercises directory search and sharing with three local servers: a feed server, a directory
 * server reached through the JVM's HTTP proxy properties, and a message gateway that writes each
 * sent message to a file in the test home. The message.gateway property chooses where sends go.
 * Three tests replace it and put the previous value back in finally, so later tests still find the
 * gateway. The search helper polls until the expected hits are shown with their Send command.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;
import stubs.directory.DirectoryServer;
import stubs.feeds.FeedServer;
import stubs.gateway.GatewayServer;

/**
 * Search the feed directory (through the proxy setting) and share by mail and SMS
 * (through the messaging gateway setting), against the stand-ins.
 */
public class SearchShareTest extends FeedReaderDriver {

    private static FeedServer feeds;
    private static DirectoryServer directory;
    private static GatewayServer gateway;
    private static File messages;

    @BeforeClass
    public static void startStandIns() throws Exception {
        feeds = FeedServer.start(0);
        // The directory's base uses the feed server's port, so search hits point at feeds the
        // tests can open.
        directory = DirectoryServer.start(0, "http://127.0.0.1:" + feeds.port() + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // http.proxyHost and http.proxyPort send the reader's HTTP requests through the directory
        // server.
        System.setProperty("http.proxyPort", String.valueOf(directory.port()));
        messages = new File(home.getRoot(), "messages.txt");
        gateway = GatewayServer.start(0, messages);
        // Sends go to the gateway through this property, and the gateway writes them to the
        // messages file.
        System.setProperty("message.gateway", "http://127.0.0.1:" + gateway.port() + "/");
    }

    @AfterClass
    public static void stopStandIns() {
        feeds.stop();
        directory.stop();
        gateway.stop();
    }

    static List search(String pattern, final int hits) {
        Emulator.waitFor(SearchScreen.class, 5000);
        type("Search for", pattern);
        press("Search");
        final List list = Emulator.waitFor(SearchResultsList.class, 5000);
        Emulator.waitUntil(hits + " hits", new Emulator.Condition() {
            public boolean holds() {
                // All three must hold before the list is used: the expected count, the list on
                // screen, and its Send command.
                return list.size() == hits && Emulator.current() == list && Emulator.command(list, "Send") != null;
            }
        }, 5000);
        return list;
    }

    /** Writes a mail from the home menu and sends it. */
    static void sendMail() {
        press("Menu");
        Emulator.waitFor(HomeMenu.class, 5000);
        Emulator.select("Mail");
        Emulator.waitFor(ComposeForm.class, 5000);
        type("To", "reader@example.org");
        type("Subject", "Hello");
        type("Content", "see this");
        press("Send");
    }

    static String messages() throws Exception {
        // An absent file reads as no messages.
        return messages.exists() ? new String(Files.readAllBytes(messages.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void searchFromTheMenuListsHitsToSubscribeToReopenFromTheTreeAndMoveIntoAFolder() {
        RootFeedsScreen root = start();
        addFolder("Picks");
        press("Menu");
        Emulator.waitFor(HomeMenu.class, 5000);
        Emulator.select("Search");
        // The uppercase pattern still matches both titles that start with Local.
        List hits = search("LOCAL", 2);
        assertEquals(Arrays.asList("Local News", "Local Atom Log"), Emulator.rows(hits));
        Emulator.select("Local News");
        // Opening a hit fetches and lists its entries before subscribing.
        assertTrue(Emulator.waitFor(EntryList.class, 5000).size() > 0);
        press("Subscribe");
        Emulator.waitFor(NoticeScreen.class, 5000);
        assertEquals("The feed was added.", text());
        press("OK");
        Emulator.waitFor(EntryList.class, 5000);
        press("Back");
        Emulator.waitFor(SearchResultsList.class, 5000);
        // Index 1 is the second hit, the Atom feed, which is moved into the folder.
        hits.setSelectedIndex(1, true);
        press("Move");
        Emulator.waitFor(MoveDestinationScreen.class, 5000);
        Emulator.select("Picks");
        press("Move here");
        Emulator.waitFor(SearchResultsList.class, 5000);
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        Emulator.select("Search results");
        assertEquals(Emulator.rows(hits), Emulator.rows(Emulator.waitFor(SearchResultsList.class, 5000)));
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);
        // The root now holds the search results row, the folder, and the subscribed feed at the
        // end.
        assertEquals("[Search results, Picks, Local News]", Emulator.rows(root).toString());
        Emulator.select("Picks");
        assertEquals("[Local Atom Log]", Emulator.rows(root).toString());
        // The moved hit keeps the address from the search, on the feed server's port.
        assertEquals("http://127.0.0.1:" + feeds.port() + "/atom.xml", ((Feed) root.currentNode.getChild(0)).getUrl());
    }

    @Test
    public void anEntryByMailAndAHitBySmsReachTheGateway() throws Exception {
        start();
        addFeed("Local", "http://127.0.0.1:" + feeds.port() + "/rss.xml");
        Emulator.select("Local");
        Emulator.waitFor(EntryList.class, 10000);
        Emulator.select("ferry");
        Emulator.waitFor(EntryForm.class, 5000);
        press("Send");
        Emulator.waitFor(ShareOptionsList.class, 5000);
        Emulator.select("Send by e-mail");
        Emulator.waitFor(ComposeForm.class, 5000);
        type("To", "reader@example.org");
        press("Send");
        Emulator.waitFor(NoticeScreen.class, 5000);
        assertEquals("The message was sent.", text());
        press("OK");
        Emulator.waitFor(EntryForm.class, 5000);
        press("Back");
        Emulator.waitFor(EntryList.class, 5000);
        press("Back");
        Emulator.waitFor(RootFeedsScreen.class, 5000);

        press("Search");
        search("weather", 1);
        press("Send");
        Emulator.waitFor(ShareOptionsList.class, 5000);
        Emulator.select("Send by SMS");
        Emulator.waitFor(ShareForm.class, 5000);
        type("Phone number", "+15550100");
        press("Send");
        Emulator.waitUntil("the SMS is sent and the results show again", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Screens.current() instanceof SearchResultsList;
            }
        }, 5000);
        // Each message is a kind line, a To line, a Subject line for mail only, a blank line, the
        // body, and a line with a single dot. The mail body is the entry link; the SMS body is the
        // hit's feed address.
        assertEquals("MAIL\nTo: reader@example.org\nSubject: Harbour podcast: the new ferry\n\nhttp://127.0.0.1:"
                + feeds.port() + "/news/ferry.html\n.\n"
                + "SMS\nTo: +15550100\n\nhttp://weather.example/rss\n.\n", messages());
    }

    @Test
    public void withoutTheGatewaySettingTheMailFormSaysSendingIsNotSetUp() {
        // clearProperty returns the old value, which is put back in finally for the other tests.
        String setting = System.clearProperty("message.gateway");
        try {
            start();
            sendMail();
            Emulator.waitFor(NoticeScreen.class, 5000);
            assertEquals("Sending is not set up on this phone.", text());
        } finally {
            System.setProperty("message.gateway", setting);
        }
    }

    @Test
    public void aFailedSendShowsTheErrorThenTheScreenUnderTheForm() throws Exception {
        String setting = System.getProperty("message.gateway");
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket frees a port with nothing listening, so the send fails to connect.
        closed.close();
        System.setProperty("message.gateway", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            start();
            sendMail();
            Emulator.waitFor(ErrorListForm.class, 5000);
            press("OK");
            Emulator.waitFor(RootFeedsScreen.class, 5000);
        } finally {
            System.setProperty("message.gateway", setting);
        }
    }

    @Test
    public void cancellingASendReturnsToTheScreenUnderTheForm() throws Exception {
        String setting = System.getProperty("message.gateway");
        // A gateway that takes the connection and never answers.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("message.gateway", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        try {
            start();
            sendMail();
            // The wait screen stays up because the gateway never answers; Cancel must bring back
            // the screen below the form.
            Emulator.waitFor(WaitScreen.class, 5000);
            press("Cancel");
            Emulator.waitFor(RootFeedsScreen.class, 5000);
            // The app's own screen stack must agree with what the emulator shows.
            assertTrue(Screens.current() instanceof RootFeedsScreen);
        } finally {
            // Closed in finally together with restoring the setting.
            silent.close();
            System.setProperty("message.gateway", setting);
        }
    }
}
