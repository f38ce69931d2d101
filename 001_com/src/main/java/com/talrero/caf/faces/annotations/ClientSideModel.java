package com.talrero.caf.faces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The client-side model of a renderer's control: its scripts, its model function and the application that serves them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClientSideModel {
    /**
     * The scripts loaded for the model; by default none.
     */
    ClientSideScript[] scripts() default {};

    /**
     * The model function's name; empty when not given.
     */
    String function() default "";

    /**
     * The application that serves the scripts; empty when not given.
     */
    String base() default "";
}
