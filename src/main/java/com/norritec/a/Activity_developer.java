/*
 * Declares an AppCompatActivity subclass whose only member is a log tag string.
 */
package com.norritec.a;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_developer extends AppCompatActivity {
    final String logTag = "nmea";
}
