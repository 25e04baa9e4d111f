package net.vallara.core.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that only the ad core itself calls.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface Internal {
}
