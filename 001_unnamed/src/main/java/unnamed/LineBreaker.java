/*
 * Breaks a sequence of layout items into lines inside a rectangle set through Bounds, writing
 * placed items, link spans and per-line end indices into a TextLayout. layoutInto binds the
 * target's vectors, resets state with setStyle and feeds each source item to addItem. Content
 * items advance usedWidth and call finishLine once the right edge is passed, while leaf
 * ContentNodes act by type as break points, vertical gaps, forced breaks or line-start markers.
 * The current line is the item range from safeIndex to itemEnd; finishLine positions it, advances
 * yPos and returns false once a line no longer fits vertically and overflow is off.
 */
package unnamed;

import java.util.Vector;

public final class LineBreaker
{
  private LayoutStyle style;
  /**
   * Height of the base font, taken in setStyle; finishLine uses it with spacingFactor to size the
   * gap between lines.
   */
  private int baseWidth;
  /**
   * Height, ascent and descent of the current line, rebuilt from its items by accumulateSizes; the
   * height is kept at least ascent plus descent.
   */
  private int lineHeight;
  private int topHeight;
  private int bottomHeight;
  /**
   * Vertical-align code of the item that last made the line taller than ascent plus descent;
   * resizeItems uses it to place the extra space.
   */
  private int breakType;
  /**
   * Horizontal pen position in the same coordinates as maxWidth, so it starts at leftMargin rather
   * than zero.
   */
  private int usedWidth = 0;
  private int yPos = 0;
  /**
   * Set when line metrics change after items were measured, so that finishLine runs resizeItems.
   */
  private boolean dirty = false;
  /**
   * Index in items of the first item of the current line; items before it belong to finished
   * lines.
   */
  private int safeIndex = 0;
  /**
   * Break points counted on the current line; justifyItems spreads spare width over glueCount
   * minus one gaps.
   */
  private int glueCount = 0;
  /**
   * Exclusive end of the items committed to the current line; finishLine carries items at or past
   * it into the next line.
   */
  private int itemEnd = 0;
  private boolean hasAnchor = false;
  private int leftMargin;
  private int topMargin;
  /**
   * Right and bottom edges in absolute coordinates: usable width is maxWidth minus leftMargin and
   * usable height is maxHeight minus topMargin.
   */
  private int maxWidth;
  private int maxHeight;
  /**
   * When set, lines past maxHeight are accepted instead of making layout fail.
   */
  private boolean overflowAllowed = false;
  private int spacingFactor;
  /**
   * True once a content item has been added since the last setStyle; leaf types 4 and 5 only break
   * lines after this.
   */
  private boolean sawItem = false;
  /**
   * Aliases of the output's runs and selections, bound in layoutInto; safeIndex, itemEnd and
   * LinkRef start and end are all indices into items.
   */
  public Vector items;
  public Vector selections;
  public TextLayout output;

  public final boolean layout(TextLayout source, TextLayout target)
  {
    return layoutInto(style, source, target);
  }

  /**
   * Also resets the per-line state and puts the cursors back at leftMargin and topMargin, so
   * margins set through Bounds before this call decide where layout starts.
   */
  public final void setStyle(LayoutStyle style)
  {
    this.style = style;
    baseWidth = this.style.getBaseFont().height();
    usedWidth = leftMargin;
    yPos = topMargin;

    dirty = false;
    safeIndex = 0;
    glueCount = 0;
    itemEnd = 0;
    sawItem = false;
    overflowAllowed = false;
  }

  /**
   * The target is cleared before its vectors are bound, so each layout starts empty; the result
   * turns false as soon as one item fails to fit, and later source items are not added.
   */
  public final boolean layoutInto(LayoutStyle style, TextLayout source, TextLayout target)
  {
    Vector glyphs = source.glyphs;
    output = target;
    output.clear();
    items = output.runs;
    selections = output.selections;

    setStyle(style);
    boolean success = addItems(glyphs);

    return success;
  }

  public LineBreaker()
  {
    hasAnchor = false;
  }

  /**
   * The style goes in first so that a change of alignment can end the current line before the item
   * is placed.
   */
  public final boolean addItemWithStyle(LayoutItem item, LayoutStyle style)
  {
    setStyleItem(style);
    return addItem(item);
  }

