// Stand-in for the engine's native side: receives MoaiSupersonic's native calls.
package stubs;

import com.mirolia.moai.MoaiSupersonic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every method here only records its call and arguments with NativeHost; none reaches the engine's
 * native code.
 */
@Implements(MoaiSupersonic.class)
public class ShadowMoaiSupersonic {

    @Implementation
    protected static void MOAISupersonicOnRewardedVideoAvailabilityChanged(boolean canShow) {
        NativeHost.call("MOAISupersonicOnRewardedVideoAvailabilityChanged", canShow);
    }

    @Implementation
    protected static void MOAISupersonicGrantAdReward() {
        NativeHost.call("MOAISupersonicGrantAdReward");
    }

    @Implementation
    protected static void MOAISupersonicRVClosed() {
        NativeHost.call("MOAISupersonicRVClosed");
    }

    @Implementation
    protected static void MOAISupersonicOWCredits(int totalCredits) {
        NativeHost.call("MOAISupersonicOWCredits", totalCredits);
    }

    @Implementation
    protected static void MOAISupersonicOWClosed() {
        NativeHost.call("MOAISupersonicOWClosed");
    }
}
