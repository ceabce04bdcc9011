package com.ss.android.vesdk.vecore;

public final class R
{
}
