package com.ss.android.vesdk.veutils;

public final class R
{
}
