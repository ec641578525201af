package com.veldevel.odc.service.common.migrate;

import com.veldevel.odc.core.shared.exception.VerifyException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a value of a resource file into the value stored: ${NAME} placeholders are replaced by the
 * config's variables; a value that is one placeholder keeps the variable's type.
 */
public class DefaultValueEncoderFactory {
    /**
     * Names are word characters only, so "${a.b}" stays literal text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)}");

    public Object encode(Object value, Map<String, Object> variables) {
        if (!(value instanceof String)) {
            return value;
        }
        Matcher matcher = PLACEHOLDER.matcher((String) value);
        // A value that is exactly one placeholder returns the variable itself, so "${PORT}" can
        // give an Integer.
        if (matcher.matches()) {
            return variable(matcher.group(1), variables);
        }
        // Inside longer text each value goes through String.valueOf, so null becomes "null";
        // quoteReplacement keeps '$' and '\' in values literal.
        return matcher.replaceAll(r -> Matcher.quoteReplacement(String.valueOf(variable(r.group(1), variables))));
    }

    private Object variable(String name, Map<String, Object> variables) {
        // Fails for any name not in the map, and for every name when variables is null; a key
        // mapped to null is accepted.
        if (variables == null || !variables.containsKey(name)) {
            throw new VerifyException("No value for variable " + name);
        }
        return variables.get(name);
    }
}
