/*
 * Opens a book through BookView and turns its markup bytes into layout items: words, spaces and
 * breaks, plus paired placeholders for links, info text and images. LineBreaker then lays all
 * items out into one tall TextLayout, which paginate cuts into pages whose first run indexes sit
 * in pageStarts. The inner classes share that state: Pages maps pages to text offsets, Pager moves
 * the current page and calls showPage, Markers keeps bookmarks and notes in a record store, Cursor
 * walks the page's link refs, and Selector and Searcher work on the word runs. The inner parts
 * only make sense once open has run reflowAt; close saves the reading place in a session-wide
 * table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The reading engine of ReaderCanvas: opens a book (BookView), builds layout items from its
 * markup, lays the whole text out with LineBreaker into one tall TextLayout and cuts it into
 * pages. Its parts are reached as layout, pages, pager, markers, cursor, selector and searcher.
 */
public final class PageView {
    /**
     * Left and right margin in pixels of the layout bounds; images are bounded to the width minus
     * twice this.
     */
    private static final int MARGIN = 2;
    /** Reading places of the books opened in this session, by path. */
    private static final Hashtable places = new Hashtable();

    private final Archive storage;
    private final FontFaces fontFaces;
    private final ImageDecoder decoder;
    /**
     * Handed to BookView.open only by openBook; openEntry passes null instead, because it runs
     * where no password can be asked for.
     */
    private final PasswordPrompt drmHandler;

    /** The open book; an entry without a path when none is open. */
    public BookInfo book = new BookInfo(null);
    /**
     * Null while no book is open; text holds the raw markup bytes that build parses and that the
     * run offsets point into.
     */
    private BookView view;
    private byte[] text;
    /**
     * Layout items built from the text, and the contents: the links (title, target offset) of the
     * page the book's guide names as its table of contents.
     */
    private Vector items = new Vector();
    private Vector contents = new Vector();
    /**
     * Marks left by Selector.end; each one is added to every page that showPage builds, and the
     * list is emptied when a book opens.
     */
    private Vector highlights = new Vector();
    /**
     * Mark of the search hit last opened through openEntry; cleared when a book opens.
     */
    private Mark hitMark;

    public final Layout layout;
    public final Pages pages = new Pages();
    public final Pager pager = new Pager();
    public final Markers markers = new Markers();
    public final Cursor cursor = new Cursor();
    public final Selector selector = new Selector();
    public final Searcher searcher = new Searcher();

    public PageView(Archive storage, FontFaces fontFaces, ImageDecoder decoder, PasswordPrompt drmHandler) {
        this.storage = storage;
        this.fontFaces = fontFaces;
        this.decoder = decoder;
        this.drmHandler = drmHandler;
        // Created here rather than as a field initializer because Layout's own initializers read
        // the outer decoder, which is only assigned in this constructor body.
        layout = new Layout();
    }

    /**
     * Opens a book and lays it out. With resume the book opens where it was left in this session.
     * Runs off the event thread, since a protected book goes to the password prompt.
     */
    public final void openBook(BookInfo info, boolean resume) throws DrmException {
        // Passing the real password prompt lets BookView ask for a protected book's password.
        open(info, resume, drmHandler);
    }

    /**
     * Opens a library entry from a screen of the reader (on the event thread, where the password
     * cannot be asked for): a book, or a contents entry or search hit of the open book.
     */
    public final void openEntry(ContentEntry entry) throws DrmException {
        if (entry instanceof SearchHit) {
            SearchHit hit = (SearchHit) entry;
            if (hit.text.length() > 0) {
                // Marks use offsets one below the run offsets, as Selector.mark does; a hit at
                // offset 100 of length 3 marks 99 to 101.
                hitMark = new Mark(hit.offset - 1, hit.offset + hit.length - 2, layout.settings.highlight);
                pager.goToOffset(hit.offset);
            } else {
                // A hit without text, such as a contents entry, carries only a page, so the jump
                // goes by page number.
                pager.goToPage(hit.page);
            }
        } else {
            // close stores the current book's place first, and resume true lets a book opened
            // earlier in this session reopen where it was left.
            close();
            open((BookInfo) entry, true, null);
        }
    }

    private void open(BookInfo info, boolean resume, PasswordPrompt handler) throws DrmException {
        BookView opened = new BookView(storage, info.path, info.statusText, 0);
        opened.open(handler);
        // view and book change only after opened.open returns, so if it throws they keep what they
        // held before.
        view = opened;
        book = info;
        text = view.readText();
        // load filters the stored markers by book.path, so it must come after book is assigned.
        markers.load();
        pager.history.removeAllElements();
        highlights.removeAllElements();
        hitMark = null;
        Integer place = (Integer) places.get(info.path);
        // The place is only in the session table that close fills; a book never closed in this
        // session starts at offset 0.
        layout.reflowAt(resume && place != null ? place.intValue() : 0);
    }

