/*
 * Runtime retention lets the ORM read tableName, addedVersion and indices by reflection. Only
 * tableName has no default, so every entity must give one.
 */
package com.heytap.baselib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A class stored as a table of the ORM.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbEntity {
    String tableName();

    /** The database version the table came with. */
    int addedVersion() default 1;

    Index[] indices() default {};
}
