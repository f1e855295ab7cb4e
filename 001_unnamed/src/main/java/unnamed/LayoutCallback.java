package unnamed;

/** The owner of a TextLayout, told nothing but kept with the layout it laid out. */
public interface LayoutCallback {
}
