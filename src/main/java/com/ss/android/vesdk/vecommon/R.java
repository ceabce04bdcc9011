package com.ss.android.vesdk.vecommon;

public final class R
{
}
