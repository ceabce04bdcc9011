package com.ss.android.vesdk.venative;

public final class R
{
}
