/*
 * Keeps a most-recent-first list of up to ten search words in the wedOrderSearchHistory
 * preferences, stored as one JSON array string. The list loads lazily on the first getWords call,
 * addWord puts a word at the front, and saveWords drops duplicates and trims the list before
 * writing it back.
 */
package com.dianping.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.util.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistoryService {
    private SharedPreferences pref;
    private Context context;
    private final String KEY_WORDS = "words";
    private int wordsMaxSize = 10;
    private List<String> words = null;

    public SearchHistoryService(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences("wedOrderSearchHistory", Context.MODE_PRIVATE);
    }

    private void initWords() {
        String words = pref.getString(KEY_WORDS, "");
        try {
            if (null == this.words) {
                this.words = new ArrayList<>();
            }
            this.words.clear();
            // Stored text that cannot be parsed is caught, which leaves the list holding only the
            // entries read before the failure.
            JSONArray arr = new JSONArray(words);
            for (int i = 0; i < arr.length(); i++) {
                this.words.add(arr.getString(i));
            }
        } catch (JSONException e) {
        }
    }

    private void saveWords() {
        JSONArray arr = new JSONArray();
        // LinkedHashSet keeps the first occurrence, so re-adding a word moves it to the front: [b,
        // a, b] saves as [b, a].
        Set<String> wordsMap = new LinkedHashSet<>();
        String word = null;
        for (int i = 0; i < words.size(); i++) {
            word = words.get(i);
            if (!wordsMap.contains(word))
                wordsMap.add(word);
        }
        // words is replaced with a new list here, so a list returned earlier by getWords does not
        // show later additions.
        words = new ArrayList<>(wordsMap);
        if(words.size() > wordsMaxSize){
            words = words.subList(0, 10);
        }
        for (String str : words) {
            arr.put(str);
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_WORDS, arr.toString());
        editor.commit();
    }

    public List<String> getWords() {
        if (null == words) {
            initWords();
        }
        return words;
    }

    public void addWord(String word) {
        if (!TextUtils.isEmpty(word)) {
            // Loads the stored words first so that the new word is added on top of the full
            // history.
            getWords();
            words.add(0, word);
            saveWords();
        }
    }
}
