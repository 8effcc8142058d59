// Stand-in for the PatternLockView library's PatternLockUtils (not served by any registry):
// the pattern as the string of its dots' numbers (row * 3 + column), e.g. "0125".
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * PatternLockView.DOT_COUNT + dot.getColumn());
        }
        return builder.toString();
    }
}
