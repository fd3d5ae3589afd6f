package app.windowlayout;

/**
 * Pass-through filter: hands back the same tracker factory it receives, unchanged.
 */
final class IdentityTrackerFilter implements WindowLayoutFilter {
    public static final IdentityTrackerFilter INSTANCE = new IdentityTrackerFilter();

    private IdentityTrackerFilter() {
    }

    @Override
    public WindowLayoutTrackerFactory filter(WindowLayoutTrackerFactory tracker) {
        // Rejects a null tracker before it is returned.
        s2.l_2.e(tracker, "tracker");
        return tracker;
    }
}
