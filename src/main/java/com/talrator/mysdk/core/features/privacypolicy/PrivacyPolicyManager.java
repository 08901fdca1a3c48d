/*
 * Process-wide singleton that holds post-privacy-policy listeners and passes the accepted event to
 * each of them. Listeners live in a HashSet, so one registered twice is stored and called once,
 * and the order of calls is unspecified. When no listener is registered, triggering only logs a
 * warning.
 */
package com.talrator.mysdk.core.features.privacypolicy;

import com.talrator.mysdk.api.features.privacypolicy.PostPrivacyPolicyProcessListener;
import com.talrator.mysdk.core.log.Logger;

import java.util.HashSet;
import java.util.Set;

public enum PrivacyPolicyManager {

    INSTANCE;

    private static final Logger logger = Logger.getLogger(PrivacyPolicyManager.class);

    private final Set<PostPrivacyPolicyProcessListener> ppListeners = new HashSet<>();

    public void registerPostPrivacyPolicyProcessListener(final PostPrivacyPolicyProcessListener listener) {
        ppListeners.add(listener);
    }

    public void unregisterPostPrivacyPolicyProcessListener(final PostPrivacyPolicyProcessListener listener) {
        ppListeners.remove(listener);
    }

    public void triggerPPAccepted() {
        // An empty set is the only case that logs; each registered listener gets exactly one
        // onPPAccepted call.
        if (ppListeners.size() > 0) {
            for (final PostPrivacyPolicyProcessListener listener : ppListeners) {
                listener.onPPAccepted();
            }
        } else {
            logger.w("MySDK_PrivacyPolicy", "CP PostPrivacyPolicyProcessListener not registered.");
        }
    }
}
