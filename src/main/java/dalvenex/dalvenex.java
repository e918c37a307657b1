package dalvenex;

/**
 * Each method forwards its arguments unchanged to dalvenexJNI and returns its result.
 */
public class dalvenex {
  public static int opensl_open(int sr) {
    return dalvenexJNI.opensl_open(sr);
  }

  public static int opensl_read(short[] buffer, int n) {
    return dalvenexJNI.opensl_read(buffer, n);
  }

  public static int opensl_write(short[] buffer, int n) {
    return dalvenexJNI.opensl_write(buffer, n);
  }

  public static void opensl_close() {
    dalvenexJNI.opensl_close();
  }

}
