package com.norritec.preferences;

/**
 * Receives the outcome of LanguageDialog: the chosen language name and the button action.
 */
public interface LanguageSelectListener {
    void onLanguageSelected(String tag, int action);
}
