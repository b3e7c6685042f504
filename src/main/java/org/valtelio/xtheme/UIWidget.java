/*
 * Base layout that stores its context and calls initView from both constructors, so subclasses
 * build their children during construction.
 */
package org.valtelio.xtheme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class UIWidget extends LinearLayout {
    protected Context context;

    public UIWidget(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UIWidget(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
        initView();
    }

    /**
     * Runs before the subclass constructor body and field initializers, so subclass fields are not
     * yet set.
     */
    protected abstract void initView();

}
