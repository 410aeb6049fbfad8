/*
 * Two compile-time int constants; code using them copies each value when compiled.
 */
package app.resources;

public final class ResourceIds {
	public static final int firstResourceId = 0x7f0a0005;
	public static final int secondResourceId = 0x7f0a003a;

}
