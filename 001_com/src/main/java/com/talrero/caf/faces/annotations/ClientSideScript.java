package com.talrero.caf.faces.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A script a control's client-side model needs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ClientSideScript {
    // The empty Target lets this annotation be used only as a member value, as in
    // ClientSideModel.scripts.
    String resource();

    String library() default "";
}
