// Stand-in for the RAM SDK, which no registry serves.
package com.aliyun.ram;

public class RamException extends Exception {

    public RamException(String message, Throwable cause) {
        super(message, cause);
    }
}
