/*
 * Run-time method marker holding an EDTPolicy, ASYNC when omitted; UICallback's progress methods
 * carry it.
 */
package com.welvono.consultant.callbacks;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresEDT {
    EDTPolicy value() default EDTPolicy.ASYNC;
}
