package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

// Stand-in for SmartRefreshLayout 1.x (not served). SwipeRefreshLayout draws its own spinner,
// so this header draws nothing.
public class MaterialHeader extends View {

    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader setShowBezierWave(boolean show) {
        return this;
    }
}
