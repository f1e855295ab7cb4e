package unnamed;

/** Where a layout is rendered off screen, when it has a cached rendering. */
public interface ImageOptions {
    GraphicsContext getGraphics();
}
