// Stand-in for the DouYin open SDK: the client key the share requests are sent with.
package com.bytedance.sdk.account.bdopen.impl;

public class BDOpenConfig {
    public final String clientKey;

    public BDOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
