/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * a marker annotation. */
package com.uc.apollo.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface KeepForSdk {
}
