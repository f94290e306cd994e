// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

public class SocialServiceException extends Exception {
    public SocialServiceException(String message) {
        super(message);
    }
}
