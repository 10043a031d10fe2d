/*
 * Static in-memory registry that hands out random int keys for Intents, so an Intent can be
 * fetched by its key later; entries stay until clearTransferData removes them.
 */
package com.dianping.base.util;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DataTransfer {
    private static Map<Integer, Intent> data = new HashMap<Integer, Intent>();
    private static Random random = new Random();

    public static int setTransferData(Intent intent) {
        int randomkey = getRandomKey();
        data.put(randomkey, intent);
        return randomkey;
    }

    public static Intent getTransferData(int id) {
        return data.get(id);
    }

    public static void clearTransferData(int id) {
        data.remove(id);
    }

    private static int getRandomKey() {
        int randomkey = 0;
        // Draws again until the key is not already in use, so live entries never collide; zero and
        // negative keys are possible.
        do {
            randomkey = random.nextInt();
        } while (data.containsKey(randomkey));

        return randomkey;
    }
}
