/*
 * Mutable holder pairing a path with its thumbnail.
 */
package app.saf;

import media.Thumbnail;

public class FileEntry {
    public String path;
    public Thumbnail thumbnail;
}
