package com.veldevel.odc.service.automation.util;

import com.veldevel.odc.core.shared.PreConditions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.cglib.beans.BeanMap;

public class EventParseUtil {

    /**
     * The operations that {@link #validate} knows.
     */
    public static final List<String> OPERATIONS = Arrays.asList("equals", "contains", "matches", "in");

    /**
     * The value of a property path such as "callerUid" or "a.b"; null when a step is missing.
     */
    public static Object parseObject(BeanMap beanMap, String expression) {
        PreConditions.notBlank(expression, "expression");
        Object current = beanMap;
        // Each dot-separated step reads a map entry, or else a bean property, of the previous
        // value; "a.b" reads b of a.
        for (String name : expression.split("\\.")) {
            // A null value in the middle of the path ends the walk with null instead of failing.
            if (current == null) {
                return null;
            }
            current = current instanceof Map ? ((Map<?, ?>) current).get(name) : BeanMap.create(current).get(name);
        }
        return current;
    }

    /**
     * Compares the text of root with value by operation (equals, contains, matches, in: a comma
     * separated list); a missing value or an unknown operation never matches.
     */
    public static boolean validate(Object root, String operation, String value) {
        if (root == null || value == null || operation == null) {
            return false;
        }
        // Compared as text, so the number 5 and "5" are equal under equals.
        String actual = String.valueOf(root);
        switch (operation) {
            case "equals":
                return actual.equals(value);
            case "contains":
                return actual.contains(value);
            case "matches":
                // The whole text must match the regular expression, not just a part of it.
                return actual.matches(value);
            case "in":
                // Items are trimmed, so "a, b" matches "b".
                return Arrays.stream(value.split(",")).map(String::trim).anyMatch(actual::equals);
            default:
                return false;
        }
    }

}
