/*
 * One compile-time int constant; code using it copies the value when compiled.
 */
package app.resources;

public final class StringResources {
	public static final int stringResourceId = 0x7f0f0013;

}
