package com.ss.android.vesdk.veeffect;

public final class R
{
}
