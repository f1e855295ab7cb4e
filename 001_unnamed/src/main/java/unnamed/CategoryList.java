/*
 * Lists store categories in two modes. The first is a fixed menu of four rows; the second is a
 * list of genres fetched through WebServiceClient on a background thread. Choosing a menu row
 * either opens a SearchScreen for a named list or switches to genre mode. Choosing a genre opens a
 * SearchScreen filtered by that genre's id. Back leaves genre mode for the menu, and from the menu
 * it returns to the library.
 */
package unnamed;

import com.ralvavex.j2me.gui.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class CategoryList extends List implements CommandListener {

    private Command backCommand = new Command(Messages.get(1), Command.BACK, 1);
    private Command selectCommand = new Command(Messages.get(10), Command.ITEM, 1);
    private WebServiceClient categoryData = null;
    public MainMidlet owner;
    private GenreItem[] categories = null;
    /**
     * These mode values are only compared with currentMode for equality; their numbers carry no
     * other meaning here.
     */
    private int modeBest = 0;
    private int modeSub = 3;
    private int currentMode = modeBest;
    private Image folderIcon = Messages.loadImage("folder.png");

    public CategoryList(MainMidlet owner) {
        super(Messages.get(129), List.IMPLICIT);

        this.categoryData = new WebServiceClient(Downloader.getInstance());

        this.owner = owner;
        loadCategories();
        setCommandListener(this);
        attachCommands();
    }

    private void loadCategories() {
        // Every row is cleared before either mode fills the list, so switching modes never mixes
        // rows.
        deleteAll();

        if (this.currentMode == this.modeBest) {
            append(Messages.get(163), this.folderIcon);
            append(Messages.get(164), this.folderIcon);
            append(Messages.get(165), this.folderIcon);
            append(Messages.get(166), this.folderIcon);
        } else {
            // Back and select are removed while genres load, and the thread adds them again
            // through reloadCategories, so nothing can be chosen from a half-filled list.
            detachCommands();

            Thread loader;
            (loader = new Thread() {
                private final CategoryList list;

                {
                    this.list = CategoryList.this;
                }

                public final void run() {
                    // The mode is checked again on the thread, and rows are appended only if the
                    // list is still in genre mode.
                    if (CategoryList.getCurrentMode(this.list) == CategoryList.getSubMode(this.list)) {
                        CategoryList.setCategories(this.list, CategoryList.getCategoryData(this.list).getGenres());

                        // The first row is a fixed entry and not a genre, so row k holds genre k -
                        // 1.
                        this.list.append(Messages.get(167), null);
                        for (int i = 0; i < CategoryList.getCategories(this.list).length; i++) {
                            this.list.append(CategoryList.getCategories(this.list)[i].name, CategoryList.getFolderIcon(this.list));
                        }
                    }

                    // The commands are restored whether or not any rows were added.
                    CategoryList.reloadCategories(this.list);
                }
            }).start();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // From the menu, back returns to the library; from genre mode, it returns to the menu.
            if (this.currentMode == this.modeBest) {
                this.owner.showLibrary(false, null);
            } else {
                this.currentMode = this.modeBest;
                loadCategories();
            }
        } else if (command == this.selectCommand) {
            int item = getSelectedIndex();
            // Menu rows 0, 1 and 3 open a search with the list names Best, New and Free, and row 2
            // switches to genre mode.
            if (this.currentMode == this.modeBest) {
                if (item == 0) {
                    SearchScreen search = new SearchScreen(this.owner, this.categoryData, "Best", "", "");
                    this.owner.showScreen(search);
                } else if (item == 1) {
                    SearchScreen search = new SearchScreen(this.owner, this.categoryData, "New", "", "");
                    this.owner.showScreen(search);
                } else if (item == 2) {
                    this.currentMode = this.modeSub;
                    loadCategories();
                } else if (item == 3) {
                    SearchScreen search = new SearchScreen(this.owner, this.categoryData, "Free", "", "");
                    this.owner.showScreen(search);
                }
            } else if (this.currentMode == this.modeSub) {
                String category = "";
                // Row 0 searches with an empty category; row 3, for example, searches with
                // categories[2].id.
                if (item > 0) {
                    category = this.categories[item - 1].id;
                }
                SearchScreen search = new SearchScreen(this.owner, this.categoryData, "Best", category, "");
                this.owner.showScreen(search);
            }
        }
    }

    private void attachCommands() {
        addCommand(this.backCommand);
        // setSelectCommand makes the IMPLICIT list fire selectCommand when a row is chosen.
        setSelectCommand(this.selectCommand);
    }

    private void detachCommands() {
        removeCommand(this.backCommand);
        removeCommand(this.selectCommand);
    }

    /**
     * These static accessors serve the anonymous loader thread.
     */
    public static int getCurrentMode(CategoryList list) {
        return list.currentMode;
    }

    public static int getSubMode(CategoryList list) {
        return list.modeSub;
    }

    public static GenreItem[] getCategories(CategoryList list) {
        return list.categories;
    }

    public static void setCategories(CategoryList list, GenreItem[] theGenres) {
        list.categories = theGenres;
    }

    public static Image getFolderIcon(CategoryList list) {
        return list.folderIcon;
    }

    public static void reloadCategories(CategoryList list) {
        list.attachCommands();
    }

    public static WebServiceClient getCategoryData(CategoryList list) {
        return list.categoryData;
    }
}
