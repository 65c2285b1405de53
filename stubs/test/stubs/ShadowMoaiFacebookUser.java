// Stand-in for the engine's native side: receives MoaiFacebookUser's native calls.
package stubs;

import com.mirolia.moai.MoaiFacebookUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * These methods just record their arguments with NativeHost in place of calling into the engine's
 * native code.
 */
@Implements(MoaiFacebookUser.class)
public class ShadowMoaiFacebookUser {

    @Implementation
    protected static void AKUNotifyFacebookInviteCallback(MoaiFacebookUser user, String error) {
        NativeHost.call("AKUNotifyFacebookInviteCallback", user, error);
    }

    @Implementation
    protected static void AKUNotifyFacebookImageCallback(MoaiFacebookUser user, String error) {
        NativeHost.call("AKUNotifyFacebookImageCallback", user, error);
    }

    @Implementation
    protected static void AKUNotifyFacebookFriendCallback(MoaiFacebookUser user, Object[] friends) {
        NativeHost.call("AKUNotifyFacebookFriendCallback", user, friends);
    }
}