  /**
   * Leaf items are ContentNode controls and the others are content with width and height; the
   * result is false once the layout runs out of vertical space.
   */
  public final boolean addItem(final LayoutItem item)
  {
    boolean success = true;
    if (item.isLeaf())
    {
      // A type-0 break is dropped when nothing follows the line start, or only a placeholder right
      // after it; every other leaf type is added.
      if (((safeIndex != items.size()) && ((items.size() <= 0) || (safeIndex != items.size() - 1) || (!((LayoutItem)items.elementAt(items.size() - 1)).isPlaceholder()))) || (((ContentNode)item).type != 0))
      {
        items.addElement(item);
        swapLastItems();
        ContentNode node = (ContentNode)item;
        switch (node.type)
        {
        case 0:
          success = addLineBreak(true);
          break;
        case 2:
        case 3:
        case 1:
          // Types 1 to 3 are vertical gaps: the node's height is resolved into pixels and added to
          // yPos, then rewindToBreak merges it with breaks just before it.
          resolveGlueWidth(node);
          yPos += node.height;
          success = rewindToBreak(node.type);
          break;
        case 4:
          if (sawItem) {
            success = handleForcedBreak();
          } else {
            // Before any content, types 4 and 5 only move the line start past themselves.
            safeIndex = items.size();
          }
          break;
        case 5:
          if (sawItem) {
            success = forceLineBreak();
          } else {
            safeIndex = items.size();
          }
          break;
        case 6:
          safeIndex = items.size();
          break;
        }
      }
    }
    else
    {
      sawItem = true;
      items.addElement(item);

      int newWidth = item.width;
      // For an item wider than the usable width, a SplitItem is rebuilt with the usable width as
      // limit while it is still too wide and its source end exceeds 1, finishing a line for each
      // oversize head; any other item is removed and adds no width.
      if (newWidth > maxWidth - leftMargin)
      {
        if ((item instanceof SplitItem))
        {
          SplitItem si = (SplitItem)item;
          while ((si.width > maxWidth - leftMargin) && (si.source.end > 1))
          {
            SplitItem head = si;
            si = new SplitItem(head, maxWidth - leftMargin);
            if (head.width > maxWidth - leftMargin)
            {
              newWidth = 0;
              success = finishLine(true);
            }
            items.addElement(si);
          }
        }
        else
        {
          items.setSize(items.size() - 1);
          newWidth = 0;
        }
      }
      usedWidth += newWidth;
      if (usedWidth > maxWidth)
      {
        // Passing the right edge finishes lines until the carried tail fits or a line fails to fit
        // vertically.
        while ((usedWidth > maxWidth) && (success)) {
          success = finishLine(false);
        }
      }
      else if ((item.height > maxHeight - yPos) && (!overflowAllowed)) {
        // A too-tall item fails unless no line has been finished yet, or the line starts at index
        // 2 after a ContentNode; in those cases layout restarts at topMargin.
        if ((safeIndex >= 1) && ((safeIndex != 2) || !(items.elementAt(safeIndex - 1) instanceof ContentNode))) {
          success = false;
        } else {
          yPos = topMargin;
        }
      }
    }
    return success;
  }

  /**
   * Used when a line is taller than the whole area: measures the line's non-flex content, then
   * shares the area height between ascent and descent for FlexItems. When both previous metrics
   * exceed the measured ones, spare = area - ascent - descent is split in their ratio: area 100,
   * measured 10 and 10, previous 30 and 10 gives spare 80, flexTop 60, flexBottom 20. Each side is
   * then raised to its measured value at the other's expense.
   */
  private void distributeFlexWidths()
  {
    int nh = 0;
    LayoutItem item;
    int nt = 0;
    int nb = 0;

    for (int i = safeIndex; i < itemEnd; i++) {
      item = (LayoutItem)items.elementAt(i);

      if (!item.isLeaf()) {
        if (!(item instanceof FlexItem))
        {
          if (item.height > nh) {
            nh = item.height;
          }
          if (item.ascent > nt) {
            nt = item.ascent;
          }
          if (item.descent > nb) {
            nb = item.descent;
          }
          if (nh < nt + nb)
          {
            nh = nt + nb;
          }
        }
      }
    }
    int flexTop = nt;
    int flexBottom = nb;
    int afterFlex = maxHeight - topMargin;
    if ((topHeight > nt) && (bottomHeight > nb)) {
      int spare = afterFlex - nt - nb;
      flexTop = (spare * topHeight / (topHeight + bottomHeight));
      flexBottom = (spare * bottomHeight / (topHeight + bottomHeight));
      if (flexTop < nt) {
        flexBottom -= (nt - flexTop);
        flexTop = nt;
      }
      if (flexBottom < nb) {
        flexTop -= (nb - flexBottom);
        flexBottom = nb;
      }
    } else if (topHeight > nt) {
      flexTop = afterFlex - nb;
    } else if (bottomHeight > nb) {
      flexBottom = afterFlex - nt;
    }
    lineHeight = nh;
    topHeight = nt;
    bottomHeight = nb;

    for (int i = safeIndex; i < itemEnd; i++) {
      item = (LayoutItem)items.elementAt(i);
      if ((item instanceof FlexItem)) {
        ((FlexItem)item).stretch(flexTop, flexBottom, afterFlex);
        accumulateSizes(item);
      }
    }
    // Makes finishLine run resizeItems so every item gets the stretched metrics.
    dirty = true;
  }

