/*
 * Holds copy byte counters; for example, 512 of 2048 bytes copied gives getPercent 25.0.
 */
package file.copy;

public class CopyProgress {
    long copiedBytes = 0;
    long totalBytes = 0;
    long deltaBytes = 0;

    public double getPercent() {
        return copiedBytes * 100.0d / totalBytes;
    }
}
