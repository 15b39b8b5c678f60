/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package obvovio.com.bookcricketrevive;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="obvovio.com.bookcricketrevive.permission.C2D_MESSAGE";
  }
}
