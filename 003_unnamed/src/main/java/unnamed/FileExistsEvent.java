package unnamed;

/**
 * The file to be written exists already and was kept.
 */
public class FileExistsEvent extends Event {

    private String fileName;

    public FileExistsEvent(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
