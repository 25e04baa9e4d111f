/*
 * Shared part of the ad-network SDK stand-ins (Kuaishou com.kwad.sdk.api, Pangle
 * com.bytedance.sdk.openadsdk, GroMore com.bytedance.msdk): StandInAds' creative with the events
 * those SDKs report. It is "shown" when it first is on screen, "clicked" on a tap of its panel,
 * "ended" when its play time has run out, and "closed" once, when its close control is tapped
 * (it then leaves its parent). Forward hands those events on to the SDK's own listener. The
 * dislike chooser lets the user pick a reason.
 */
package adstandin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

public final class TimedCreative {

    /** What the SDK stand-in wants to hear. */
    public interface Listener {
        default void onShown() {}

        default void onClicked() {}

        default void onEnded() {}

        /** @param afterEnd whether the play time had run out before the close */
        default void onClosed(boolean afterEnd) {}
    }

    /**
     * Hands each event to the SDK listener that is set when it happens (none set: dropped). A close
     * before the end is reported as skipped, then as closed; a null action reports nothing.
     */
    public static class Forward<L> implements Listener {
        private final Supplier<L> target;
        private final Consumer<L> shown;
        private final Consumer<L> clicked;
        private final Consumer<L> ended;
        private final Consumer<L> skipped;
        private final Consumer<L> closed;

        public Forward(Supplier<L> target, Consumer<L> shown, Consumer<L> clicked, Consumer<L> ended,
                       Consumer<L> skipped, Consumer<L> closed) {
            this.target = target;
            this.shown = shown;
            this.clicked = clicked;
            this.ended = ended;
            this.skipped = skipped;
            this.closed = closed;
        }

        @Override
        public void onShown() {
            report(shown);
        }

        @Override
        public void onClicked() {
            report(clicked);
        }

        @Override
        public void onEnded() {
            report(ended);
        }

        @Override
        public void onClosed(boolean afterEnd) {
            if (!afterEnd) {
                report(skipped);
            }
            report(closed);
        }

        private void report(Consumer<L> event) {
            L listener = target.get();
            if (event != null && listener != null) {
                event.accept(listener);
            }
        }
    }

    private final Listener listener;
    private View view;
    private boolean ended;
    private boolean closed;

    private TimedCreative(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param closeLabel label of the close (or skip) control, or null for none
     * @param playMillis time from the first show until "ended", or 0 for never
     */
    public static View create(Context context, String text, String closeLabel, long playMillis, Listener listener) {
        final TimedCreative creative = new TimedCreative(listener);
        creative.view = StandInAds.creative(context, text, closeLabel, v -> listener.onClicked(), v -> creative.close());
        if (closeLabel == null) {
            creative.view.findViewWithTag(StandInAds.CLOSE_TAG).setVisibility(View.GONE);
        }
        StandInAds.whenShown(creative.view, () -> {
            listener.onShown();
            if (playMillis > 0) {
                StandInAds.postDelayed(creative::end, playMillis);
            }
        });
        return creative.view;
    }

    private void end() {
        if (!closed && !ended) {
            ended = true;
            listener.onEnded();
        }
    }

    private void close() {
        if (!closed) {
            closed = true;
            StandInAds.detach(view);
            listener.onClosed(ended);
        }
    }

    /** Lets the user pick one of {@code reasons} (why the ad is unwanted) or cancel. */
    public static void chooseReason(Activity activity, String[] reasons, IntConsumer onPick, Runnable onCancel) {
        new AlertDialog.Builder(activity)
                .setItems(reasons, (dialog, which) -> onPick.accept(which))
                .setOnCancelListener(dialog -> onCancel.run())
                .show();
    }
}
