package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reader settings with their defaults. read and write share one record layout.
 */
public final class DisplaySettings {
	/* The name of the font to use, or null */
	public String fontName = null;
	/* The ID of the desired font, or -1 */
	public int fontId = -1;
	/* The desired font size */
	public int fontSize = 8;
	/* The desired line spacing */
	public int lineSpacing = 4;
	/* The desired top margin */
	public int marginTop = 2;
	/* The colour of the progress text */
	public int progressColor = 0;
	/* The desired text color */
	public int foreground = 0x0000ff;
	/* The desired background color */
	public int background = 0xffffff;
	/* Justification flag */
	public boolean justified = true;
	/* Hyphenation flag */
	public boolean hyphenate = true;
	/* Italics flag */
	public boolean italic = false;
	/* Highlight color */
	public int highlight = 0xffff00;

public final void read(DataInputStream stream) throws EOFException, IOException {
	int size = stream.readInt();
	byte[] content = new byte[size];
	stream.read(content, 0, size);

	ByteReader reader = new ByteReader(content, true);

	int fontsize = reader.readInt();
	// The size prefix counts the name length int (4), 2 bytes per name character, eight ints (32)
	// and three booleans (3): 39 plus twice the name length. For example, "Sans" gives 47.
	if (size != 39 + fontsize * 2) {
		throw new IOException("Wrong settings format");
	}
	// write stores the name with writeChars, two bytes per character.
	fontName = reader.readUtf16(2 * fontsize);
	fontId = reader.readInt();
	fontSize = reader.readInt();
	lineSpacing = reader.readInt();
	marginTop = reader.readInt();
	progressColor = reader.readInt();
	foreground = reader.readInt();
	background = reader.readInt();
	// Field order must match write exactly.
	justified = reader.readBoolean();
	hyphenate = reader.readBoolean();
	italic = reader.readBoolean();
	highlight = reader.readInt();
}

public final void write(DataOutputStream stream) throws IOException {
	if (fontName != null) {
		stream.writeInt(39 + 2 * fontName.length());
		stream.writeInt(fontName.length());
		stream.writeChars(fontName);
	} else {
		// A null name is written with length 0.
		stream.writeInt(39);
		stream.writeInt(0);
	}
	stream.writeInt(fontId);
	stream.writeInt(fontSize);
	stream.writeInt(lineSpacing);
	stream.writeInt(marginTop);
	stream.writeInt(progressColor);
	stream.writeInt(foreground);
	stream.writeInt(background);
	stream.writeBoolean(justified);
	stream.writeBoolean(hyphenate);
	stream.writeBoolean(italic);
	stream.writeInt(highlight);
}
}
