// Stand-in for the DouYin open SDK: a mini-program to attach to a share (nothing the stand-in app shows).
package com.bytedance.sdk.open.aweme.base;

public class DYMicroAppInfo {
}
