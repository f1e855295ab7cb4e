package unnamed;

/**
 * Progress of a transfer of total bytes. advance adds bytes done and says whether the percentage
 * moved on by at least one step (5%), i.e. whether the event is worth firing again.
 */
public class ProgressEvent extends Event {

    private long total;

    private long done = 0;

    private int reported = 0;

    public ProgressEvent(long total) {
        this.total = total;
    }

    public boolean advance(int bytes) {
        done += bytes;
        int percent = getPercent();
        if (percent >= reported + 5) {
            reported = percent;
            return true;
        }
        return false;
    }

    public long getTotal() {
        return total;
    }

    public long getDone() {
        return done;
    }

    public int getPercent() {
        return total > 0 ? (int) (done * 100 / total) : 0;
    }
}