  private void accumulateSizes(LayoutItem si)
  {
    if (!si.isLeaf()) {
      int prevHeight = lineHeight;
      // Differences only mark the line dirty once all three metrics are non-zero, so the first
      // item measured on a line never does.
      if (((lineHeight != si.height) || (topHeight != si.ascent) || (bottomHeight != si.descent)) && (bottomHeight != 0) && (lineHeight != 0) && (topHeight != 0)) {
        dirty = true;
      }
      if (si.height > lineHeight) {
        lineHeight = si.height;
      }
      if (si.ascent > topHeight) {
        topHeight = si.ascent;
      }
      if (si.descent > bottomHeight) {
        bottomHeight = si.descent;
      }
      if (lineHeight < topHeight + bottomHeight)
      {
        lineHeight = (topHeight + bottomHeight);
      }
      // The align code is recorded only when this item made the line taller and left room beyond
      // ascent plus descent.
      if ((lineHeight > topHeight + bottomHeight) && (lineHeight > prevHeight))
        breakType = si.verticalAlign();
    }
  }

  /**
   * Places the line's items left to right from leftMargin plus an alignment offset, rebuilding the
   * metrics as it goes. Alignment 2 shifts by all the spare width and 3 by half: maxWidth 200 and
   * usedWidth 150 put the first item at leftMargin + 25 for 3.
   */
  private void alignItems() {
    int delta = 0;
    LayoutItem si;
    int d;
    int start = leftMargin;

    if ((safeIndex - 1 >= 0) && (((LayoutItem)items.elementAt(safeIndex - 1)).isLeaf()) && (((ContentNode)items.elementAt(safeIndex - 1)).type == 3))
    {
      if ((style.alignment == 1) || (style.alignment == 4))
        start += 15;
      else
        usedWidth -= 15;
    }
    if (style.alignment == 2)
    {
      delta = maxWidth - usedWidth;
    }
    else if (style.alignment == 3)
    {
      delta = (maxWidth - usedWidth) / 2;
    }
    d = start + delta;

    lineHeight = (topHeight = bottomHeight = 0);
    for (int i = safeIndex; i < itemEnd; i++)
    {
      si = (LayoutItem)items.elementAt(i);

      si.x = d;
      si.y = (yPos);

      d += si.width;
      accumulateSizes(si);
    }
  }

  /**
   * Spreads the spare width over break points in 8-bit fixed point: spare 30 with glueCount 4
   * gives adjustment 30*256/3 = 2560, so an item after two break nodes moves right by 2*2560>>8 =
   * 20. A trailing leaf is parked at maxWidth, and the last group up to and including the nearest
   * leaf is set flush against the right edge first.
   */
  private void justifyItems()
  {
    int nJustifies = 0;
    LayoutItem si;

    int last = maxWidth;
    int adjustment;
    if (glueCount > 1) {
      adjustment = (maxWidth - usedWidth) << 8;
      adjustment /= (glueCount - 1);
    } else {
      adjustment = 0;
    }

    lineHeight = (topHeight = bottomHeight = 0);
    int lastItem = itemEnd - 1;
    if ((lastItem >= safeIndex) && 
      (((LayoutItem)items.elementAt(lastItem)).isLeaf())) {
      si = (LayoutItem)items.elementAt(lastItem);
      si.x = (last);
      si.y = (yPos);
      lastItem--;
    }

    int splitIndex;
    for (splitIndex = lastItem; (splitIndex >= safeIndex) && (nJustifies == 0); splitIndex--) {
      si = (LayoutItem)items.elementAt(splitIndex);
      if (si.isLeaf()) nJustifies = 1;
      last -= si.width;
      si.x = (last);
      si.y = (yPos);
      accumulateSizes(si);
    }

    // When no leaf was found, or it sits at the line start, the whole line is set flush left with
    // no stretch and the last loop does nothing.
    if (safeIndex > splitIndex) {
      int start = leftMargin;
      for (int i = safeIndex; i <= lastItem; i++) {
        si = (LayoutItem)items.elementAt(i);
        si.x = (start);
        si.y = (yPos);
        start += si.width;
      }
      splitIndex = safeIndex - 1;
    }

    int start = leftMargin;
    if ((safeIndex - 1 >= 0) && 
      (((LayoutItem)items.elementAt(safeIndex - 1)).isLeaf()) && 
      (((ContentNode)items.elementAt(safeIndex - 1)).type == 3)) {
      start += 15;
    }

    int n = 0;
    for (int i = safeIndex; i <= splitIndex; i++) {
      si = (LayoutItem)items.elementAt(i);
      if (si.isLeaf()) n++;

      si.x = (start + ((n * adjustment) >> 8));
      si.y = (yPos);
      start += si.width;
      accumulateSizes(si);
    }
  }

