/*
 * Keeps two counts, starting at zero and raised by one per call: total lines and checksum-valid
 * lines. CopyFileTask raises them while importing, and its progress dialog reads them.
 */
package nmea.tasks;

public class SentenceCounter {
    long size;
    long total = 0;
    long valid = 0;

    public SentenceCounter(long size) {
        this.size = size;
    }

    public void incrementTotal() {
        total++;
    }

    public void incrementValid() {
        valid++;
    }

    public long getTotal() {
        return total;
    }

    public long getValid() {
        return valid;
    }
}
