/*
 * Wraps a double in a mutable Number whose public value callers change in place; equality, hashing
 * and ordering all read that current value.
 */
package org.telnofen.coevolution.core.util;

public class MutableDouble extends Number implements Comparable {
	public double value;

	public MutableDouble(double value) {
		this.value = value;
	}

	public byte byteValue() {
		return (byte) value;
	}

	public double doubleValue() {
		return value;
	}

	public float floatValue() {
		return (float) value;
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public short shortValue() {
		return (short) value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof MutableDouble))
			return false;
		MutableDouble m = (MutableDouble) o;
		return value == m.value;
	}

	/**
	 * Truncates toward zero, so 2.3 and 2.9 share hash 2, which stays consistent with equals
	 * because equal values truncate alike.
	 */
	public int hashCode() {
		return (int) value;
	}

	public int compareTo(Object o) {
		MutableDouble m = (MutableDouble) o;
		if (value < m.value)
			return -1;
		else if (value == m.value)
			return 0;
		else
			return 1;
	}
}
