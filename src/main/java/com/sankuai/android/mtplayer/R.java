package com.sankuai.android.mtplayer;

public final class R {
}
