// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

import android.content.Intent;

/**
 * A social service the game sends its requests to.
 */
public interface SocialService {
    /**
     * Reads the service settings the launching intent carries.
     */
    Object parseIntent(Intent intent);

    void initialize(Object settings) throws SocialServiceException;

    Object request(Object[] params) throws SocialServiceException;
}
