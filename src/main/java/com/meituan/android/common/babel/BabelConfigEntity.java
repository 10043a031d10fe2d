package com.meituan.android.common.babel;

import java.util.ArrayList;
import java.util.List;

/**
 * Horn config of one log tag under "babel".
 */
class BabelConfigEntity {
    DirectConfig direct;

    /**
     * Whether logs of the tag are sent at once: toggle on, the process not blacklisted, and then
     * by user switch (samplerateType 0) or by a sample of count in 10000 (samplerateType 1).
     */
    static class DirectConfig {
        boolean toggle;
        int samplerateType;
        boolean user;
        int count;
        final List<String> processBlacklist = new ArrayList<>();
    }
}
