package com.meituan.android.common.babel;

import java.util.ArrayList;
import java.util.List;

/**
 * Horn config "uploader": whether local pickup files are kept, and the processes left out.
 */
class BabelPickupEntity {
    boolean toggle = true;
    final List<String> blacklist = new ArrayList<>();
}
