package unnamed;

/**
 * Runs the library's feed actions for the form: the add and remove questions, whose answers come
 * back to the form's onDialogResult, and the feed updates, which run in a background thread and
 * rebuild the list when done.
 */
public final class LibraryController {
    private final LibraryForm form;

    public LibraryController(LibraryForm form) {
        this.form = form;
    }

    /**
     * Asks whether to add the selected entry; the form adds it on infoCode.
     */
    public final void addItem() {
        ask(form.infoCode, Messages.get(128), form.currentItem());
    }

    /**
     * Asks whether to delete the selected feed; the form calls deleteEntry on removeCode.
     */
    public final void removeItem() {
        ListItem item = form.currentItem();
        if (item instanceof FeedListItem) {
            ask(form.removeCode, Messages.get(131), item);
        }
    }

    private void ask(int code, String title, ListItem target) {
        InputDialog dialog = new InputDialog(form.main, code, title, InputDialog.TEXT, form);
        dialog.target = target;
        dialog.show();
    }

    /**
     * Unsubscribes the feed of the row: its database and its book go.
     */
    public final void deleteEntry(FeedListItem row) {
        row.holder.library.removeFeed(row.holder);
        form.rebuild();
    }

    /**
     * Fetches every feed again and builds its book.
     */
    public final void updateAll() {
        ListItem[] rows = new ListItem[form.size() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (ListItem) form.get(i);
        }
        update(rows);
    }

    /**
     * Fetches the selected feed again and builds its book; a book row is left as it is.
     */
    public final void refresh() {
        update(new ListItem[] {form.currentItem()});
    }

    private void update(final ListItem[] rows) {
        new Thread() {
            public void run() {
                boolean feeds = false;
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i] instanceof FeedListItem) {
                        ((FeedListItem) rows[i]).holder.update();
                        feeds = true;
                    }
                }
                if (feeds) {
                    form.rebuild();
                }
            }
        }.start();
    }
}
