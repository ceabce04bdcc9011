package com.ss.android.vesdk.vebase;

public final class R
{
}
