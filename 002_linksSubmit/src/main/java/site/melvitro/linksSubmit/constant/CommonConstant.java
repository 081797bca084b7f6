/*
 * Holds three public static string constants, each equal to its own lowercase name.
 */
package site.melvitro.linksSubmit.constant;

public class CommonConstant {
    public static final String CLOSED = "closed";
    public static final String DELETE = "delete";
    public static final String MOVE = "move";
}
