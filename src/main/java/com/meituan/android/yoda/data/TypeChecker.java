/*
 * Parses a verification-type string in which '|' separates groups and ',' separates integer codes
 * within a group, then builds a second list keeping only the groups whose every code
 * Types.isSupportType accepts. All parsing and filtering happen once in the constructor reached
 * through instance(), and the accessors only read the two lists afterwards. The supported list
 * holds the same inner list objects as the origin list, but its indexes shift when earlier groups
 * are dropped. For example, "1,4|3|71" gives origin [[1,4],[3],[71]] and supported [[1,4],[71]],
 * since 3 is in neither map in Types.
 */
package com.meituan.android.yoda.data;

import android.text.TextUtils;

import com.meituan.android.yoda.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/*
 * 解析验证方式字符串：组之间以 '|' 分隔，组内各验证方式以 ',' 分隔，
 * 并筛选出组内全部验证方式都受支持的组。
 * */
public final class TypeChecker {

    private static String TAG = TypeChecker.class.getSimpleName();
    private static final java.util.regex.Pattern PATTERN_GROUP = Pattern.compile("\\|");
    private static final java.util.regex.Pattern PATTERN_LIST = Pattern.compile(",");

    /**
     * Groups in input order; a group made only of commas, such as ",", splits to no codes and is
     * kept here as an empty list.
     */
    private ArrayList<ArrayList<Integer>> originTypeList = new ArrayList<>(8);
    private ArrayList<ArrayList<Integer>> supportTypeList;

    /**
     * Splitting must come first because the filter reads originTypeList.
     */
    private TypeChecker(String originTypeStr) {
        split2Group(originTypeStr, originTypeList);
        supportTypeList = new ArrayList<>(8);
        excludeUnsupportedType(supportTypeList, originTypeList);
    }

    public static TypeChecker instance(String originTypeStr) {
        return new TypeChecker(originTypeStr);
    }

    public int originSize() {
        return originTypeList.size();
    }

    public int supportSize() {
        return supportTypeList.size();
    }

    /**
     * ArrayList.indexOf compares by element equality, so a separate list with the same codes in
     * the same order matches, and duplicate groups report the first index.
     */
    public int originIndexOf(ArrayList<Integer> list) {
        return originTypeList.indexOf(list);
    }

    public int supportIndexOf(ArrayList<Integer> list) {
        return supportTypeList.indexOf(list);
    }

    /**
     * A position past the end returns null instead of throwing: with two groups, position 2 gives
     * null.
     */
    public ArrayList<Integer> originList(int position) {
        return position > originSize() - 1 ? null : originTypeList.get(position);
    }

    public ArrayList<Integer> supportList(int position) {
        return position > supportSize() - 1 ? null : supportTypeList.get(position);
    }

    private void excludeUnsupportedType(List<ArrayList<Integer>> supportedTypeList, List<ArrayList<Integer>> originTypeList) {
        if (supportedTypeList == null || originTypeList == null) {
            return;
        }
        for (ArrayList<Integer> types : originTypeList) {//按照每一个组进行一次性判断
            // A group with no codes never enters this loop, so it never reaches the supported
            // list.
            for (int i = 0; i < types.size(); i++) {
                if (!Types.isSupportType(types.get(i))) {//如果有一个不支持就跳过本组，该组视为不支持。
                    break;
                }
                if (i == types.size() - 1) {//一旦达到最后一个组元素就说明前面的都支持。
                    supportedTypeList.add(types);
                }
            }
        }
    }

    private void split2Group(String originTypeStr, ArrayList<ArrayList<Integer>> target) {
        // Null or empty input leaves the list empty, so both sizes are 0.
        if (!TextUtils.isEmpty(originTypeStr)) {
            // Only outer whitespace is trimmed; Pattern.split drops trailing empty pieces, and
            // inner empty pieces such as the middle of "1||4" are skipped below.
            String[] groups = PATTERN_GROUP.split(originTypeStr.trim());
            for (String group : groups) {
                if (!TextUtils.isEmpty(group)) {
                    ArrayList<Integer> item = new ArrayList<>(4);
                    split2Item(group, item);
                    target.add(item);
                }
            }
        }
    }

    private void split2Item(String group, ArrayList<Integer> target) {
        // Pieces are passed to Utils.parseInt untrimmed, so "1, 4" hands it " 4".
        String[] items = PATTERN_LIST.split(group.trim());
        for (String item : items) {
            target.add(Utils.parseInt(item));
        }
    }

    @Override
    public String toString() {
        return "TypeChecker{" +
                "originTypeList=" + originTypeList +
                ", supportTypeList=" + supportTypeList +
                '}' + super.toString();
    }


}
