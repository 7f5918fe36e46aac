// Stand-in for afinal (net.tsz.afinal): marks a field to be bound to the view of the given id, with optional click handler names.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** The id of the view bound to the field. */
	int id();

	/** Name of a method (View) of the owner called when the view is clicked. */
	String click() default "";

	/** Name of a method (AdapterView, View, int, long) of the owner called when an item is clicked. */
	String itemClick() default "";
}