    public final void close() {
        if (view != null) {
            // The position is read before the view is closed and is stored under the book's path
            // for a later resume.
            places.put(book.path, new Integer(pages.getPosition()));
            view.close();
            view = null;
        }
        book = new BookInfo(null);
        text = null;
        items.removeAllElements();
        layout.all.clear();
        layout.pageStarts.removeAllElements();
        // The page is cleared under its own lock, the one painting and showPage hold, so a paint
        // never sees a half-cleared page.
        synchronized (layout.page) {
            layout.page.clear();
        }
    }

    /** The contents, or null when the book has no table of contents. */
    public final ResultCursor getContents() {
        // Needs an open view for its header; an empty contents list yields null.
        return contents.isEmpty() ? null : new ResultCursor(book.path, view.header, new SearchHits(this, contents));
    }

    // ---- building the items from the markup ----

    private final Hashtable spans = new Hashtable();

    /** The span of the base font with the style bits given (bold, italic, underlined), large or not. */
    private Span span(int style, boolean underlined, boolean large) {
        DisplaySettings ds = layout.settings;
        // A large span always uses SIZE_LARGE; otherwise a negative fontId falls back to
        // SIZE_MEDIUM and any other fontId is used as the size.
        int size = large ? Font.SIZE_LARGE : ds.fontId < 0 ? Font.SIZE_MEDIUM : ds.fontId;
        // The key packs the style bits low, the underline bit at 0x100 and the size from bit 16;
        // bold, underlined and large gives 1 | 0x100 | 16 << 16 = 0x100101.
        Integer key = new Integer(style | (underlined ? 0x100 : 0) | size << 16);
        Span s = (Span) spans.get(key);
        if (s == null) {
            // The italic setting is added to every font but is not in the key, which is safe only
            // because build clears the cache before each layout.
            s = new Span(fontFaces.getFont(ds.fontName, style | (ds.italic ? Font.STYLE_ITALIC : 0), size, underlined), 0, 0);
            spans.put(key, s);
        }
        return s;
    }

