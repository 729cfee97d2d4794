/*
 * Wraps an int in a public, writable field, so a count can be changed in place and still be read
 * through the Number interface.
 */
package org.telnofen.coevolution.core.util;

public class MutableInteger extends Number {
	public int value;

	public MutableInteger(int value) {
		this.value = value;
	}

	public double doubleValue() {
		return (double) value;
	}

	public float floatValue() {
		return (float) value;
	}

	public int intValue() {
		return value;
	}

	public long longValue() {
		return (long) value;
	}
}
