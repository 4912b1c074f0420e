package com.video.master.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a TestUser field: the default user, or a test user picked at random with weight odds,
 * among those of the same upgrade kind.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestUserModel {
    boolean isDefaultUser() default false;

    boolean isTestUser() default false;

    boolean isUpGradeUser() default false;

    int odds() default 1;
}
