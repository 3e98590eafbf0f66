/*
 * An EditText with only the context-and-attributes constructor, which layout inflation calls; it
 * adds no behavior of its own.
 */
package com.huanyu.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's input field, as its layouts inflate it.
 */
public class HYGameEditText extends EditText {

    public HYGameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
