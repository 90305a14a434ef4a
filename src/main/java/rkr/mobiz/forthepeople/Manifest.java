/*
 * Declares the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package rkr.mobiz.forthepeople;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE="rkr.mobiz.forthepeople.permission.C2D_MESSAGE";
	}

}
