package app.splash;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place the server has forecasts for: its name, the longer name shown in the saved list, the
 * code its forecast is asked by and the code of its satellite map.
 */
public class Location {
    private final String name;
    private final String displayName;
    private final String code;
    private final String satelliteCode;

    public Location(String name, String displayName, String code, String satelliteCode) {
        this.name = name;
        this.displayName = displayName;
        this.code = code;
        this.satelliteCode = satelliteCode;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCode() {
        return code;
    }

    public String getSatelliteCode() {
        return satelliteCode;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(displayName);
        out.writeUTF(code);
        out.writeUTF(satelliteCode);
    }

    static Location read(DataInputStream in) throws IOException {
        return new Location(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
    }
}
