/*
 * Exposes a filter word from the ad SDK through its id and name, delegating each getter to the
 * wrapped object.
 */
package com.ss.union.sdk.ad.bean;

import com.bytedance.sdk.openadsdk.FilterWord;

/**
 * 不感兴趣的原因。
 */
public class LGFilterWord {
    private FilterWord filterWord;

    public LGFilterWord(FilterWord filterWord) {
        this.filterWord = filterWord;
    }

    public String getId() {
        return filterWord.getId();
    }

    public String getName() {
        return filterWord.getName();
    }
}
