/*
 * Stand-in for the platform's ej.annotation.NonNullByDefault, which no registry here serves.
 */
package ej.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a package or type whose fields, parameters and return values are not {@code null} unless {@link Nullable}.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.PACKAGE, ElementType.TYPE })
public @interface NonNullByDefault {
}
