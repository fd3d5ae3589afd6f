/*
 * Holds three int constants, each fixed once in the static initializer and read only through
 * static fields.
 */
package app.resources;

public abstract class ResourceIds {

	public static final int resIdFirst;

	public static final int resIdSecond;

	public static final int resIdThird;

	static {
		int tempResIdFirst = 2130903085;
		int tempResIdSecond = 2130903229;
		int tempResIdThird = 2130903268;
		resIdFirst = tempResIdFirst;
		resIdSecond = tempResIdSecond;
		resIdThird = tempResIdThird;
	}

}
