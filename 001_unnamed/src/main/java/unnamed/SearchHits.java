package unnamed;

import java.util.Vector;

/**
 * The contents entries of an open book, walked as (list, entry) positions: list 1 holds the
 * headings in book order.
 */
public final class SearchHits {
    final PageView engine;
    private final Vector entries;

    public SearchHits(PageView engine, Vector entries) {
        this.engine = engine;
        this.entries = entries;
    }

    public final boolean isHit(int list, int entry) throws BookFormatException {
        return list == 1 && entry >= 0 && entry < entries.size();
    }

    public final boolean hasHitAfter(int list, int entry) {
        return list == 1 && entry + 1 < entries.size();
    }

    /** Moves the position to the next entry; false when there is none. */
    public final boolean nextHit(int[] position) throws BookFormatException {
        if (!hasHitAfter(position[0], position[1])) {
            return false;
        }
        position[1]++;
        return true;
    }

    /** Moves the position to the entry titled location (ignoring case unless matchCase). */
    public final void locate(String location, int[] position, boolean matchCase, boolean fromStart) throws BookFormatException {
        for (int i = fromStart ? 0 : position[1]; i < entries.size(); i++) {
            String title = (String) ((Object[]) entries.elementAt(i))[0];
            if (matchCase ? title.equals(location) : title.toLowerCase().equals(location.toLowerCase())) {
                position[0] = 1;
                position[1] = i;
                return;
            }
        }
        position[1] = entries.size();
    }

    public final String locationOf(int list, int entry) throws BookFormatException {
        return (String) ((Object[]) entries.elementAt(entry))[0];
    }

    final int offsetOf(int entry) {
        return ((Integer) ((Object[]) entries.elementAt(entry))[1]).intValue();
    }
}