  /**
   * Splits extra line height between ascent and descent by breakType, then pushes the final
   * metrics to each item of the line. Code 28 gives the extra to the ascent, 23 and 29 to the
   * descent, and anything else halves the height: a line of 20 with ascent 8 and descent 4 becomes
   * 10 and 10.
   */
  private void resizeItems()
  {
    if (lineHeight > topHeight + bottomHeight) {
      switch (breakType) {
      case 28:
        topHeight = (lineHeight - bottomHeight);
        break;
      case 23:
      case 29:
        bottomHeight = (lineHeight - topHeight);
        break;
      default:
        topHeight = (lineHeight / 2);
        bottomHeight = (lineHeight - topHeight);
      }

    }

    for (int i = safeIndex; i < itemEnd; i++) {
      ((LayoutItem)items.elementAt(i)).setLineMetrics(topHeight, lineHeight);
    }
  }

  /**
   * Source placeholders become bookmarks instead of items; the loop stops at the first item that
   * fails.
   */
  private boolean addItems(Vector items)
  {
    boolean success = true;
    if (items != null) {
      int count = items.size();
      for (int i = 0; (i < count) && (success); i++) {
        LayoutItem item = (LayoutItem)items.elementAt(i);
        if (item.isPlaceholder()) {
          LayoutPlaceholder placeHolder = (LayoutPlaceholder)item;
          addBookmark(placeHolder.ref, placeHolder.offset);
        } else {
          success = addItem(item);
        }
      }
    }
    return success;
  }

  /**
   * A break costs one base-font character width. If that would reach maxWidth the line is finished
   * here; otherwise the width is added only when the line already has committed items, a real
   * break counts as glue, and itemEnd moves to the end of items.
   */
  private boolean addLineBreak(boolean effect)
  {
    boolean success = true;
    int penalty = style.getBaseFont().charWidth();
    if ((effect) && (usedWidth + penalty >= maxWidth)) {
      success = finishLine(false);
      itemEnd = items.size();
    } else {
      if (itemEnd > safeIndex)
        usedWidth += penalty;
      if (effect)
        glueCount = (glueCount + 1);
      itemEnd = items.size();
    }
    return success;
  }

  /**
   * Commits every pending item without wrapping or counting glue, then ends the line unstretched.
   */
  private boolean forceLineBreak()
  {
    addLineBreak(false);
    return finishLine(true);
  }

