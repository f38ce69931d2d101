/*
 * A type annotation, kept at runtime, that gives design-time tools a display name and a
 * description for a managed bean; both are empty unless set.
 */
package com.talrero.caf.faces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a managed bean to design-time tools.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DTManagedBean {
    String displayName() default "";

    String description() default "";
}
