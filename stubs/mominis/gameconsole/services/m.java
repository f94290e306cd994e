// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

/**
 * The exit service failed.
 */
public class m extends Exception {
    public m(String message) {
        super(message);
    }
}