  /**
   * With justify false and nothing committed, itemEnd backs off one item at a time until the rest
   * fits: maxWidth 100, usedWidth 130 and last widths 20 and 15 stop after two steps with 35
   * carried and 95 kept.
   */
  public final boolean finishLine(boolean justify)
  {
    boolean success = true;

    int lineBuffer = 0;
    if ((justify) || (itemEnd > safeIndex)) {
      for (int i = itemEnd; i < items.size(); i++) {
        LayoutItem nsi = (LayoutItem)items.elementAt(i);
        lineBuffer += nsi.width;
      }
    } else {
      itemEnd = items.size();
      lineBuffer = 0;
      while (usedWidth - lineBuffer > maxWidth) {
        itemEnd -= 1;
        lineBuffer = 0;
        for (int i = itemEnd; i < items.size(); i++) {
          LayoutItem nsi = (LayoutItem)items.elementAt(i);
          lineBuffer += nsi.width;
        }
      }
    }
    usedWidth -= lineBuffer;

    // With justify true the line is only aligned and glueCount restarts at 0; with it false, an
    // alignment-4 style is stretched by justifyItems.
    if ((style.alignment == 4) && (!justify))
      justifyItems();
    else {
      alignItems();
    }
    // A line too tall for the space left restarts at topMargin only if no content precedes it; a
    // line taller than the whole area also gets its flex items stretched.
    if ((lineHeight > maxHeight - yPos) && (isFlushed())) {
      yPos = topMargin;
      if (lineHeight > maxHeight - topMargin)
        distributeFlexWidths();
    }
    if (dirty) {
      resizeItems();
    }
    // Records where each line ends, even for a line that then fails to fit.
    output.annotations.addElement(new Integer(itemEnd));
    if (((yPos + lineHeight <= maxHeight) && (lineHeight < maxHeight - topMargin)) || (overflowAllowed))
    {
      if (items.size() > 2)
      {
        // Base height 16 and spacingFactor 4 add 16*4>>3 = 8 pixels below the line; yPos stays put
        // while items holds two or fewer entries.
        yPos += lineHeight + (baseWidth * spacingFactor >> 3);
      }

      dirty = false;
      usedWidth = leftMargin + lineBuffer;
      safeIndex = itemEnd;
      if (justify)
        glueCount = 0;
      else
        glueCount = 1;
      if (justify)
        itemEnd = items.size();
    }
    else if ((items.isEmpty()) || (safeIndex >= 3))
    {
      success = false;
    }
    else
    {
      safeIndex = itemEnd;
      success = false;
    }
    return success;
  }

  /**
   * True while no content item precedes the current line. The walk stops at the first content item.
   */
  private boolean isFlushed() {
    boolean flushed = true;
    LayoutItem item;
    for (int n = 0; flushed && n < safeIndex; n++)
    {
      item = (LayoutItem)items.elementAt(n);
      if ((!item.isLeaf()) && (!item.isPlaceholder()))
        flushed = false;
    }
    return flushed;
  }

  /**
   * With overflow allowed, a type-4 node breaks the line and moves yPos down a full area height;
   * otherwise it breaks and reports failure. The break's own result is not used.
   */
  private boolean handleForcedBreak() {
    boolean flag = true;
    forceLineBreak();
    if (overflowAllowed)
      yPos += maxHeight - topMargin;
    else
      flag = false;
    return flag;
  }

  /**
   * Walking back from the new gap node, skipping a trailing placeholder: type-0 breaks give back
   * their width, and the earliest gap of type 1 to 3 is remembered, while any other item stops the
   * walk. If such a gap exists, the run is cut and that gap alone ends the line; otherwise the new
   * node replaces the run and applyRewindPenalty breaks the line. A moved placeholder is
   * re-appended last with its start updated.
   */
  private boolean rewindToBreak(int p)
  {
    boolean flag = true;
    int n = items.size();
    int nBreaks = 2;
    ContentNode newBreak = null;
    ContentNode earlierBreak = null;

    if (((LayoutItem)items.elementAt(n - 1)).isPlaceholder())
      nBreaks++;
    while ((n >= nBreaks) && 
      (((LayoutItem)items.elementAt(n - nBreaks)).isLeaf())) {
      ContentNode node = (ContentNode)items.elementAt(n - nBreaks);
      if (node.type == 0) {
        usedWidth -= node.width;
      }
      else if ((node.type == 2) || (node.type == 3) || (node.type == 1)) {
        earlierBreak = node;
      } else {
        break;
      }
      nBreaks++;
    }
    if (nBreaks > n + 1) {
      nBreaks = n + 1;
    }
    LayoutPlaceholder placeholder = null;
    if (earlierBreak != null)
    {
      if ((n - 1 >= 0) && 
        (((LayoutItem)items.elementAt(n - 1)).isPlaceholder())) {
        placeholder = (LayoutPlaceholder)items.elementAt(n - 1);

        items.setSize(n - nBreaks + 1);
      } else {
        items.setSize(n - nBreaks + 1);
      }
      items.addElement(earlierBreak);
      itemEnd = items.size();
      safeIndex = itemEnd;
      // A type-3 gap upgrades an earlier type-1 or type-2 gap and indents the next line by 15.
      if ((earlierBreak.type != 3) && ((earlierBreak.type == 2) || (earlierBreak.type == 1)) && (p == 3))
      {
        earlierBreak.type = p;
        usedWidth = (leftMargin + 15);
      }

      if (placeholder != null) {
        placeholder.ref.start = (items.size());
        items.addElement(placeholder);
      }
    }
    else
    {
      if ((n - 2 >= 0) && 
        (((LayoutItem)items.elementAt(n - 1)).isPlaceholder())) {
        placeholder = (LayoutPlaceholder)items.elementAt(n - 1);
        newBreak = (ContentNode)items.elementAt(n - 2);

        items.setSize(n - nBreaks + 1);
      } else {
        newBreak = (ContentNode)items.elementAt(n - 1);

        items.setSize(n - nBreaks + 1);
      }

      items.addElement(newBreak);
      flag = applyRewindPenalty(p);
      if (placeholder != null) {
        placeholder.ref.start = (items.size());
        items.addElement(placeholder);
      }
    }

    return flag;
  }

