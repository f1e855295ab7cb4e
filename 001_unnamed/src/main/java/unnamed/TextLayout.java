package unnamed;

import java.util.Vector;

/**
 * Class that stores a text layout: the laid-out runs, the marks
 * painted over them and the glyphs that are to be laid out. Not all
 * runs in the layout are visible.
 */
public final class TextLayout {

    /**
     * runs hold LayoutItem elements in layout order; marks hold Mark elements.
     */
    public final Vector runs;
    public final Vector selections;
    public final Vector annotations;
    public final Vector marks;
    public Vector glyphs;
    public byte data[];
    public int anchor;
    public boolean cached;
    public int zoom;
    public int lineHeight;
    private ImageOptions source;
    public boolean finished;
    public LayoutCallback owner;

    /**
     * Constructor.
     */
    public TextLayout(ImageDecoder decoder, int totalWidth,
					  int totalHeight) {
        runs = new Vector();
        glyphs = new Vector();
        selections = new Vector();
        annotations = new Vector();
        finished = false;
        source = null;
        marks = new Vector();
        // -1 means no anchor.
        anchor = -1;
        data = null;
        cached = false;

        source = decoder.defaultOptions();
    }

    /**
     * Clear this layout.
     */
    public final void clear() {
        runs.removeAllElements();
        selections.removeAllElements();
        annotations.removeAllElements();
        finished = false;
        // After clear, glyphs is null until setLayout or setSingleGlyph supplies a vector.
        glyphs = null;
        marks.removeAllElements();
        anchor = -1;
        data = null;
        owner = null;
        cached = false;
    }

    /**
     * Clear this layout and take new default options from the decoder.
     */
    public final void reset(ImageDecoder decoder, int width, int height) {
        clear();
        source = decoder.defaultOptions();
    }

    /**
     * Set the content of this layout to one single glyph.
     */
    public final void setSingleGlyph(ContentNode g, int anchor, final byte data[],
						 LayoutCallback owner) {
        clear();
        Vector v = new Vector(1);
        v.addElement(g);
        setLayout(v, anchor, data, owner);
    }

    /**
     * Fill the fields in the layout in order to layout the given
     * content.
     */
    public final void setLayout(Vector v, int anchor, final byte data[],
								LayoutCallback owner) {
        glyphs = v;
        this.anchor = anchor;
        this.data = data;
        this.owner = owner;
    }

    /**
     * Get the first offset in this layout.
     */
    public final int getFirstOffset() {
        // 0 when nothing has been laid out.
        return runs.size() > 0 ?
			((LayoutItem)runs.elementAt(0)).offset : 0;
    }

    /**
     * Set a flag to signal that the layout process was finished.
     */
    public final void markFinished() {
        finished = true;
    }

    /**
     * Clear the marks
     */
    public final synchronized void clearMarks() {
        marks.removeAllElements();
    }

    /**
     * Add a mark
     */
    public final synchronized void addMark(Mark m) {
        // Invalidates the cached rendering so the next paint redraws with the new mark.
        marks.addElement(m);
        // flush the cache
        cached = false;
    }

    /**
     * Paint this layout using a cached rendering.
     */
    public final synchronized void paint(GraphicsContext gc,
										 int width, int height, int background) {
        GraphicsContext gci = null;
        int size = runs.size();
        // The cached image is reused only when a target gc is given. With gc null, painting
        // proceeds and redraws into the source graphics.
        if(cached && gc != null) {
            // graphics stored, just use it
            return;
        }
		// Drawing goes to the source's own graphics when it has one, otherwise straight to gc.
		// Only the former sets cached.
		if(source != null) {
			gci = source.getGraphics();
		}
        if(gci == null) {
            gci = gc;
        }

        if(gci == null) {
            // can't paint anything, don't have a cached image and don't have an gc
            return;
        }

        // clear the cached image before drawing into it
        if(gci != gc) {
            // Only the offscreen image is cleared; direct drawing keeps what the caller already
            // painted.
            gci.setColor(background);
            gci.fillRect(0, 0, width, height);
        }

        // handle the search marks
        paintMarks(gci, marks, false);

        // draw the content
        paintRuns(0, size, gci);
        if(gci != gc) {
            cached = true;
        }
    }

    /**
     * Paint all elements between from and to. The gap between adjacent
     * underlined runs at the same height is underlined as well.
     */
    private void paintRuns(int from, int to, GraphicsContext gc) {
		LayoutItem.prepare();
        LayoutItem imRun;
        LayoutItem imRunPrev = null;

        for(int i = from; i < to; i++) {

            imRun = (LayoutItem)runs.elementAt(i);
            if(imRun.isVisible()) {

                Span span = imRun.span;
                // Each visible underlined run is linked to the previous visible one. A visible run
                // without underline breaks the chain, while invisible runs leave it as it is.
                if(span.source.isUnderlined()) {
                    if(imRunPrev != null &&
                            imRunPrev.y + imRunPrev.height ==
                            imRun.y + imRun.height) {
                        int sx = imRunPrev.x + imRunPrev.width;
                        // Gap in whole spaces plus one, e.g. previous end 40, run at 52 and space
                        // width 4 give 12 / 4 + 1 = 4.
                        int glues = (imRun.x - sx) / span.source.getSpaceWidth() +
							1;
                        // underline the gap by glueing spaces
                        SplitItem sI = new SplitItem(glues, span);
                        sI.x = sx;
                        sI.y = imRun.y;
                        sI.paint(gc);
                    }
                    imRunPrev = imRun;
                }
                else {
                    imRunPrev = null;
                }
            }
            // Every run is painted, visible or not.
            imRun.paint(gc);
        }
    }

