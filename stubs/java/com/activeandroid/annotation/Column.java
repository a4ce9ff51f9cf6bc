// Stand-in for ActiveAndroid's @Column: a Model field stored as a column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { FAIL, REPLACE }

    String name();

    /**
     * Nothing here reads these, while ActiveAndroid writes them into the tables it creates.
     */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
