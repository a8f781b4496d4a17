/*
 * Holds one custom permission name as a constant for code references.
 */
package com.talmedor.edutube;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.talmedor.edutube.permission.C2D_MESSAGE";
	}
}
