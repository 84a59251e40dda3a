package nmea.tasks;

/**
 * One instance is sent to the handler repeatedly and is updated in place.
 */
public class CopyProgress {
    long copied = 0; //number of bytes copied from start
    long total = 0; //total number of bytes
    long delta = 0; //number of bytes copied since last notification
}
