package anti.radar.valles;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
