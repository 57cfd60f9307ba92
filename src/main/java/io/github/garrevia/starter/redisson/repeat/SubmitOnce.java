package io.github.garrevia.starter.redisson.repeat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Rejects duplicate submissions that occur within a time window.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SubmitOnce {
    /** Window length in milliseconds. Defaults to 3 000 ms. */
    long windowMillis() default 3000L;

    /** Key prefix to namespace different endpoints. Defaults to {@code "submit_once:"}. */
    String keyPrefix() default "submit_once:";

    /** Expression identifying the submission. Defaults to {@code "requestId"}. */
    String expression() default "requestId";

    /** Message returned to the caller on a repeated submission. */
    String message() default "please do not submit repeatedly";
}
