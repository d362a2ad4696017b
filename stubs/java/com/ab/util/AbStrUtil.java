/* Stand-in for AndBase's AbStrUtil (com.ab.util): string length where a non-ASCII (e.g. Chinese) char counts 2. */
package com.ab.util;

public class AbStrUtil {
    public static int strLength(String s) {
        if (s == null) return 0;
        int n = 0;
        for (int i = 0; i < s.length(); i++) n += s.charAt(i) > 127 ? 2 : 1;
        return n;
    }
}
