/*
 * Ranks ParkInfo entries by how tightly their park name contains the input's characters in order.
 * fuzzyfinder builds a regex with join, records each hit's match length and start in a SortItem,
 * sorts those SortItems and returns their items in that order. Entries with no match are dropped.
 */
package com.milevia.callcenter.utils;

import com.milevia.callcenter.beans.ParkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FuzzyFinder {
    /**
     * Always returns a new list, which is empty for a null or empty collection. A null userInput
     * with a non-empty collection throws NullPointerException at toCharArray. An empty userInput
     * gives an empty pattern that matches at index 0 with length 0, so every entry is kept and the
     * order falls to park name.
     */
    public static List<ParkInfo> fuzzyfinder(String userInput, List<ParkInfo> collection) {
        List<ParkInfo> finds = new ArrayList<>();
        if (collection == null||collection.size()==0){
            return finds;
        }else {
            List<SortItem> matches = new ArrayList<>();
            for (int i = 0; i < collection.size(); i++) {
                String line = collection.get(i).getParkName();
                // For input "ab" the pattern is a quoted "a", then ".*?", then a quoted "b".
                // Against "xaxxb" the first find starts at 1 and spans "axxb", so the length is 4.
                String pattern = join(".*?", userInput.toCharArray());
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(line);
                if (m.find()) {
                    matches.add(new SortItem(m.group().length(), m.start(), collection.get(i)));
                }
            }
            Collections.sort(matches);
            for (SortItem item : matches) {
                finds.add(item.getItem());
            }
            return finds;
        }
    }
    public static String join(CharSequence s, char[] subarray) {
        StringBuilder result = new StringBuilder();
        for (Character t : subarray) {
            if (result.length() > 0) {
                result.append(s);
            }
            result.append(Pattern.quote(t.toString()));
        }
        return result.toString();
    }

    static class SortItem implements Comparable<SortItem> {
        Integer len;
        Integer start;
        ParkInfo item;

        public SortItem(int len, int start, ParkInfo item) {
            this.len = len;
            this.start = start;
            this.item = item;
        }

        public Integer getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public Integer getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public ParkInfo getItem() {
            return item;
        }

        public void setItem(ParkInfo item) {
            this.item = item;
        }

        @Override
        public int compareTo(SortItem o) {
            // Shorter match first, then earlier start, then park name in String order.
            int n = getLen().compareTo(o.getLen());
            if (n == 0) {
                n = getStart().compareTo(o.getStart());
                if (n == 0) {
                    return getItem().getParkName().compareTo(o.getItem().getParkName());
                } else {
                    return n;
                }
            } else {
                return n;
            }
        }
    }
}
