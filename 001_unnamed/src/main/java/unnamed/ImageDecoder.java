/*
 * Decodes image bytes into a DecodedImage that fits a bounding size. ImageReader.detectFormat
 * supplies the format code and the original size. Formats 2 and 3 go through the platform decoder
 * and are then shrunk by integer subsampling. Format 1 pixels come from ImageReader.readPixels at
 * the bound size. decodeScaled turns a scale factor into bounds and delegates to decodeBounded.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageDecoder {
    public final DecodedImage decodeBounded(byte[] data, ImageSize constraints) throws OutOfMemoryError {
        // Zero or negative bounds give null instead of dividing by zero below.
        if (constraints.height <= 0 || constraints.width <= 0) {
            return null;
        }
        ImageSize originalSize = new ImageSize();
        int format = ImageReader.detectFormat(data, originalSize);
        boolean isLargeImage = originalSize.height > constraints.height || originalSize.width > constraints.width;
        // Images at most 3 pixels tall are never flagged as large, even if they exceed the bounds.
        if (isLargeImage && originalSize.height <= 3) {
            isLargeImage = false;
        }

        Image image = null;
        if (format == 2 || format == 3) {
            try {
                image = Image.createImage(data, 0, data.length);
            } catch (RuntimeException e) {
                return null;
            }
            int originalHeight = image.getHeight();
            int originalWidth = image.getWidth();
            // The ratio is the ceiling of original over bound on the worse axis. For 500x300 into
            // 100x100: width gives 499/100=4 and height 299/100=2, so ratio 5 and the result is
            // 100x60. An image that already fits gives ratio 1 and is kept as decoded.
            int heightRatio = (originalHeight - 1) / constraints.height;
            int widthRatio = (originalWidth - 1) / constraints.width;
            int ratio = widthRatio >= 0 && heightRatio >= 0 ? ((widthRatio > heightRatio) ? (widthRatio + 1) : (heightRatio + 1)) : 1;
            if (ratio > 1) {
                // Rows are stored with a stride rounded up to a multiple of 4, e.g. width 101 uses
                // 104, and getRGB is told that stride.
                int[] rgb = new int[((originalWidth + 3) & ~3) * originalHeight];
                image.getRGB(rgb, 0, (originalWidth + 3) & ~3, 0, 0, originalWidth, originalHeight);
                int scaledWidth = originalWidth / ratio;
                int scaledHeight = originalHeight / ratio;
                if (scaledWidth <= 0) {
                    scaledWidth = 1;
                }
                if (scaledHeight <= 0) {
                    scaledHeight = 1;
                }
                int[] scaledRGB = new int[scaledWidth * scaledHeight];
                for (int y = 0; y < scaledHeight; ++y) {
                    int scaledOffset = y * scaledWidth;
                    // Only every ratio-th row and every ratio-th column are copied (nearest pixel,
                    // no averaging).
                    int rgbOffset = y * ratio * (((originalWidth + 3) & ~3));
                    for (int x = 0; x < scaledWidth; ++x) {
                        scaledRGB[scaledOffset + x] = rgb[rgbOffset + x * ratio];
                    }
                }
                // Passing true keeps the alpha channel of the sampled pixels.
                image = Image.createRGBImage(scaledRGB, scaledWidth, scaledHeight, true);
            }
        } else if (format == 1) {
            // The returned pixels are taken as exactly constraints.width by constraints.height.
            int[] rgb = ImageReader.readPixels(data, constraints);
            image = Image.createRGBImage(rgb, constraints.width, constraints.height, true);
        }

        if (image != null) {
            return new DecodedImage(
                image,
                image.getWidth(),
                image.getHeight(),
                isLargeImage
            );
        } else {
            return null;
        }
    }

    public final DecodedImage decodeScaled(byte[] data, int scaleFactor) {
        if (scaleFactor < 1) {
            return null;
        }
        ImageSize originalSize = new ImageSize();
        ImageReader.detectFormat(data, originalSize);

        ImageSize desiredSize = null;
        if (scaleFactor > 1) {
            // For a factor above 1, each axis becomes (size-1)/(factor-1). For example, factor 3
            // on 200x100 gives 99x49, and factor 2 gives one pixel less than the original. A
            // factor of 1 keeps the original size.
            desiredSize = new ImageSize((originalSize.width - 1) / (scaleFactor - 1), (originalSize.height - 1) / (scaleFactor - 1));
        } else {
            desiredSize = new ImageSize(originalSize.width, originalSize.height);
        }
        // Results of 0 are raised to 1 so decodeBounded does not reject them.
        if (desiredSize.width <= 0) {
            desiredSize.width = 1;
        }
        if (desiredSize.height <= 0) {
            desiredSize.height = 1;
        }
        return decodeBounded(data, desiredSize);
    }

    public final ImageOptions defaultOptions() {
        // Always returns null.
        return null;
    }
}
