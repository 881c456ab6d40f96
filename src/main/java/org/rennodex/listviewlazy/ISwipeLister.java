/*
 * Callbacks for a right swipe, left swipe or click on a row.
 */
package org.rennodex.listviewlazy;

import android.view.View;

public interface ISwipeLister {
    void SwipeRight(int pos, View v );
    void SwipeLeft(int pos, View v);
    void Click(int pos);
    }
