/*
 * Keeps one shared ParameterStore that reads and writes three records in a PdbWriter file: display
 * settings, feed settings, and the Parameters passed to load. load must run before save, because
 * load creates the settings objects and opens the file.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ParameterStore {

    public DisplaySettings displaySettings = null;
    public FeedSettings feedSettings = null;
    private Parameters parameterUnits = null;
    private PdbWriter parameterFile = null;
    private static ParameterStore instance = null;

    public static ParameterStore getInstance() {
        if (instance == null) {
            instance = new ParameterStore();
        }
        return instance;
    }

    /**
     * New settings objects are created first, so the fields hold fresh instances even when reading
     * fails. The result is false if any record is missing or cannot be read.
     */
    public final boolean load(Archive file, String filename, Parameters parents) {
        boolean valid;
        valid = true;

        this.displaySettings = new DisplaySettings();
        this.feedSettings = new FeedSettings();

        this.parameterUnits = parents;
        this.parameterFile = new PdbWriter(file, filename, "PARAMETER_PAR", "MPAR", null);

        // Records are read only when all three exist, and each is read on its own, so one bad
        // record does not stop the others.
        if (this.parameterFile.recordCount() > 2) {
            try {
                this.displaySettings.read(new DataInputStream(new ByteArrayInputStream(parameterFile.readRecord(0))));
            } catch (Exception e) {
                valid = false;
            }

            try {
                this.feedSettings.read(new DataInputStream(new ByteArrayInputStream(parameterFile.readRecord(1))));
            } catch (Exception e) {
                valid = false;
            }

            try {
                this.parameterUnits.read(new DataInputStream(new ByteArrayInputStream(parameterFile.readRecord(2))));
            } catch (Exception e) {
                valid = false;
            }
        } else {
            valid = false;
        }

        return valid;
    }

    public final void save() throws IOException {
        ByteArrayOutputStream booksStream = new ByteArrayOutputStream();
        this.displaySettings.write(new DataOutputStream(booksStream));
        // Each record overwrites its index when that index exists and is appended otherwise.
        // Writing in the order 0, 1, 2 makes each appended record land at its own index.
        if (this.parameterFile.recordCount() > 0) {
            this.parameterFile.writeRecordAt(booksStream.toByteArray(), 0);
        } else {
            this.parameterFile.appendRecord(booksStream.toByteArray());
        }

        ByteArrayOutputStream progressStream = new ByteArrayOutputStream();
        this.feedSettings.write(new DataOutputStream(progressStream));
        if (this.parameterFile.recordCount() > 1) {
            this.parameterFile.writeRecordAt(progressStream.toByteArray(), 1);
        } else {
            this.parameterFile.appendRecord(progressStream.toByteArray());
        }

        ByteArrayOutputStream libStream = new ByteArrayOutputStream();
        this.parameterUnits.write(new DataOutputStream(libStream));
        if (this.parameterFile.recordCount() > 2) {
            this.parameterFile.writeRecordAt(libStream.toByteArray(), 2);
        } else {
            this.parameterFile.appendRecord(libStream.toByteArray());
        }

        // The file is finished only after all three records are in place.
        this.parameterFile.finish();
    }
}
