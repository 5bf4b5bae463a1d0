/*
 * Checked exception that carries only a detail message and no cause.
 */
package com.bradanor.velocityweather.Core;

public final class VelocityException extends Exception {
    public VelocityException(String detailMessage) {
        super(detailMessage);
    }
}
