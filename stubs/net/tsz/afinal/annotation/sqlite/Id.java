// Stand-in for afinal (net.tsz.afinal): marks the primary key field FinalDb uses (a field named id or _id is the key otherwise).
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	/** Column name; the field name when empty. */
	String column() default "";
}
