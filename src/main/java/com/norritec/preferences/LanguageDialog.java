package com.norritec.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norritec.nmeatools.R;

/**
 * Single-choice list of the 11 languages in the order of PreferenceData (0 English .. 10
 * Russian). show sets it up, create opens it. OK stores the checked row in selectedIndex and
 * reports ACTION_OK; with no row checked, or on Cancel, ACTION_CANCEL is reported.
 */
public class LanguageDialog {
    AlertDialog.Builder builder;
    Context context;
    Activity activity;
    String title;
    String[] names;
    int checkedIndex = -1;
    public int selectedIndex = -1;
    public static int ACTION_OK = 0;
    public static int ACTION_CANCEL = 1;
    private LanguageSelectListener listener;

    public LanguageDialog() {
    }

    public void show(Context context, Activity activity, String title, int currentIndex) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        names = new String[]{
                context.getString(R.string.LANG_EN),
                context.getString(R.string.LANG_DE),
                context.getString(R.string.LANG_FR),
                context.getString(R.string.LANG_IT),
                context.getString(R.string.LANG_ES),
                context.getString(R.string.LANG_PT),
                context.getString(R.string.LANG_TW),
                context.getString(R.string.LANG_CN),
                context.getString(R.string.LANG_JA),
                context.getString(R.string.LANG_KO),
                context.getString(R.string.LANG_RU)
        };
        // 11 (no choice yet) preselects nothing.
        checkedIndex = (currentIndex >= 0 && currentIndex < names.length) ? currentIndex : -1;
        selectedIndex = currentIndex;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(names, checkedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkedIndex = which;
            }
        });
    }

    public void create() {
        // The listener is read when a button is pressed, so it may be set after this call.
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkedIndex < 0) {
                    report("", ACTION_CANCEL);
                    return;
                }
                selectedIndex = checkedIndex;
                report(names[checkedIndex], ACTION_OK);
            }
        });
        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                report("", ACTION_CANCEL);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void report(String tag, int action) {
        if (listener != null) listener.onLanguageSelected(tag, action);
    }

    public void setSelectListener(LanguageSelectListener listener) {
        this.listener = listener;
    }
}
