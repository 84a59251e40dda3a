package nmea.tasks;

/**
 * Copy progress counters; each progress message carries its own instance.
 */
public class CopyProgress {
    long copied = 0; //number of bytes copied from start
    long total = 0; //total number of bytes
    long delta = 0; //number of bytes copied since last notification
}
