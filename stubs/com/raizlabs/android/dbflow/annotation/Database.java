// Stand-in for DBFlow 3's @Database (com.raizlabs.android.dbflow.annotation): marks the class that
// names a database. No processor runs here; the generated definition classes are written by hand.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}
