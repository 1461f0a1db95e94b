// Stand-in for Firebase Remote Config: its settings (obfuscated name as the app calls it), the minimum fetch interval.
package o8;

public class n_2 {
    public final long minimumFetchIntervalInSeconds;

    n_2(b_2 builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class b_2 {
        private long minimumFetchIntervalInSeconds;

        public b_2 d(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public n_2 c() {
            return new n_2(this);
        }
    }
}
