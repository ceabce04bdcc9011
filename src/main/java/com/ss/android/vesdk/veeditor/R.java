package com.ss.android.vesdk.veeditor;

public final class R
{
}
