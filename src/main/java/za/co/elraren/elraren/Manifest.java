/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package za.co.elraren.elraren;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "za.co.elraren.elraren.permission.C2D_MESSAGE";
    }
}
