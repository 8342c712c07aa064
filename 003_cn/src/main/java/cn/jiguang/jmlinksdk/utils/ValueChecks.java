/*
 * Tests the value's type in turn and asks the matching length or size check; isNotEmpty just
 * negates isEmpty.
 */
package cn.jiguang.jmlinksdk.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 空值检查：null、空字符串、空集合和空 map 为空
 */
public final class ValueChecks {

    private ValueChecks() {
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Any other object, including 0, false and an empty array, counts as non-empty.
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
