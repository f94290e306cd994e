// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

/**
 * The services could not be reached.
 */
public class o extends Exception {
    public o(String message) {
        super(message);
    }
}
