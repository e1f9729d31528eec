/*
 * Holds the name of the app's C2D_MESSAGE permission as a String constant.
 */
package normerio.app.dating;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "normerio.app.dating.permission.C2D_MESSAGE";
  }
}
