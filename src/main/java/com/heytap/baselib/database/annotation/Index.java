/*
 * Used inside DbEntity.indices: name labels the index, and value lists its columns.
 */
package com.heytap.baselib.database.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An index over some columns of a table.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    String name();

    String[] value();
}