  /**
   * Ends the line, adds a fixed 5 to yPos and, for type 3, indents the next line by 15 from
   * leftMargin.
   */
  private boolean applyRewindPenalty(int plevel) {
    boolean success = true;
    success = forceLineBreak();
    yPos += 5;

    if (plevel == 3) {
      usedWidth = (leftMargin + 15);
    }
    return success;
  }

  /**
   * A change of alignment after content inserts a type-2 gap with the new font at the last item's
   * offset, which addItem routes through rewindToBreak; the success of that add is not returned.
   */
  private void setStyleItem(LayoutStyle ns) {
    if ((style.alignment != ns.alignment) && (sawItem)) {
      addItem(new ContentNode(2, ns.font, lastItemOffset()));
    }
    style = ns;
  }

  /**
   * Without unit bits the value is used as is. CHAR_UNIT, tested first, multiplies a character
   * count by the span source's char width. PERCENT_UNIT below 100 is a share of the area height,
   * so 25 in a 200-high area gives 50, while 100 and up stay raw. A negative count after masking
   * gives 0.
   */
  private void resolveGlueWidth(ContentNode g) {
    int value = 0;
    int newLevel = 0;
    value = g.height;
    if ((value & LayoutStyle.UNIT_MASK) == 0)
    {
      newLevel = value;
    }
    else if ((value & LayoutStyle.CHAR_UNIT) == LayoutStyle.CHAR_UNIT)
    {
      int count = value & (LayoutStyle.UNIT_MASK ^ 0xFFFFFFFF);
      if (count < 0)
        newLevel = 0;
      else
        newLevel = count * g.span.source.charWidth();
    }
    else if ((value & LayoutStyle.PERCENT_UNIT) == LayoutStyle.PERCENT_UNIT)
    {
      int percent = value & (LayoutStyle.UNIT_MASK ^ 0xFFFFFFFF);
      if (percent < 0)
        newLevel = 0;
      else if (percent >= 100)
        newLevel = percent;
      else
        newLevel = percent * (maxHeight - topMargin) / 100;
    }
    else
    {
      newLevel = value;
    }
    g.setHeight(newLevel);
  }

  /**
   * A ref that already has an end is extended to the current size through moveEnd; a new one
   * starts at the index its placeholder is about to take.
   */
  public final void addBookmark(LinkRef r, int tag) {
    if (r.end != -1)
      r.moveEnd(items.size());
    else {
      r.start = (items.size());
    }
    selections.addElement(r);
    if (r.level == 6) {
      hasAnchor = true;
    }
    items.addElement(new LayoutPlaceholder(r, style.font, tag));
  }

  /**
   * Closes the newest open ref of the level, trying the last selection before searching. If items
   * followed its placeholder, end becomes the last index; otherwise the span is empty and both
   * placeholder and ref are removed. Level 6 is ignored until addBookmark has seen one.
   */
  public final void removeBookmark(int level) {
    if ((level == 6) && (!hasAnchor)) {
      return;
    }

    LinkRef bw;
    if ((!selections.isEmpty()) && 
      (((LinkRef)selections.lastElement()).level == level) && (((LinkRef)selections.lastElement()).end == -1)) {
      bw = (LinkRef)selections.lastElement();
    } else {
      bw = findBookmark(level);
      if (bw == null)
      {
        return;
      }

    }

    if (bw.start < items.size() - 1)
    {
      bw.end = (items.size() - 1);
    } else {
      items.removeElementAt(bw.start);
      selections.removeElement(bw);
    }
  }