    /**
     * Paint the marks on this layout.  This method just
     * searches for the first and the last runs and
     * calls paintMark(...). If repaintRuns is true, function
     * paintRuns is called for each interesting range found.
     */
    public final void paintMarks(GraphicsContext gcDevice,
								 Vector markSet,
								 boolean repaintRuns) {
        int size = runs.size();

        // do it in the reverse order to
        // keep the highlighted words on
        // top of the others
        for( int markIdx=markSet.size()-1; markIdx>=0; markIdx-- ) {

            Mark mark = (Mark)markSet.elementAt(markIdx);

            // search for first and last element
            int sel_s = mark.start;
            int sel_e = mark.end;
            int start = -1;
            int end = -1;
            int index = 0;

	        // start is the first run whose offset exceeds mark.start, and end is the first later
	        // run whose offset exceeds mark.end. E.g. offsets 0, 10, 20, 30 and a mark of 5 to 25
	        // give start 1, end 3. With no start nothing is painted; with no end the range runs to
	        // the last run.
	        while(index < size && start < 0) {
                if(((LayoutItem)runs.elementAt(index)).offset > sel_s) {
                    start = index;
                }
                index++;
            }
            while(index < size && end < 0) {
                if(((LayoutItem)runs.elementAt(index)).offset > sel_e) {
                    end = index;
                }
                index++;
            }

            if ( start < 0 ) {
                end = -1;
            } else
            if ( end < 0 ) {
                end = size - 1;
            }

            // paint the mark now
            paintMark(gcDevice, start, end, mark, repaintRuns);
        }
    }

	public final void paintMark(GraphicsContext gcDevice,
								int start,
								int end,
								Mark mark,
								boolean repaintRuns) {

        // check if start and end are valid
        if( start < 0 ||
			start >= runs.size() ||
			end < 0 ||
			end >= runs.size() ||
			end < start ) {
            return;
        }

        if(mark != null) {
            // A positive color fills the mark; otherwise drawOutlineRect outlines it in the
            // foreground color. Color 0 counts as no color.
            if( mark.color > 0 ) {
                gcDevice.setColor(mark.color);
            }
        }

        LayoutItem elem = (LayoutItem)runs.elementAt(start);
        LayoutItem prevElem;

        int xStart = elem.x;
        int yStart = elem.y;
        int yEnd = elem.y + elem.height;
        int ySave = 0;
        int leftX = xStart;

        for(int i = start + 1; i <= end; i++) {
            prevElem = elem;
            // The line is taken to end when the next run starts left of the last one, or at the
            // same x but below it.
            elem = (LayoutItem)runs.elementAt(i);

            // check here if we are still on the same line
            if( leftX > elem.x || ( leftX == elem.x && yEnd <= elem.y ) ) {

                // okay, switched to the next line
                int yFrom = yStart - ( this.lineHeight * this.zoom >> 4 );
                // Pads the band by lineHeight*zoom/16 above and /8 below, e.g. lineHeight 12 and
                // zoom 8 give 6 and 12.
                int yTo = yEnd + ( this.lineHeight * this.zoom >> 3 );
                // Clipping the top at 0 also pulls the bottom up by the same amount, e.g. -3 to 20
                // becomes 0 to 17.
                if ( yFrom < 0 ) {
                    yTo += yFrom;
                    yFrom = 0;
                }

                // avoid any overlapping
                if ( yFrom < ySave ) {
                    yFrom = ySave;
                }
                if ( yTo < yFrom ) {
                    yFrom = yTo;
                }

                // draw the one line rectangle
                if ( leftX + prevElem.width - xStart > 0 ) {
                    if( mark != null && mark.color > 0 ) {
                        gcDevice.fillRect(xStart, yFrom,
										  leftX + prevElem.width - xStart,
										  yTo - yFrom);
                    }
                    else {
                        gcDevice.drawOutlineRect(xStart, yFrom,
												 leftX + prevElem.width - xStart,
												 yTo - yFrom);
                    }
                }

                // Only a band of positive width moves the overlap limit.
                if ( leftX + prevElem.width - xStart > 0 ) {
                    ySave = yTo;
                }
                xStart = elem.x;
                yStart = elem.y;
                yEnd = yStart + elem.height;
            }

            leftX = elem.x;
            // The band grows to the highest top and lowest bottom of the runs on the line.
            yStart = elem.y > yStart ? yStart : elem.y;
            yEnd = elem.y + elem.height > yEnd ? elem.y + elem.height : yEnd;
        }

        // draw last rectangle
        int yFrom = yStart - ( this.lineHeight * this.zoom >> 4);
        int yTo = yEnd + ( this.lineHeight * this.zoom >> 3 );
        if ( yFrom < 0 ) {
            yTo += yFrom;
            yFrom = 0;
        }

        // avoid any overlapping
        if ( yFrom < ySave ) {
            yFrom = ySave;
        }
        if ( yTo < yFrom ) {
            yFrom = yTo;
        }

        // draw the one line rectangle
        if( mark != null && mark.color > 0 ) {
            // The last band is drawn without the positive-width check.
            gcDevice.fillRect(xStart, yFrom,
							  leftX + elem.width - xStart,
							  yTo - yFrom);
        }
        else {
            gcDevice.drawOutlineRect(xStart, yFrom,
									 leftX + elem.width - xStart,
									 yTo - yFrom);
        }

        // and now repaint the rest of the runs
        if ( repaintRuns ) {
            // The runs are repainted so the text shows over a filled mark; the bound is end + 1
            // because paintRuns excludes it.
            this.paintRuns(start, end + 1, gcDevice);
        }

    }

}
