/*
 * Runtime retention lets reflection read the annotation from a field. Left bare, a column is
 * nullable and dates from version 1.
 */
package com.heytap.baselib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field stored as a column; the column takes the field's name unless one is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
    String name() default "";

    /** The database version the column came with. */
    int addedVersion() default 1;

    boolean nullable() default true;
}