  /**
   * Returns null when no open ref of that level is found.
   */
  private LinkRef findBookmark(int level) {
    boolean flag = false;
    // Checks entries from size-2 down to 0; the caller has checked the last one.
    int i = selections.size() - 1;
    while((i > 0) && (flag == false)) {
      i--;
      if ((((LinkRef)selections.elementAt(i)).end == -1) && (((LinkRef)selections.elementAt(i)).level == level)) {
        flag = true;
      }
    }

    if (!flag) {
      return null;
    }
    return (LinkRef)selections.elementAt(i);
  }

  /**
   * Keeps a placeholder behind a newly appended leaf: [..., P, N] becomes [..., N, P], with P's
   * ref start moved to P's new index.
   */
  private void swapLastItems() {
    int count = items.size();
    if ((count > 1) && 
      (((LayoutItem)items.elementAt(count - 2)).isPlaceholder())) {
      LayoutItem nsi = (LayoutItem)items.elementAt(count - 1);
      LayoutPlaceholder ph = (LayoutPlaceholder)items.elementAt(count - 2);
      items.setSize(count - 2);
      items.addElement(nsi);
      ph.ref.start = (items.size());
      items.addElement(ph);
    }
  }

  public final void flushOutput() {
    output.markFinished();
  }

  /**
   * Cuts the unfinished tail off the layout and hands it, or just a type-6 marker, to
   * output.setLayout. The tail starts one item before safeIndex when that item is a leaf or
   * placeholder, led by a type-6 node at its offset. Refs open or ending inside the tail are
   * walked newest first: those opened before it get a placeholder for new LinkRef(r, goodStart -
   * 1) at the front, the others cut the last entry off selections. Returns true only when nothing
   * but the marker was handed over.
   */
  public final boolean emitLine(int contentOffset, byte[] breaks, LayoutCallback lc)
  {
    int count = items.size();
    Vector line;
    if ((count > safeIndex) && (safeIndex > 0) && (!overflowAllowed))
    {
      line = new Vector(count - safeIndex + 1 + 1);
      int goodStart = safeIndex;
      LayoutItem nsi = (LayoutItem)items.elementAt(goodStart - 1);
      if ((nsi.isLeaf()) || (nsi.isPlaceholder()))
      {
        goodStart--;
      }
      ContentNode bigG = new ContentNode(6, style.font, ((LayoutItem)items.elementAt(goodStart)).offset);

      line.addElement(bigG);
      for (int i = goodStart; i < count; i++) line.addElement(items.elementAt(i));
      boolean flag = false;
      for (int i = selections.size(); (!flag) && (i > 0); ) {
        i--;
        if ((((LinkRef)selections.elementAt(i)).end >= goodStart) || (((LinkRef)selections.elementAt(i)).end == -1))
        {
          if (((LinkRef)selections.elementAt(i)).start < goodStart) {
            LinkRef r = (LinkRef)selections.elementAt(i);
            LayoutPlaceholder ph = (LayoutPlaceholder)items.elementAt(r.start);
            LinkRef newRef = new LinkRef(r, goodStart - 1);
            line.insertElementAt(new LayoutPlaceholder(newRef, ph.font, ph.offset), 0);
          } else {
            selections.setSize(selections.size() - 1);
          }
        } else {
          flag = true;
        }
      }

      items.setSize(goodStart);
    }
    else {
      line = new Vector(1);
      if (count > 0) {
        ContentNode gbox = new ContentNode(6, style.font, ((LayoutItem)items.elementAt(count - 1)).offset);

        line.addElement(gbox);
      }
    }
    // The next layout starts at the offset of the last item left behind, or at contentOffset when
    // none is left.
    int lineStart = lastItemOffset(); 
    if(lineStart < 0) lineStart = contentOffset;

    output.setLayout(line, lineStart, breaks, lc);
    if (line.size() > 1) {
      return false;
    }
    return true;
  }

  private int lastItemOffset() {
    int start = -1;
    if (items.size() > 0) start = ((LayoutItem)items.elementAt(items.size() - 1)).offset;
    return start;
  }

  /**
   * After this, layoutInto must bind new vectors and a style before any add, finish or emit call.
   */
  public final void reset()
  {
    output = null;
    items = null;
    selections = null;
    style = null;
  }

  public final Positioner positioner = new Positioner();

  public final class Positioner {
    public final void allowOverflow() {
      LineBreaker.setOverflowAllowed(LineBreaker.this, true);
    }

