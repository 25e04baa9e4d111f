package net.vallara.core.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member of the ad core's public API.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface Exposed {
}
