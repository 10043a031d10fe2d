package com.dianping.nvnetwork.tunnel;

import java.util.ArrayList;
import java.util.List;

/**
 * URL prefixes a tunnel server accepts (white) or refuses (black) after registering.
 */
public class BlackWhiteList {
    public List<String> black = new ArrayList<>();
    public List<String> white = new ArrayList<>();
}