    /**
     * Walks the text bytes once, tracking nesting counters for styles, collecting words into
     * SplitItems with the style in force when they were written, and turning tags into nodes,
     * placeholders and contents entries. It fills items and contents from scratch, so each reflow
     * rebuilds them.
     */
    private void build() {
        spans.clear();
        items = new Vector();
        contents = new Vector();
        // Counters rise on an opening tag and fall on its closing tag; a style applies while its
        // counter is above zero, so nested tags of the same kind stay balanced.
        int bold = 0, italic = 0, underline = 0, heading = 0;
        boolean skip = false;
        StringBuffer word = new StringBuffer();
        StringBuffer title = null;
        // toc is the contents page offset from the guide's reference tag; tocEnd stays the text
        // length until the first page break after toc.
        int toc = -1, tocEnd = text.length;
        int wordStart = 0;
        LinkRef link = null, info = null;
        int n = text.length;
        for (int i = 0; i < n; ) {
            int b = text[i] & 0xff;
            if (b == '<' || b <= ' ') {
                // The span is taken before this tag changes any counter, so the word it ends keeps
                // the style it was written in.
                Span s = span((bold > 0 || heading > 0 ? Font.STYLE_BOLD : 0) | (italic > 0 ? Font.STYLE_ITALIC : 0), underline > 0, heading > 0);
                if (word.length() > 0) {
                    items.addElement(new SplitItem(word.toString().toCharArray(), s, wordStart));
                    word.setLength(0);
                }
                if (b <= ' ') {
                    // Only one space node is added for a run of whitespace, none before the first
                    // item, none after another node such as a break, and none inside skipped
                    // sections.
                    if (!skip && !items.isEmpty() && !(items.lastElement() instanceof ContentNode)) {
                        items.addElement(new ContentNode(0, s, i));
                        if (title != null) {
                            title.append(' ');
                        }
                    }
                    i++;
                    continue;
                }
                int end = i;
                // A tag runs to the next '>' or, with none, to the end of the text.
                while (end < n && text[end] != '>') {
                    end++;
                }
                String tag = view.header.decode(text, i + 1, Math.max(0, end - i - 1));
                String name = tagName(tag);
                boolean closing = name.startsWith("/");
                if (closing) {
                    name = name.substring(1);
                }
                if (name.equals("head") || name.equals("style") || name.equals("script")) {
                    // Only character bytes and spaces are dropped while skip is set; tags inside
                    // are still read, which is how a guide reference inside head is seen.
                    skip = !closing;
                } else if (name.equals("p") || name.equals("div") || name.equals("li") || name.equals("tr")) {
                    // An opening p gives node type 3; its closing tag and the other block
                    // boundaries give type 1.
                    items.addElement(new ContentNode(name.equals("p") && !closing ? 3 : 1, s, i));
                } else if (name.equals("br")) {
                    items.addElement(new ContentNode(5, s, i));
                } else if (name.equals("mbp:pagebreak")) {
                    items.addElement(new ContentNode(4, s, i));
                    // tocEnd is set only once, at the first page break after the contents page
                    // starts.
                    tocEnd = toc >= 0 && i > toc && tocEnd == text.length ? i : tocEnd;
                } else if (name.equals("reference") && "toc".equals(attribute(tag, "type")) && attribute(tag, "filepos") != null) {
                    // parseInt throws NumberFormatException on a non-numeric filepos, which leaves
                    // build unfinished.
                    toc = Integer.parseInt(attribute(tag, "filepos").trim());
                } else if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
                    items.addElement(new ContentNode(1, s, i));
                    heading += closing ? -1 : 1;
                } else if (name.equals("b") || name.equals("strong")) {
                    bold += closing ? -1 : 1;
                } else if (name.equals("i") || name.equals("em")) {
                    italic += closing ? -1 : 1;
                } else if (name.equals("u")) {
                    underline += closing ? -1 : 1;
                } else if (name.equals("a") && closing && link != null) {
                    items.addElement(new LayoutPlaceholder(link, s, i));
                    link = null;
                    title = null;
                    underline--;
                } else if (name.equals("a")) {
                    String target = attribute(tag, "filepos");
                    String href = attribute(tag, "href");
                    if (target != null || href != null) {
                        link = new LinkRef(0);
                        if (target != null) {
                            // A filepos link is internal: its target offset goes into url, and its
                            // text is captured into title and recorded as a possible contents
                            // entry at this tag's offset.
                            link.url = String.valueOf(Integer.parseInt(target.trim()));
                            title = new StringBuffer();
                            contents.addElement(new Object[] {title, Integer.valueOf(link.url), new Integer(i)});
                        } else if (!link.parse(new CharSource(href))) {
                            // Only web links and book offsets are followed.
                            link.url = null;
                        }
                        // A link whose href cannot be parsed still gets its placeholder and
                        // underline, but with a null url.
                        items.addElement(new LayoutPlaceholder(link, s, i));
                        underline++;
                    }
                } else if ((name.equals("abbr") || name.equals("acronym")) && closing && info != null) {
                    items.addElement(new LayoutPlaceholder(info, s, i));
                    info = null;
                } else if (name.equals("abbr") || name.equals("acronym")) {
                    // An abbr or acronym becomes an info ref carrying its title attribute,
                    // bracketed like links by two placeholders.
                    info = new LinkRef(6);
                    info.title = attribute(tag, "title");
                    items.addElement(new LayoutPlaceholder(info, s, i));
                } else if (name.equals("img")) {
                    addImage(attribute(tag, "recindex"), s, i);
                }
                i = end + 1;
                continue;
            }
            if (skip) {
                i++;
                continue;
            }
            if (word.length() == 0) {
                // wordStart is the text offset of the word's first byte, used as the SplitItem's
                // offset.
                wordStart = i;
            }
            char c;
            if (b == '&') {
                int end = i + 1;
                // The entity name is looked for within nine bytes; "&lt;" yields '<' and moves i
                // past the ';'.
                while (end < n && end < i + 10 && text[end] != ';') {
                    end++;
                }
                c = entity(view.header.decode(text, i + 1, end - i - 1));
                // An unrecognised entity yields 0, so only the '&' is taken and i moves one byte,
                // letting the rest be read as plain text.
                i = c == 0 ? i + 1 : end + 1;
                if (c == 0) {
                    c = '&';
                }
            } else if (b >= 0xc0 && view.header.textEncoding == 65001) {
                // A UTF-8 lead byte gives the count of continuation bytes: 0xc0 to 0xdf one, 0xe0
                // to 0xef two, 0xf0 and up three; the bytes are decoded together and the first
                // char of the result is appended.
                int count = b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : 1;
                c = view.header.decode(text, i, Math.min(count + 1, n - i)).charAt(0);
                i += count + 1;
            } else {
                c = view.header.decode(text, i, 1).charAt(0);
                i++;
            }
            word.append(c);
            if (title != null) {
                title.append(c);
            }
        }
        if (word.length() > 0) {
            // The last word, with no closing whitespace or tag, is flushed in the base span.
            items.addElement(new SplitItem(word.toString().toCharArray(), span(0, false, false), wordStart));
        }
        // A final forced break ends the last line.
        items.addElement(new ContentNode(5, span(0, false, false), n));
        // Keeps only the links whose tag lies from toc up to tocEnd, the contents page; the
        // reverse loop keeps removals from shifting entries not yet visited. Without a toc
        // reference, toc stays -1 and tocEnd the text length, so every filepos link is kept. Kept
        // titles become trimmed Strings.
        for (int i = contents.size() - 1; i >= 0; i--) {
            Object[] entry = (Object[]) contents.elementAt(i);
            int at = ((Integer) entry[2]).intValue();
            if (at < toc || at >= tocEnd) {
                contents.removeElementAt(i);
            } else {
                entry[0] = entry[0].toString().trim();
            }
        }
    }

    /**
     * Adds nothing when the tag has no recindex or the image cannot be read or decoded.
     */
    private void addImage(String recIndex, Span s, int offset) {
        if (recIndex == null) {
            return;
        }
        byte[] data = view.getImage(Integer.parseInt(recIndex.trim()));
        DecodedImage image = data == null ? null
                : decoder.decodeBounded(data, new ImageSize(layout.width - 2 * MARGIN, layout.height - layout.settings.marginTop - 2));
        if (image != null) {
            // An image becomes a type 5 ref whose url is its record index, placed before and after
            // the image item so the cursor can reach it.
            LinkRef ref = new LinkRef(5);
            ref.url = recIndex.trim();
            items.addElement(new LayoutPlaceholder(ref, s, offset));
            items.addElement(new FlexItem(image, s, offset));
            items.addElement(new LayoutPlaceholder(ref, s, offset));
        }
    }

    /**
     * Takes the first token up to whitespace or '>', lowercased, dropping a trailing slash, so
     * "BR/" gives "br" and "/p" stays "/p".
     */
    private static String tagName(String tag) {
        int end = 0;
        while (end < tag.length() && tag.charAt(end) > ' ' && tag.charAt(end) != '>') {
            end++;
        }
        String name = tag.substring(0, end).toLowerCase();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    /** The value of an attribute of a tag (quoted or not), or null. */
    private static String attribute(String tag, String name) {
        // The name is found in the lowercased tag but the value is cut from the original, keeping
        // its case; a quoted value ends at the matching quote or the tag's end, an unquoted one at
        // whitespace or '/'.
        String lower = tag.toLowerCase();
        int at = lower.indexOf(name + "=");
        if (at < 0) {
            return null;
        }
        at += name.length() + 1;
        char quote = at < tag.length() ? tag.charAt(at) : ' ';
        if (quote == '"' || quote == '\'') {
            int end = tag.indexOf(quote, at + 1);
            return tag.substring(at + 1, end < 0 ? tag.length() : end);
        }
        int end = at;
        while (end < tag.length() && tag.charAt(end) > ' ' && tag.charAt(end) != '/') {
            end++;
        }
        return tag.substring(at, end);
    }

    /**
     * Handles hex and decimal references, so "#x41" and "#65" both give 'A', plus the six listed
     * names; 0 tells the caller the name was not recognised.
     */
    private static char entity(String name) {
        if (name.startsWith("#x")) {
            return (char) Integer.parseInt(name.substring(2), 16);
        } else if (name.startsWith("#")) {
            return (char) Integer.parseInt(name.substring(1));
        }
        String[] names = {"amp", "lt", "gt", "quot", "apos", "nbsp"};
        String chars = "&<>\"'\u00a0";
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return chars.charAt(i);
            }
        }
        return 0;
    }

    /** The words (SplitItems) among the runs from..to of the whole layout. */
    private Vector words(int from, int to) {
        // Collects by run index, so from and to are positions in layout.all.runs, such as page
        // starts.
        Vector v = new Vector();
        for (int i = from; i < to; i++) {
            if (layout.all.runs.elementAt(i) instanceof SplitItem) {
                v.addElement(layout.all.runs.elementAt(i));
            }
        }
        return v;
    }

    /** The laid-out book and the current page. */
    public final class Layout {
        /**
         * Uses the stored display settings when ParameterStore has them, else defaults.
         */
        final DisplaySettings settings = ParameterStore.getInstance().displaySettings != null
                ? ParameterStore.getInstance().displaySettings : new DisplaySettings();
        private final LineBreaker breaker = new LineBreaker();
        /**
         * all holds every run of the book, with y made page-relative by paginate; page holds only
         * the current page's runs, the same objects.
         */
        final TextLayout all = new TextLayout(decoder, 0, 0);
        final TextLayout page = new TextLayout(decoder, 0, 0);
        /** The first run of each page. */
        final Vector pageStarts = new Vector();
        /**
         * Zero-based index of the current page; Pages reports it as a one-based number.
         */
        int current = 0;
        int width;
        int height;

        public final DisplaySettings getSettings() {
            return settings;
        }

        /**
         * Only records the size; a reflow is needed for it to take effect.
         */
        public final void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final FontWrapper getCurrentFont() {
            return span(0, false, false).source;
        }

        /** Lays the book out again with the current settings and size, keeping the place. */
        public final void reflow() {
            if (text != null) {
                reflowAt(pages.getPosition());
            }
        }

        /**
         * The order matters: build makes the items, the breaker lays them into all, paginate cuts
         * pages, and only then can the position be turned into a page.
         */
        final void reflowAt(int position) {
            build();
            DisplaySettings ds = settings;
            // The breaker writes its runs and link refs straight into all's vectors.
            breaker.output = all;
            all.clear();
            breaker.items = all.runs;
            breaker.selections = all.selections;
            breaker.bounds.setBounds(MARGIN, ds.marginTop, width - MARGIN, height);
            breaker.bounds.setSpacing(ds.lineSpacing);
            breaker.setStyle(new LayoutStyle(span(0, false, false), ds.justified ? 4 : 1));
            // The whole book is one tall column, cut into pages below.
            breaker.positioner.allowOverflow();
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.elementAt(i);
                if (item.isPlaceholder()) {
                    LayoutPlaceholder ph = (LayoutPlaceholder) item;
                    // A placeholder whose ref has no start yet (negative) opens it; one whose ref
                    // already has a start closes it, so each pair of placeholders sharing a
                    // LinkRef brackets its runs.
                    if (ph.ref.start < 0) {
                        breaker.addBookmark(ph.ref, ph.offset);
                    } else {
                        breaker.removeBookmark(ph.ref.level);
                    }
                } else {
                    breaker.addItem(item);
                }
            }
            paginate();
            pager.goToOffset(position);
        }

        /**
         * A page starts at the line that no longer fits below the previous page's top, or after a
         * page break. Each run's y is then made relative to its page.
         */
        private void paginate() {
            // With page height 300 and marginTop 10, a run at y 290, height 20, on a line starting
            // at run 40 gives 290 + 20 > 0 + 300, so a page starts at run 40 with top 280, and
            // that line later moves to y 10 on its page.
            Vector runs = all.runs;
            pageStarts.removeAllElements();
            pageStarts.addElement(new Integer(0));
            Vector tops = new Vector();
            tops.addElement(new Integer(0));
            int top = 0, lineY = -1, lineStart = 0;
            boolean breakNext = false;
            for (int i = 0; i < runs.size(); i++) {
                LayoutItem item = (LayoutItem) runs.elementAt(i);
                if (item.y > lineY) {
                    lineY = item.y;
                    lineStart = i;
                    // After a page-break node, the next new line starts a page unless that run
                    // already starts one.
                    if (breakNext && i > ((Integer) pageStarts.lastElement()).intValue()) {
                        top = item.y - settings.marginTop;
                        pageStarts.addElement(new Integer(i));
                        tops.addElement(new Integer(top));
                    }
                    breakNext = false;
                }
                // Requiring lineStart past the last page start stops a line taller than the page
                // from adding a new page for each of its runs.
                if (item.y + item.height > top + height && lineStart > ((Integer) pageStarts.lastElement()).intValue()) {
                    top = lineY - settings.marginTop;
                    pageStarts.addElement(new Integer(lineStart));
                    tops.addElement(new Integer(top));
                }
                if (item instanceof ContentNode && ((ContentNode) item).type == 4) {
                    breakNext = true;
                }
            }
            for (int p = 0; p < pageStarts.size(); p++) {
                // Each page's runs are shifted up by that page's top, so every page is drawn from
                // its own y 0.
                int shift = ((Integer) tops.elementAt(p)).intValue();
                for (int i = pageStart(p); i < pageStart(p + 1); i++) {
                    ((LayoutItem) runs.elementAt(i)).y -= shift;
                }
            }
        }

        final int pageStart(int p) {
            // Any p past the last page gives the run count, so pageStart(p + 1) bounds the last
            // page's runs.
            return p < pageStarts.size() ? ((Integer) pageStarts.elementAt(p)).intValue() : all.runs.size();
        }

        /** Fills the page layout with the runs and marks of the current page. */
        final void showPage() {
            // The page may be painted meanwhile (TextLayout paints holding its own lock).
            synchronized (page) {
                // Rebuilt from all on each page change, with every highlight, the hit mark and any
                // live selection added as marks.
                page.clear();
                for (int i = pageStart(current); i < pageStart(current + 1); i++) {
                    page.runs.addElement(all.runs.elementAt(i));
                }
                for (int i = 0; i < highlights.size(); i++) {
                    page.addMark((Mark) highlights.elementAt(i));
                }
                if (hitMark != null) {
                    page.addMark(hitMark);
                }
                if (selector.active) {
                    page.addMark(selector.mark());
                }
                // Every time a page is shown, the link cursor starts with nothing selected.
                cursor.index = -1;
            }
        }

        /**
         * Ref start and end are run indexes in all, so they are made page-relative and clamped:
         * with the page starting at run 120, a ref from 118 to 125 and 50 runs, runs 0 to 5 are
         * marked.
         */
        public final void render(GraphicsContext gc) {
            gc.setColor(settings.background);
            gc.fillRect(0, 0, gc.graphics.getClipWidth(), gc.graphics.getClipHeight());
            page.paint(gc, width, height, settings.background);
            LinkRef ref = cursor.ref();
            if (ref != null) {
                int from = pageStart(current);
                int last = page.runs.size() - 1;
                page.paintMark(gc, Math.max(0, ref.start - from), Math.min(last, Math.max(ref.start, ref.end) - from), null, false);
            }
        }
    }

    /** Page numbers and the reading position. */
    public final class Pages {
        public final int getPageCount() {
            // At least 1, even before any layout.
            return Math.max(1, layout.pageStarts.size());
        }

        public final int getCurrentPage() {
            return layout.current + 1;
        }

        /** The text offset of the current page, against the text length. */
        public final int getPosition() {
            // The offset of the current page's first run, or 0 when there are no runs.
            return offsetOf(layout.current);
        }

        /** The number shown beside the progress bar: the current page. */
        public final int getProgress() {
            return getCurrentPage();
        }

        /** The page (from 1) holding a text offset. */
        public final int pageOf(int offset) {
            // Scans page starts in order; with pages starting at offsets 0, 500 and 1200, offset
            // 800 stops at index 1 and returns page 2.
            int p = 0;
            while (p + 1 < layout.pageStarts.size() && offsetOf(p + 1) <= offset) {
                p++;
            }
            return p + 1;
        }

        final int offsetOf(int p) {
            int run = layout.pageStart(p);
            return run < layout.all.runs.size() ? ((LayoutItem) layout.all.runs.elementAt(run)).offset : 0;
        }
    }

    /** Page turns, jumps and the history of link jumps. */
    public final class Pager {
        /**
         * Text offsets pushed by followLink before each jump, popped by goBack.
         */
        final Vector history = new Vector();

        public final void goToPage(int page) {
            // Takes a one-based page and clamps it: page 0 shows the first page, page 9 of 5 the
            // last.
            layout.current = Math.max(0, Math.min(page, pages.getPageCount()) - 1);
            layout.showPage();
        }

        public final void goToOffset(int offset) {
            goToPage(pages.pageOf(offset));
        }

        public final void goToStart() {
            goToPage(1);
        }

        public final void nextPage() {
            // current is zero-based, so current + 2 is the next page's number and current alone
            // the previous one's.
            goToPage(layout.current + 2);
        }

        public final void previousPage() {
            goToPage(layout.current);
        }

        public final boolean canGoBack() {
            return !history.isEmpty();
        }

        public final void goBack() {
            // Needs canGoBack to be true; on an empty history lastElement throws.
            Integer place = (Integer) history.lastElement();
            history.removeElementAt(history.size() - 1);
            goToOffset(place.intValue());
        }
    }

    /** Bookmarks and notes, kept per book in a record store. */
    public final class Markers {
        /**
         * One store holds the markers of all books; each record holds the book path, type, offset
         * and text, and load keeps only the open book's records.
         */
        private static final String STORE = "Markers";
        private final Vector all = new Vector();

        final void load() {
            all.removeAllElements();
            try {
                RecordStore rs = RecordStore.openRecordStore(STORE, true);
                RecordEnumeration e = rs.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    int id = e.nextRecordId();
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                    if (in.readUTF().equals(book.path)) {
                        Marker m = new Marker(in.readInt(), in.readInt(), in.readUTF());
                        m.recordId = id;
                        // Kept in the order they were added.
                        int at = all.size();
                        // Records are inserted in ascending record id order, whatever order the
                        // enumeration yields.
                        while (at > 0 && ((Marker) all.elementAt(at - 1)).recordId > id) {
                            at--;
                        }
                        all.insertElementAt(m, at);
                    }
                }
                rs.closeRecordStore();
            } catch (Exception ex) {
                // A store that cannot be read leaves the book without markers.
            }
        }

        /** The markers of the current page, never null. */
        public final Marker[] getCurrent() {
            int from = pages.getPosition();
            // A marker belongs to the page whose first offset it reaches and whose next page's
            // first offset it does not; on the last page there is no upper bound.
            int to = layout.current + 1 < layout.pageStarts.size() ? pages.offsetOf(layout.current + 1) : Integer.MAX_VALUE;
            Vector v = new Vector();
            for (int i = 0; i < all.size(); i++) {
                Marker m = (Marker) all.elementAt(i);
                if (m.offset >= from && m.offset < to) {
                    v.addElement(m);
                }
            }
            Marker[] result = new Marker[v.size()];
            v.copyInto(result);
            return result;
        }

        public final boolean addBookmark() {
            return add(new Marker(1, pages.getPosition(), ""));
        }

        public final boolean addNote(String note) {
            return add(new Marker(2, pages.getPosition(), note));
        }

        /** Stores a new marker, or the changes of one already stored. */
        public final boolean add(Marker m) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(book.path);
                out.writeInt(m.type);
                out.writeInt(m.offset);
                out.writeUTF(m.text);
                byte[] data = bytes.toByteArray();
                RecordStore rs = RecordStore.openRecordStore(STORE, true);
                // A positive record id means the marker is already stored, so its record is
                // overwritten; otherwise it is added and joins the list.
                if (m.recordId > 0) {
                    rs.setRecord(m.recordId, data, 0, data.length);
                } else {
                    m.recordId = rs.addRecord(data, 0, data.length);
                    all.addElement(m);
                }
                rs.closeRecordStore();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        public final boolean remove(Marker m) {
            try {
                RecordStore rs = RecordStore.openRecordStore(STORE, true);
                // If deleting the record throws, the marker stays in the list and false is
                // returned.
                rs.deleteRecord(m.recordId);
                rs.closeRecordStore();
                all.removeElement(m);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        /** The reading position new notes are placed at. */
        public final int getPosition() {
            return pages.getPosition();
        }
    }

    /**
     * Moves between the links, images and info items of the page. Types: -1 none, 0 internal
     * link, 1 web link, 5 image, 6 info.
     */
    public final class Cursor {
        int index = -1;

        private Vector refs() {
            // The refs whose start run lies on the current page, in the order the breaker recorded
            // them; index counts within this list.
            Vector v = new Vector();
            int from = layout.pageStart(layout.current);
            int to = layout.pageStart(layout.current + 1);
            for (int i = 0; i < layout.all.selections.size(); i++) {
                LinkRef r = (LinkRef) layout.all.selections.elementAt(i);
                if (r.start >= from && r.start < to) {
                    v.addElement(r);
                }
            }
            return v;
        }

        final LinkRef ref() {
            Vector v = refs();
            // index -1 means no ref selected, as does an index beyond the page's refs.
            return index >= 0 && index < v.size() ? (LinkRef) v.elementAt(index) : null;
        }

        public final int getType() {
            LinkRef r = ref();
            return r == null ? -1 : r.getKind();
        }

        public final boolean selectNext() {
            if (index + 1 < refs().size()) {
                index++;
                return true;
            }
            return false;
        }

        public final boolean selectPrevious() {
            if (index >= 0) {
                // Can step back to -1, deselecting every ref.
                index--;
                return true;
            }
            return false;
        }

        /** Goes to the target of an internal link, remembering the place for goBack. */
        public final void followLink() {
            LinkRef r = ref();
            // Only refs of index 0 with a url are followed; their url holds the target text offset
            // as a number.
            if (r != null && r.url != null && r.getIndex() == 0) {
                pager.history.addElement(new Integer(pages.getPosition()));
                pager.goToOffset(Integer.parseInt(r.url));
            }
        }

        public final String getUrl() {
            // Needs a selected ref; with none, ref() is null.
            return ref().url;
        }

        /** The image under the cursor at full size. */
        public final DecodedImage getImage() {
            // For an image ref the url holds the record index; the image is decoded bounded to
            // 1024 by 1024.
            byte[] data = view.getImage(Integer.parseInt(ref().url));
            return decoder.decodeBounded(data, new ImageSize(1024, 1024));
        }

        public final String getInfoText() {
            return ref().title;
        }
    }

    /**
     * Selects words of the page, from an anchor word to a moving end, to take a clip or to
     * highlight. Directions: 0 right, 1 down, 2 left, 3 up.
     */
    public final class Selector {
        boolean active = false;
        private int color;
        /**
         * The word runs of the page at begin; anchor and end are indexes into it, and begin puts
         * both on the first word.
         */
        private Vector words;
        private int anchor;
        private int end;

        public final void begin(int color) {
            this.color = color;
            words = words(layout.pageStart(layout.current), layout.pageStart(layout.current + 1));
            // A page without words leaves the selection off.
            active = !words.isEmpty();
            anchor = 0;
            end = 0;
            layout.showPage();
        }

        public final boolean isActive() {
            return active;
        }

        public final void move(int dir) {
            extend(dir);
        }

        public final void extend(int dir) {
            if (!active) {
                return;
            }
            // Left and right step one word; up and down first skip the words on the same line as
            // the end word.
            SplitItem at = (SplitItem) words.elementAt(end);
            if (dir == 0 || dir == 2) {
                end += dir == 0 ? 1 : -1;
            } else {
                // The nearest word on the next line down or up.
                int step = dir == 1 ? 1 : -1;
                int i = end + step;
                while (i >= 0 && i < words.size() && ((SplitItem) words.elementAt(i)).y == at.y) {
                    i += step;
                }
                // On the line reached, going down stops at the first word at or right of the old
                // x, going up at the first word at or left of it, or at that line's end.
                int lineY = i >= 0 && i < words.size() ? ((SplitItem) words.elementAt(i)).y : at.y;
                while (i + step >= 0 && i + step < words.size() && ((SplitItem) words.elementAt(i + step)).y == lineY
                        && ((SplitItem) words.elementAt(i)).x * step < at.x * step) {
                    i += step;
                }
                end = i;
            }
            // Stepping past either end stays on the first or last word.
            end = Math.max(0, Math.min(words.size() - 1, end));
            layout.showPage();
        }

        final Mark mark() {
            // Covers from the earlier to the later word's offset, both one below the run offsets
            // as with hit marks.
            LayoutItem a = (LayoutItem) words.elementAt(Math.min(anchor, end));
            LayoutItem b = (LayoutItem) words.elementAt(Math.max(anchor, end));
            return new Mark(a.offset - 1, b.offset - 1, color);
        }

        /** Ends the selection; a highlight (a color of 0 or more) stays on the text. */
        public final void end(int color) {
            // A negative color ends the selection without leaving a highlight.
            if (active && color >= 0) {
                Mark m = mark();
                m.color = color;
                highlights.addElement(m);
            }
            cancel();
        }

        public final void cancel() {
            active = false;
            layout.showPage();
        }

        /**
         * Saves the selected text as a clip book beside the open book and adds it to the store.
         * Returns null when nothing is selected.
         */
        public final ContentEntry[] extract(BookStore store, String name) throws ClipboardException {
            if (!active) {
                return null;
            }
            StringBuffer clip = new StringBuffer();
            // The selected words are joined by single spaces and wrapped in a minimal html body to
            // build a one-paragraph book.
            for (int i = Math.min(anchor, end); i <= Math.max(anchor, end); i++) {
                SplitItem w = (SplitItem) words.elementAt(i);
                clip.append(escape(new String(w.chars, 0, w.source.end))).append(' ');
            }
            // Saved in the book's directory as "clip" plus the last six digits of the current
            // millis, so 1234567890123 gives "clip890123.prc".
            String path = book.path.substring(0, book.path.lastIndexOf('/') + 1) + "clip" + System.currentTimeMillis() % 1000000 + ".prc";
            try {
                MobiBookBuilder builder = new MobiBookBuilder(storage);
                builder.appendText("<html><body><p>" + clip.toString().trim() + "</p></body></html>");
                builder.build(path, name != null ? name : book.statusText + " clip");
                BookInfo info = new BookInfo(path, storage);
                store.addBook(info);
                return new ContentEntry[] {info};
            } catch (Exception e) {
                // Any failure while building or adding is reported as a ClipboardException with
                // its text.
                throw new ClipboardException(e.toString());
            }
        }
    }

    private static String escape(String s) {
        // Replaces '<', '>' and '&' so the clip's markup reads them as text, not as tags or
        // entities.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
        }
        return sb.toString();
    }

    /** Finds text in the book and lists the hits on a Navigator. */
    public final class Searcher {
        /**
         * flags: the operation in the low bits (1 from the current page on, any other the whole
         * book), 8 whole words only, 0x10 match case.
         */
        public final void search(Navigator results, String what, int flags) {
            // The whole book's words are joined by single spaces into plain, with starts holding
            // where each word begins in it, so a phrase can match across words.
            boolean wholeWord = (flags & 8) != 0;
            boolean matchCase = (flags & 0x10) != 0;
            Vector w = words(0, layout.all.runs.size());
            StringBuffer plain = new StringBuffer();
            int[] starts = new int[w.size()];
            for (int i = 0; i < w.size(); i++) {
                SplitItem item = (SplitItem) w.elementAt(i);
                starts[i] = plain.length();
                plain.append(item.chars, 0, item.source.end).append(' ');
            }
            String hay = matchCase ? plain.toString() : plain.toString().toLowerCase();
            String needle = matchCase ? what : what.toLowerCase();
            // Operation 1 searches from the current page's offset; hits before it are skipped.
            int from = (flags & 7) == 1 ? pages.getPosition() : 0;
            int word = 0;
            // Searching again from at + 1 also finds overlapping hits; an empty needle skips the
            // loop.
            for (int at = hay.indexOf(needle); needle.length() > 0 && at >= 0; at = hay.indexOf(needle, at + 1)) {
                if (wholeWord && (isWordChar(hay, at - 1) || isWordChar(hay, at + needle.length()))) {
                    continue;
                }
                // Hits come in rising order, so the word index only moves forward.
                while (word + 1 < starts.length && starts[word + 1] <= at) {
                    word++;
                }
                SplitItem item = (SplitItem) w.elementAt(word);
                // The word's text offset plus the hit's distance into its word: a word at offset
                // 500 starting at index 40 of plain, with a hit at 43, gives 503.
                int offset = item.offset + at - starts[word];
                if (offset >= from) {
                    // Up to 10 chars on each side, cut from the original-case text.
                    String around = plain.toString().substring(Math.max(0, at - 10), Math.min(hay.length(), at + needle.length() + 10));
                    results.addHit(new SearchHit(book.path, book.statusText, around, pages.pageOf(offset), offset, needle.length(), what));
                }
            }
        }

        private boolean isWordChar(String s, int i) {
            // Positions outside the string count as boundaries, so a hit at the very start or end
            // passes the whole-word test.
            if (i < 0 || i >= s.length()) {
                return false;
            }
            char c = s.charAt(i);
            return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c);
        }
    }
}
