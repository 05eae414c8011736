/*
 * Three public static int values; none is final, so any code can overwrite them at run time.
 */
package app.ids;

public abstract class ResourceIds {

  public static int resIdFirst = 2131362090;
  public static int resIdSecond = 2131362474;
  public static int resIdThird = 2131362605;
}
