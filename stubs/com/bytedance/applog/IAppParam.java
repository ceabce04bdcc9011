// Stand-in for the analytics library's app-parameter type: a marker that the app passes on.
package com.bytedance.applog;

public interface IAppParam {
}
