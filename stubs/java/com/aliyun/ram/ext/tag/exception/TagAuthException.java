// Stand-in for the RAM tag SDK, which no registry serves.
package com.aliyun.ram.ext.tag.exception;

import com.aliyun.ram.RamException;

public class TagAuthException extends RamException {

    public TagAuthException(String message) {
        super(message, null);
    }

    public TagAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
