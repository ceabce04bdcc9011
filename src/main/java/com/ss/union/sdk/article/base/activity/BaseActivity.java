package com.ss.union.sdk.article.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Sets the layout a subclass names, then lets it set itself up in init().
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init(), so init() can already find its views.
        setContentView(getLayoutId());
        init();
    }

    public abstract int getLayoutId();

    public void init() {
    }
}
