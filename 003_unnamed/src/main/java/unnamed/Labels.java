package unnamed;

/**
 * Fixed labels: title is the program's name (menu and form titles), rootTitle the name of the
 * top folder.
 */
public class Labels {

    public static String title = Strings.get("app.title");

    public static String rootTitle = Strings.get("root.title");
}
