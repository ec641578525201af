/*
 * A code plus a MessageFormat template; with null or empty args the template comes back
 * unformatted.
 */
package com.veldevel.odc.core.shared.constant;

import java.text.MessageFormat;

public interface ErrorCode {
    String code();

    String template();

    default String getEnglishMessage(Object[] args) {
        return args == null || args.length == 0 ? template() : MessageFormat.format(template(), args);
    }
}
