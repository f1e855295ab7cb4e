package unnamed;

public class FileLink extends FileBrowserNode implements DirectoryNode {

    public FileLink(Item container, String name) {
        super(container, name);
        this.image = ImageCache.getImage("/resources/drive.png");
    }

    public String getUrl() {
        return new StringBuffer().append("file:///").append(getTitle()).toString();
    }

}
