/*
 * Declares the app's custom permission name as a string constant.
 */
package rocks.jolt.joltclient;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="rocks.jolt.joltclient.permission.C2D_MESSAGE";
    }
}
