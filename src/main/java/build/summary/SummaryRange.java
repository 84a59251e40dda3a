/*
 * Formats a summary range as two lines: the dates of the first and last records joined by ~, then
 * the record count. A null range prints --- for both values. A non-null range needs first and last
 * set, because both are dereferenced.
 */
package build.summary;

import android.app.Activity;
import android.content.Context;

import com.norritec.data.SummaryData;
import com.norritec.nmeatools.R;

public class SummaryRange {
    public int recordCount;
    public SummaryData first;
    public SummaryData last;

    /**
     * Build a text with the record date range and the record count
     */
    public static String describe(Context context, Activity activity, SummaryRange range) {
        StringBuilder result = new StringBuilder();

        if (range != null) {
            result.append(context.getString(R.string.DATE) + " : " + range.first.getDateText(context, activity) + " ~ " + range.last.getDateText(context, activity) + "\r\n");
            result.append(context.getString(R.string.no_of_records) + " : " + range.recordCount);
        } else {
            result.append(context.getString(R.string.DATE) + " : ---\r\n");
            result.append(context.getString(R.string.no_of_records) + " : ---");
        }
        return result.toString();
    }
}
