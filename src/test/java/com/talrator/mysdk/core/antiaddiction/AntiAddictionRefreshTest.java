package com.talrator.mysdk.core.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;
import com.talrator.mysdk.core.settings.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Full mode while playing: each playtime tick sends REFRESH; no answer lets play go on, a refusal
 * ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionRefreshTest extends AntiAddictionRun {

    private static final String REFRESH = "https://service.example/api/v1/usr/refresh";

    /** One playtime tick, until its REFRESH has been answered with this status and handled. */
    private static void tick(final int status) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StandIn.waitFor(() -> ShadowLog.getLogsForTag("MySDK_AntiAddiction").stream()
                .anyMatch(l -> l.msg.endsWith("error=" + status + " end point=/usr/refresh")));
    }

    private static boolean timeOverShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "Play time is over".equals(shadowOf((AlertDialog) d).getTitle().toString()));
    }

    @Test
    public void anAdultPlaysOnThroughARefreshWithoutAnswer() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_FULL, "full-refresh-adult");
        loginUntilDialog(RIDCheckDialog.class);
        fill("Li Lei", ADULT_ID);
        assertEquals(LoginState.LOGGED_IN, waitForState(1));
        StandIn.makeUnavailable("service.example");
        tick(503);
        // Play goes on: the next tick still sends its REFRESH.
        final int before = StandIn.received(REFRESH).length();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StandIn.waitFor(() -> StandIn.received(REFRESH).length() > before);
    }

    @Test
    public void aRefusedRefreshEndsAMinorsPlay() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_FULL, "full-refresh-minor");
        loginUntilDialog(RIDCheckDialog.class);
        // Identified on a Saturday at 20:30 China time, inside the minors' play window.
        ServerTime.initialize(ZonedDateTime.of(2026, 12, 19, 20, 30, 0, 0, ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli(), false);
        fill("Xiao Hong", MINOR_ID);
        assertEquals(LoginState.LOGGED_IN, waitForState(1));
        StandIn.answerNextWith("service.example", 403);
        tick(403);
        StandIn.waitFor(() -> timeOverShown());
    }
}
