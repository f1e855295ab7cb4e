package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import harness.Emulator;

/**
 * Builds the tests' book (src/test/resources/testbook.prc) with the program's own MobiBookBuilder,
 * in the emulator: a contents page (named by the guide) with internal links, two chapters (an external link, an info
 * item and an image in the first, the words the search tests look for in the second).
 * Run: java -cp <test classpath> unnamed.SampleBookMaker <home> <picture.png> <out.prc>
 */
public final class SampleBookMaker {
    private static final String WORDS = "The quick reader turns the page and finds the story goes on. ";

    public static void main(String[] args) throws Exception {
        File home = new File(args[0]);
        Emulator.start(home, "com.ralvavex.j2me.gui.MainMidlet", "--impl", "org.microemu.cldc.file.FileSystem");
        byte[] picture = new byte[(int) new File(args[1]).length()];
        new FileInputStream(args[1]).read(picture);
        MobiBookBuilder b = new MobiBookBuilder(PathRegistry.getStorage());
        int one = b.addAnchor();
        int two = b.addAnchor();
        int image = b.addImageData(picture);
        // The guide names the contents page, which starts right after the head.
        String head = "<html><head><guide><reference type=\"toc\" title=\"Contents\" filepos=%010d /></guide></head><body>";
        b.appendText(String.format(head, String.format(head, 0).length()) + "<h1>Contents</h1><p>");
        b.addLinkReference(one);
        b.appendText("Chapter One</a></p><p>");
        b.addLinkReference(two);
        b.appendText("Chapter Two</a></p><mbp:pagebreak/>");
        b.setAnchorPosition(one);
        b.appendText("<h2>Chapter One</h2><p>Read more on <a href=\"http://www.example.com/book\">the web</a> or see the "
                + "<abbr title=\"An info note\">note</abbr>.</p>");
        for (int i = 0; i < 32; i++) {
            b.appendText((i % 8 == 0 ? "</p><p>" : "") + WORDS);
        }
        b.appendText("</p><p>");
        b.addImageReference(image);
        b.appendText("</p><mbp:pagebreak/>");
        b.setAnchorPosition(two);
        b.appendText("<h2>Chapter Two</h2><p>A Zebra met a zebra and two zebras by the river.</p><p>");
        for (int i = 0; i < 32; i++) {
            b.appendText(WORDS);
        }
        b.appendText("The end.</p></body></html>");
        b.build("c/testbook.prc", "Test Book");
        File built = new File(Emulator.fileSystemRoot(home), "c/testbook.prc");
        byte[] data = new byte[(int) built.length()];
        new FileInputStream(built).read(data);
        new FileOutputStream(args[2]).write(data);
        System.exit(0);
    }
}
