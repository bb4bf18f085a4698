/*
 * Holds a permission name string as a constant for code use.
 */
package ldm.com.himnario;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ldm.com.himnario.permission.C2D_MESSAGE";
    }
}
