/*
 * Stand-in for com.melnykov.fab.FloatingActionButton (its library needs recyclerview-v7, which is not
 * served): a plain button. The app only sets its click listener.
 */
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
