// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

/**
 * The service client failed.
 */
public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