    /**
     * Returns the offset of the item just before the first one whose y lies below masterY, one
     * area height above yPos. The backward scan stops at the latest boundary item, and a type-4
     * node met on the way resets yPos to its y. The search steps over items with y of 0 or less,
     * stamping masterY on the last item if it has to.
     */
    public final int getNextY() {
      int arrayLast = items.size();
      int lowerBound = 0;
      int upperBound = arrayLast - 1;
      boolean foundLine = false;
      for (int j = upperBound; (!foundLine) && (j >= 0); j--) {
        LayoutItem item = (LayoutItem)items.elementAt(j);
        if (item.isBoundary())
          foundLine = true;
        else if ((item instanceof ContentNode) && (((ContentNode)item).type == 4)) {
          LineBreaker.setYPos(LineBreaker.this, item.y);
        }
      }
      int masterY = LineBreaker.getYPos(LineBreaker.this) - (LineBreaker.getMaxHeight(LineBreaker.this) - LineBreaker.getTopMargin(LineBreaker.this));
      // binary search over the items' vertical positions against masterY
      while (lowerBound + 1 < upperBound) {
        int midPoint = lowerBound + upperBound >> 1;
        LayoutItem item = (LayoutItem)items.elementAt(midPoint);
        int x = midPoint;
        while (item.y <= 0) {
          if (x < arrayLast - 1) {
            x++;
          } else {
            item.y = masterY;
          }
          item = (LayoutItem)items.elementAt(x);
        }

        if (item.y > masterY) {
          upperBound = midPoint;
        } else {
          lowerBound = midPoint;
        }
      }

      int resultIndex = upperBound > 0 ? upperBound : 1;
      return ((LayoutItem)items.elementAt(resultIndex - 1)).offset;
    }
  }

  public final Bounds bounds = new Bounds();

  public final class Bounds {
    /**
     * Width and height are stored as maxWidth and maxHeight, which the layout treats as right and
     * bottom edges, so getWidth and getHeight subtract the margins back out.
     */
    public final void setBounds(int left, int top, int width, int height) {
      LineBreaker.setLeftMargin(LineBreaker.this, left);
      LineBreaker.setUsedWidth(LineBreaker.this, left);
      LineBreaker.setTopMargin(LineBreaker.this, top);
      LineBreaker.setYPos(LineBreaker.this, top);
      LineBreaker.setMaxWidth(LineBreaker.this, width);
      LineBreaker.setMaxHeight(LineBreaker.this, height);
    }

    /**
     * The factor counts eighths of the base font height added between lines.
     */
    public final void setSpacing(int spc) {
      LineBreaker.setSpacingFactor(LineBreaker.this, spc);
    }

    public final int getHeight()
    {
      return LineBreaker.getMaxHeight(LineBreaker.this) - LineBreaker.getTopMargin(LineBreaker.this);
    }

    public final int getWidth() {
      return LineBreaker.getMaxWidth(LineBreaker.this) - LineBreaker.getLeftMargin(LineBreaker.this);
    }
  }

  /**
   * Static accessors through which Positioner and Bounds reach the private layout state.
   */
  public static void setLeftMargin(LineBreaker lb, int leftMargin) {lb.leftMargin = leftMargin; }

  public static void setUsedWidth(LineBreaker lb, int usedWidth) {
    lb.usedWidth = usedWidth;
  }

  public static void setTopMargin(LineBreaker lb, int topMargin) {
    lb.topMargin = topMargin;
  }

  public static void setYPos(LineBreaker lb, int yPos) {
    lb.yPos = yPos;
  }

  public static void setMaxWidth(LineBreaker lb, int maxWidth) {
    lb.maxWidth = maxWidth;
  }

  public static void setMaxHeight(LineBreaker lb, int maxHeight) {
    lb.maxHeight = maxHeight;
  }

  public static void setOverflowAllowed(LineBreaker lb, boolean overflowAllowed) {
    lb.overflowAllowed = overflowAllowed;
  }

  public static void setSpacingFactor(LineBreaker lb, int spacingFactor) {
    lb.spacingFactor = spacingFactor;
  }

  public static int getMaxHeight(LineBreaker lb) {
    return lb.maxHeight;
  }
  public static int getTopMargin(LineBreaker lb) {
    return lb.topMargin;
  }
  public static int getMaxWidth(LineBreaker lb) {
    return lb.maxWidth;
  }
  public static int getLeftMargin(LineBreaker lb) {
    return lb.leftMargin;
  }
  public static int getYPos(LineBreaker lb) {
    return lb.yPos;
  }
}
