/*
 * The SocialService the game hands to ServiceHost. parseIntent turns the launching intent into its
 * extras, initialize keeps them, and request dispatches on its first parameter to the activity's
 * tracking, score and exit methods. The answer it returns is the request name, which
 * ServiceHostTest receives as the callback result.
 */
package platforms.Android;

import android.content.Intent;

import java.util.Hashtable;

import mominis.gameconsole.services.SocialService;
import mominis.gameconsole.services.SocialServiceException;

/**
 * The game's own social service: a request names one of the activity's services, "trackPage"
 * (a page), "submitScores" (a Hashtable of scores) or "exitApp", followed by its argument.
 */
final class SocialServiceListener implements SocialService {
    private final SolonGame game;
    /**
     * The extras of the launching intent.
     */
    Object settings;

    SocialServiceListener(SolonGame game) {
        this.game = game;
    }

    @Override
    public Object parseIntent(Intent intent) {
        // A null intent gives null settings rather than an exception.
        return intent == null ? null : intent.getExtras();
    }

    @Override
    public void initialize(Object settings) {
        this.settings = settings;
    }

    @Override
    public Object request(Object[] params) throws SocialServiceException {
        // With no parameters the name matches no request and the call fails as unknown; a null
        // first element becomes the text "null".
        String name = params.length > 0 ? String.valueOf(params[0]) : "";
        if (name.equals("trackPage")) {
            // The argument is cast unchecked, so a missing second element throws
            // ArrayIndexOutOfBoundsException and one of the wrong type throws ClassCastException.
            game.trackPage((String) params[1]);
        } else if (name.equals("submitScores")) {
            game.submitScores((Hashtable) params[1]);
        } else if (name.equals("exitApp")) {
            game.exitApp();
        } else {
            // A checked exception, which ServiceHostTest sees arrive at the callback's onError
            // rather than at the caller.
            throw new SocialServiceException("Unknown request: " + name);
        }
        return name;
    }
}
