// Stand-in for the engine's native side: receives MoaiFacebook's native calls.
package stubs;

import com.mirolia.moai.MoaiFacebook;
import com.mirolia.moai.MoaiFacebookUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only hands its arguments to NativeHost; the engine's native code never runs.
 */
@Implements(MoaiFacebook.class)
public class ShadowMoaiFacebook {

    @Implementation
    protected static void AKUNotifyFacebookUserCallback(MoaiFacebookUser player, String error) {
        NativeHost.call("AKUNotifyFacebookUserCallback", player, error);
    }

    @Implementation
    protected static void AKUNotifyFacebookLoginCallback(MoaiFacebookUser player, String error, int errorCode) {
        NativeHost.call("AKUNotifyFacebookLoginCallback", player, error, errorCode);
    }

    @Implementation
    protected static void AKUNotifyFacebookLogoutCallback(String error, int errorCode) {
        NativeHost.call("AKUNotifyFacebookLogoutCallback", error, errorCode);
    }
}
