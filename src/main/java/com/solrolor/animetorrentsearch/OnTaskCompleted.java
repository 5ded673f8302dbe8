/*
 * Callback through which a finished download hands its result lists back.
 */
package com.solrolor.animetorrentsearch;

import java.util.ArrayList;
import java.util.List;

public interface OnTaskCompleted{
    void onTaskCompleted(ArrayList<List<String>> data);
}
