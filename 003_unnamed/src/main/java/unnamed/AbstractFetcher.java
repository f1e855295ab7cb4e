/*
 * Base for fetchers that load a feed from a source: it holds the source and the target feed, takes
 * two int values through the ProgressListener setters, and reports to listeners through the
 * inherited EventSource. matches uses those two values to decide whether a character closes a
 * section. matchesDate reuses endIndex as an age limit for a parsed date. Both methods treat -1 in
 * either field as "not set", so setStart and setEnd should be called before either method is used.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

public abstract class AbstractFetcher extends EventSource implements ProgressListener {

    // Logging
    private Logger logger = Logger.getLogger(AbstractFetcher.class);

    public FetchSource source;

    public Feed feed;

    public boolean done = false;

    public int startIndex;

    public int endIndex;

    private boolean flag = false;

    public AbstractFetcher(FetchSource source, Feed f) {
        super();
        this.source = source;
        this.feed = f;
    }

    public void cancel() throws CancelException, IOException {
        fireEvent(new ErrorItem(8));
    }

    public void setStart(int i) {
        this.startIndex = i;
    }

    public void setEnd(int c) {
        this.endIndex = c;
    }

    /**
     * With both values set, the first c equal to startIndex sets flag, and flag stays set for
     * later calls; from then on any call with endOfLn true returns true. For example, with start
     * 'a' and end 'z', matches('a', false) is false and a later matches('x', true) is true. With
     * only endIndex set, only a '\n' that arrives with endOfLn true matches.
     */
    public boolean matches(int c, boolean endOfLn) {
        // no delimiters specified
        if (startIndex == -1 && endIndex == -1) {
            return false;
        }
        if (startIndex != -1 && endIndex == -1) {
            // only the start char is specified
            return c == startIndex;
        }
        else if(startIndex != -1 && endIndex != -1) {
            // started
            if (c == startIndex) {
                flag = true;
            }
            if (flag && endOfLn) {
                return true;
            }
        } else if(startIndex == -1 && endIndex != -1){
            // line ended
            if(c == '\n') {
                if(endOfLn) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the string parses and DateParser.isOlderThan reports it older than
     * endIndex; an unparseable date or an endIndex of -1 gives false.
     */
    public boolean matchesDate(String date) {

        DateParser dp = new DateParser();
        Date d = dp.parse(date);        // try to parse date
        if (d != null) {
            if(endIndex == -1) {
                return false;
            }
            if (dp.isOlderThan(d, endIndex)) {
                return true;
            }
        }
        return false;
    }

}
