// Stand-in for the engine's native side: the shadows beside it hand it each `native` call, which it records, in
// order, and prints a line for.
package stubs;

import com.mirolia.moai.MoaiFacebookUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeHost {

    private static final List<Object[]> calls = new ArrayList<Object[]>();

    static synchronized void call(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        System.out.println("native " + name + Arrays.deepToString(describe(args)));
    }

    // The arguments of each call made to the named native method, in order.
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> named = new ArrayList<Object[]>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                named.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return named;
    }

    public static synchronized void clear() {
        calls.clear();
    }

    private static Object[] describe(Object[] args) {
        Object[] shown = args.clone();
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] instanceof MoaiFacebookUser) {
                MoaiFacebookUser user = (MoaiFacebookUser) shown[i];
                shown[i] = user.getId() + " " + user.getFirstName() + " " + user.getLastName();
            } else if (shown[i] instanceof Object[]) {
                shown[i] = describe((Object[]) shown[i]);
            }
        }
        return shown;
    }
}
