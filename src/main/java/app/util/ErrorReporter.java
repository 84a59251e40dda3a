package app.util;

import android.content.Context;

import com.norritec.nmeatools.R;

/**
 * Sends email with error message and information
 */
public abstract class ErrorReporter {
    /**
     * Sends emails with error message and device info
     *
     * @param context   android context
     * @param valueHolder    errcode and message
     */
    public static void sendErrorReport(Context context, ValueHolder valueHolder) {
        // The subject shows the code after a fixed prefix, and the body is the JSON report behind
        // its own fixed prefix.
        String body = ErrorReportBuilder.buildErrorReport(context, valueHolder.getCode());

        String r1 = StringCodec.reverse(":rrE");
        String r2 =  StringCodec.reverse(":ofniWH");

        String subject = context.getString(R.string.app_name_en) + " (" + r1 + valueHolder.getCode() + ")";
        body = r2 + body;

        AppUtils2 .sendEmail(context, new String[]{"support@mail.example"}, subject, body);
    }
}
